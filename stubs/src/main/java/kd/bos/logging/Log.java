/*
 * Stand-in for the platform's Log.
 */
package kd.bos.logging;

public class Log {
}
