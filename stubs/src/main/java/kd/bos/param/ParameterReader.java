/*
 * Stand-in for the platform's ParameterReader.
 */
package kd.bos.param;

public class ParameterReader {
}
