/*
 * Stand-in for the platform's AppMetadataCache: applications come from settings; the id of app
 * number N is the JVM system property "app.N.id", or N itself when it is not set.
 */
package kd.bos.entity;

public class AppMetadataCache {

	public static AppInfo getAppInfoByNumber(String number) {
		return new AppInfo(System.getProperty("app." + number + ".id", number));
	}
}
