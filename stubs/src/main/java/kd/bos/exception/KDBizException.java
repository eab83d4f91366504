/*
 * Stand-in for the platform's KDBizException.
 */
package kd.bos.exception;

public class KDBizException {
}
