/*
 * Stand-in for the platform's TXHandle.
 */
package kd.bos.db.tx;

public class TXHandle {
}
