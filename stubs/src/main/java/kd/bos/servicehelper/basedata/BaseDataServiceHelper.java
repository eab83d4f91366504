/*
 * Stand-in for the platform's BaseDataServiceHelper: no operation has its own verify org here, so
 * the entity's main org applies.
 */
package kd.bos.servicehelper.basedata;

public class BaseDataServiceHelper {

	public static String getVerifyOrgPropertyName(String entityNumber, String operationKey) {
		return null;
	}
}
