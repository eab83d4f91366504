/*
 * Stand-in for the platform's DynamicObjectSerializationBinder.
 */
package kd.bos.dataentity.serialization;

public class DynamicObjectSerializationBinder {
}
