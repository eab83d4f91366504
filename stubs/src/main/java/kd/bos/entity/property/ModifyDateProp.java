/*
 * Stand-in for the platform's ModifyDateProp.
 */
package kd.bos.entity.property;

public class ModifyDateProp {
}
