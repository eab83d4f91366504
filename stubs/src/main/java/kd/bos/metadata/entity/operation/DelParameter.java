/*
 * Stand-in for the platform's DelParameter.
 */
package kd.bos.metadata.entity.operation;

public class DelParameter {
}
