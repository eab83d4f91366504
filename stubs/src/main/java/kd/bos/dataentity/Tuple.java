/*
 * Stand-in for the platform's Tuple.
 */
package kd.bos.dataentity;

public class Tuple<T1, T2> {
}
