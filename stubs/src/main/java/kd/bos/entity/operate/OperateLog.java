/*
 * Stand-in for the platform's OperateLog: the detailed execution trace of one operation. Only an
 * instance made with writeLog = true writes, to the ordinary log (kd.bos.logging); the other
 * instance drops every line.
 */
package kd.bos.entity.operate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class OperateLog {

	private static final Log log = LogFactory.getLog(OperateLog.class);

	private final boolean writeLog;

	private OperateLog(boolean writeLog) {
		this.writeLog = writeLog;
	}

	public static OperateLog get(boolean writeLog) {
		return new OperateLog(writeLog);
	}

	public boolean isWriteLog() {
		return writeLog;
	}

	public void beginMothed(String mothed, String msg) {
		info("begin " + mothed + (msg == null ? "" : ": " + msg));
	}

	public void endMothed(String mothed, String msg) {
		info("end " + mothed + (msg == null ? "" : ": " + msg));
	}

	public void important(String msg) {
		info(msg);
	}

	public void Info(DynamicObject dataEntity) {
		info(dataEntity.getDataEntityType().getName() + "[" + dataEntity.getPkValue() + "]");
	}

	public void info(String msg) {
		if (writeLog) {
			log.info(msg);
		}
	}

	public void finish(String entityName, String operationKey, String className, OperationResult result) {
		info(String.format("finish %s.%s (%s): %s", entityName, operationKey, className, result));
	}
}
