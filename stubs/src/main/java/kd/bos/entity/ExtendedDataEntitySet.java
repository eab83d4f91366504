/*
 * Stand-in for the platform's ExtendedDataEntitySet.
 */
package kd.bos.entity;

public class ExtendedDataEntitySet {
}
