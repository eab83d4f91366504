/*
 * Stand-in for the platform's DynamicObjectType.
 */
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicObjectType {
}
