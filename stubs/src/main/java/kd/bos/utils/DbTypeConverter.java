/*
 * Stand-in for the platform's DbTypeConverter.
 */
package kd.bos.utils;

public class DbTypeConverter {
}
