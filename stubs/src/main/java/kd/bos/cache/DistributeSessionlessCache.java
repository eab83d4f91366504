/*
 * Stand-in for the platform's DistributeSessionlessCache.
 */
package kd.bos.cache;

public class DistributeSessionlessCache {
}
