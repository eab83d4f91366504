/*
 * The progress handed to plugins and validators; it reports through the run's progress proxy.
 */
package kd.bos.service.operation;

import kd.bos.entity.operate.OperateProgress;

public class OperateProgressImpl implements OperateProgress {

	private OperateProgressProxy proxy;

	public OperateProgressImpl(OperateProgressProxy proxy) {
		this.proxy = proxy;
	}

	@Override
	public void feedbackProgress(String tip) {
		proxy.feedbackMainProgress(tip);
	}
}
