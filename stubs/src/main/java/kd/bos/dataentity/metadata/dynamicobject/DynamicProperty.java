/*
 * Stand-in for the platform's DynamicProperty.
 */
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicProperty {
}
