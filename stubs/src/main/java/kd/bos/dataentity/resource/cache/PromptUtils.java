/*
 * Stand-in for the platform's PromptUtils.
 */
package kd.bos.dataentity.resource.cache;

public class PromptUtils {
}
