/*
 * Stand-in for the platform's KDException.
 */
package kd.bos.exception;

public class KDException {
}
