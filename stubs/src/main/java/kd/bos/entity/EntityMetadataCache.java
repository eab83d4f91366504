/*
 * Stand-in for the platform's EntityMetadataCache.
 */
package kd.bos.entity;

public class EntityMetadataCache {
}
