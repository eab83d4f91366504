/*
 * Stand-in for the platform's SubEntryType.
 */
package kd.bos.entity;

public class SubEntryType {
}
