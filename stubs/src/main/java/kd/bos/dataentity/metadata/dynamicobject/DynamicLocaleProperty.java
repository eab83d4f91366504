/*
 * Stand-in for the platform's DynamicLocaleProperty.
 */
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicLocaleProperty {
}
