/*
 * Stand-in for the platform's DynamicObjectCollection.
 */
package kd.bos.dataentity.entity;

public class DynamicObjectCollection {
}
