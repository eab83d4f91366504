/*
 * Stand-in for the platform's RefObject.
 */
package kd.bos.dataentity;

public class RefObject<T> {
}
