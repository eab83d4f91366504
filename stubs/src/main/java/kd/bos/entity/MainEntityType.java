/*
 * Stand-in for the platform's MainEntityType.
 */
package kd.bos.entity;

public class MainEntityType {
}
