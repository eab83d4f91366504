/*
 * Stand-in for the platform's EntityType.
 */
package kd.bos.entity;

public class EntityType {
}
