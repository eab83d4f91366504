/*
 * Basedata submit: a record whose master id is empty takes its own primary key as master id.
 * Runs when the transaction begins, after the new records got their keys.
 */
package kd.bos.service.operation.plugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

public class MasterIdSetValuePlugin extends AbstractOperationServicePlugIn {
	private static final String MASTERID = "masterid";

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		if (billEntityType.getProperties().containsKey(MASTERID)) {
			e.getFieldKeys().add(MASTERID);
		}
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		for (DynamicObject dataEntity : e.getDataEntities()) {
			IDataEntityProperty masterIdProp = dataEntity.getDataEntityType().getProperties().get(MASTERID);
			if (masterIdProp == null) {
				continue;
			}
			Object masterId = masterIdProp.getValue(dataEntity);
			// 主数据内码为空时，取数据自身内码
			if (ObjectUtils.isEmpty(masterId) || (masterId instanceof Number && ((Number) masterId).longValue() == 0)) {
				masterIdProp.setValue(dataEntity, dataEntity.getPkValue());
			}
		}
	}
}
