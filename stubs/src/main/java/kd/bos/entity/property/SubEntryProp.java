/*
 * Stand-in for the platform's SubEntryProp.
 */
package kd.bos.entity.property;

public class SubEntryProp {
}
