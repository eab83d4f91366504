/*
 * Stand-in for the platform's BaseDataServiceHelper. getVerifyOrgPropertyName always answers null:
 * no operation has its own verify org here, and its one caller, EntityOperateService, takes null
 * as "not set" and loads the entity's main org instead, which is all the runs here need.
 */
package kd.bos.servicehelper.basedata;

public class BaseDataServiceHelper {

	public static String getVerifyOrgPropertyName(String entityNumber, String operationKey) {
		return null;
	}
}
