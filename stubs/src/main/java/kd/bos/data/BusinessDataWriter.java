/*
 * Stand-in for the platform's BusinessDataWriter.
 */
package kd.bos.data;

public class BusinessDataWriter {
}
