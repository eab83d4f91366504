/*
 * Stand-in for the platform's BusinessDataServiceHelper.
 */
package kd.bos.servicehelper;

public class BusinessDataServiceHelper {
}
