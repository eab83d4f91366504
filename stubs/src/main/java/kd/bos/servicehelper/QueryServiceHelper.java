/*
 * Stand-in for the platform's QueryServiceHelper.
 */
package kd.bos.servicehelper;

public class QueryServiceHelper {
}
