/*
 * Added to the operation's transaction by callOperationTransaction; once the transaction has
 * committed it calls the operation's commit with the rows sent into it.
 */
package kd.bos.service.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.CommitListener;

public class OpTXCommitListener implements CommitListener {

	private EntityOperateService operateService;
	private DynamicObject[] objs;

	public OpTXCommitListener(EntityOperateService operateService, DynamicObject[] objs) {
		this.operateService = operateService;
		this.objs = objs;
	}

	@Override
	public void onCommitted() {
		operateService.commit(objs);
	}
}
