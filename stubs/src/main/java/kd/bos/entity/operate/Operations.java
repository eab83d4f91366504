/*
 * Stand-in for the platform's Operations.
 */
package kd.bos.entity.operate;

public class Operations {
}
