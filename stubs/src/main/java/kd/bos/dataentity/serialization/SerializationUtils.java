/*
 * Stand-in for the platform's SerializationUtils.
 */
package kd.bos.dataentity.serialization;

public class SerializationUtils {
}
