/*
 * Stand-in for the platform's KDOpAsynExecutorException.
 */
package kd.bos.entity.operate;

public class KDOpAsynExecutorException {
}
