/*
 * Stand-in for the platform's DistributeCacheHAPolicy: the availability settings of a distributed
 * cache; the in-memory cache has nothing to retry or fail over, so they are ignored.
 */
package kd.bos.cache;

public class DistributeCacheHAPolicy {
	public DistributeCacheHAPolicy(boolean retryable, boolean failover) {
	}
}
