/*
 * Progress of one operation run as the client would see it: the current tip, and whether the run
 * is still initialising or already inside its transaction. Tips go to the ordinary log.
 */
package kd.bos.service.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class OperateProgressProxy {

	private static Log log = LogFactory.getLog(OperateProgressProxy.class);

	private String entityName;
	private String opKey;
	private boolean init = true;
	private boolean beginTrans;

	public OperateProgressProxy(String entityName, String opKey, OperateOption option) {
		this.entityName = entityName;
		this.opKey = opKey;
	}

	public void setInit(boolean init) {
		this.init = init;
	}

	public void setBeginTrans(boolean beginTrans) {
		this.beginTrans = beginTrans;
	}

	public void feedbackMainProgress(String tip) {
		log.debug("{}.{} progress (init={}, inTrans={}): {}", entityName, opKey, init, beginTrans, tip);
	}
}
