/*
 * The progress handed to plugins and validators; made with the run's progress proxy.
 */
package kd.bos.service.operation;

import kd.bos.entity.operate.OperateProgress;

public class OperateProgressImpl implements OperateProgress {

	public OperateProgressImpl(OperateProgressProxy proxy) {
	}
}
