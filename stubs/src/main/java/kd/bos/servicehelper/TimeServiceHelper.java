/*
 * Stand-in for the platform's TimeServiceHelper: the server time is the local clock.
 */
package kd.bos.servicehelper;

import java.util.Date;

public class TimeServiceHelper {

	public static Date now() {
		return new Date();
	}
}
