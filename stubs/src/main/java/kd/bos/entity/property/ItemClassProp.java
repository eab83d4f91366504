/*
 * Stand-in for the platform's ItemClassProp.
 */
package kd.bos.entity.property;

public class ItemClassProp {
}
