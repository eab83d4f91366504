/*
 * Stand-in for the platform's BasedataEntityType.
 */
package kd.bos.entity;

public class BasedataEntityType {
}
