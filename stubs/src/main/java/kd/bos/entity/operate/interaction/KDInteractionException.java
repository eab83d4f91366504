/*
 * Stand-in for the platform's KDInteractionException.
 */
package kd.bos.entity.operate.interaction;

public class KDInteractionException {
}
