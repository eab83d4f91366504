/*
 * Stand-in for the platform's TimeServiceHelper.
 */
package kd.bos.servicehelper;

public class TimeServiceHelper {
}
