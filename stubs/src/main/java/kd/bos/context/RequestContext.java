/*
 * Stand-in for the platform's RequestContext.
 */
package kd.bos.context;

public class RequestContext {
}
