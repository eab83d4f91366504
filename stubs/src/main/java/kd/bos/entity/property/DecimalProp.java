/*
 * Stand-in for the platform's DecimalProp.
 */
package kd.bos.entity.property;

public class DecimalProp {
}
