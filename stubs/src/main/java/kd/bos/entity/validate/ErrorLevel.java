/*
 * Stand-in for the platform's ErrorLevel. The validation metadata's levelId is an index into
 * these constants: 0 FatalError, 1 Error, 2 Warning.
 */
package kd.bos.entity.validate;

public enum ErrorLevel {
	FatalError, Error, Warning
}
