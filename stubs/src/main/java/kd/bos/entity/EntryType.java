/*
 * Stand-in for the platform's EntryType.
 */
package kd.bos.entity;

public class EntryType {
}
