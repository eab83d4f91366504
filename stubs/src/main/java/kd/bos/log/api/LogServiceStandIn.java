/*
 * Stand-in implementation of ILogService: keeps the operation-log rows in memory, in the order
 * written; getLogs() gives the live list.
 */
package kd.bos.log.api;

import java.util.ArrayList;
import java.util.List;

public class LogServiceStandIn implements ILogService {

	private final List<AppLogInfo> logs = new ArrayList<>();

	@Override
	public synchronized void addBatchLog(List<AppLogInfo> logInfos) {
		logs.addAll(logInfos);
	}

	public List<AppLogInfo> getLogs() {
		return logs;
	}
}
