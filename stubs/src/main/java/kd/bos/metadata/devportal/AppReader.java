/*
 * Stand-in for the platform's AppReader: app ids by number, as AppMetadataCache gives them.
 */
package kd.bos.metadata.devportal;

import kd.bos.entity.AppMetadataCache;

public class AppReader {

	public static String getAppIdByNumber(String number) {
		return AppMetadataCache.getAppInfoByNumber(number).getId();
	}
}
