/*
 * Stand-in for the platform's AduitLogServiceHelper: keeps the audit-log rows in memory, each
 * stamped with the user who wrote it; getLogs() gives the live list.
 */
package kd.bos.servicehelper.log;

import java.util.ArrayList;
import java.util.List;

import kd.bos.log.api.AppLogInfo;

public class AduitLogServiceHelper {

	private static final List<AppLogInfo> logs = new ArrayList<>();

	public static synchronized void addLog(List<AppLogInfo> logInfos, Long userId, String userName) {
		for (AppLogInfo logInfo : logInfos) {
			logInfo.setUserID(userId);
			logs.add(logInfo);
		}
	}

	public static List<AppLogInfo> getLogs() {
		return logs;
	}
}
