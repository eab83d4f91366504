/*
 * Stand-in for the platform's ErrorLevel.
 */
package kd.bos.entity.validate;

public enum ErrorLevel {
}
