/*
 * Stand-in for the platform's ICollectionProperty.
 */
package kd.bos.dataentity.metadata;

public interface ICollectionProperty {
}
