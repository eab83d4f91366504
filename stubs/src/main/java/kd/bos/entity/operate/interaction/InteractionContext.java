/*
 * Stand-in for the platform's InteractionContext.
 */
package kd.bos.entity.operate.interaction;

public class InteractionContext {
}
