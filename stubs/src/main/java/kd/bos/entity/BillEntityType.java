/*
 * Stand-in for the platform's BillEntityType.
 */
package kd.bos.entity;

public class BillEntityType {
}
