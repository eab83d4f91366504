/*
 * Stand-in for the platform's LogFactory.
 */
package kd.bos.logging;

public class LogFactory {
}
