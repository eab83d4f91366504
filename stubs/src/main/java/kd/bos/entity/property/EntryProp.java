/*
 * Stand-in for the platform's EntryProp.
 */
package kd.bos.entity.property;

public class EntryProp {
}
