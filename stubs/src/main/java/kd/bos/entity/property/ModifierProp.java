/*
 * Stand-in for the platform's ModifierProp.
 */
package kd.bos.entity.property;

public class ModifierProp {
}
