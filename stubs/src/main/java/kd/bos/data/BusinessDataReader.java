/*
 * Stand-in for the platform's BusinessDataReader.
 */
package kd.bos.data;

public class BusinessDataReader {
}
