/*
 * Stand-in for the platform's BaseDataServiceHelper.
 */
package kd.bos.servicehelper.basedata;

public class BaseDataServiceHelper {
}
