/*
 * Stand-in for the platform's BillStatusProp.
 */
package kd.bos.entity.property;

public class BillStatusProp {
}
