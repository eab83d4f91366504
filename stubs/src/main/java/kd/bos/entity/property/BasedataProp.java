/*
 * Stand-in for the platform's BasedataProp.
 */
package kd.bos.entity.property;

public class BasedataProp {
}
