/*
 * Refuses rows read from the database whose records have been deleted since: their keys are
 * looked up in the store in one query and each row whose record is gone gets an error. New rows
 * are not checked.
 */
package kd.bos.service.operation.validate;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 单据存在性校验：从数据库读出的数据，如已被删除，不允许再操作
 */
public class BillExistsValidator extends AbstractValidator {

	@Override
	public void validate() {
		// 新增数据不需要校验
		Map<Object, ExtendedDataEntity> pkIdAndDataEntity = new HashMap<>();
		for (ExtendedDataEntity dataEntity : getDataEntities()) {
			if (dataEntity.getBillPkId() != null && dataEntity.getDataEntity().getDataEntityState().getFromDatabase()) {
				pkIdAndDataEntity.put(dataEntity.getBillPkId(), dataEntity);
			}
		}
		if (pkIdAndDataEntity.isEmpty()) {
			return;
		}
		MainEntityType entityType = this.validateContext.getBillEntityType();
		String pkName = entityType.getPrimaryKey().getName();
		QFilter[] filters = new QFilter[] { new QFilter(pkName, "in", pkIdAndDataEntity.keySet()) };
		for (DynamicObject obj : QueryServiceHelper.query(entityType.getName(), pkName, filters)) {
			pkIdAndDataEntity.remove(obj.get(pkName));
		}
		// 剩余为已不存在的数据
		for (ExtendedDataEntity dataEntity : pkIdAndDataEntity.values()) {
			addErrorMessage(dataEntity, ResManager.loadKDString("数据已不存在，可能已被删除，请刷新后再试。",
					"BillExistsValidator_0", "bos-mservice-operation", new Object[0]));
		}
	}
}
