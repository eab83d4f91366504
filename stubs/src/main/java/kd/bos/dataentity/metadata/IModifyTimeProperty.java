/*
 * Stand-in for the platform's IModifyTimeProperty: marks the modify-time field of an entity.
 */
package kd.bos.dataentity.metadata;

public interface IModifyTimeProperty extends ISimpleProperty {
}
