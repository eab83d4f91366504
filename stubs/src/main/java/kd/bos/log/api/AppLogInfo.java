/*
 * Stand-in for the platform's AppLogInfo.
 */
package kd.bos.log.api;

public class AppLogInfo {
}
