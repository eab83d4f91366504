/*
 * Refuses records changed since they were read: a stored record whose modify time differs from
 * the one the record in hand carries was saved by someone else in between and gets an error.
 * The keys of the records it checked are kept until release.
 */
package kd.bos.service.operation.validate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.property.ModifyDateProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DataVersionChangeValidator extends AbstractValidator {
	// 已校验数据的主键
	private List<Object> checkedDatas = new ArrayList<>();

	@Override
	public void validate() {
		ExtendedDataEntity[] dataEntities = getDataEntities();
		if (dataEntities == null || dataEntities.length == 0) {
			return;
		}
		DynamicObjectType type = dataEntities[0].getDataEntity().getDataEntityType();
		ModifyDateProp modifyDateProp = null;
		for (IDataEntityProperty prop : type.getProperties()) {
			if (prop instanceof ModifyDateProp) {
				modifyDateProp = (ModifyDateProp) prop;
				break;
			}
		}
		// 没有修改时间字段，无法判断数据版本
		if (modifyDateProp == null) {
			return;
		}
		Map<Object, ExtendedDataEntity> pkMapping = new HashMap<>(dataEntities.length);
		for (ExtendedDataEntity dataEntity : dataEntities) {
			pkMapping.put(dataEntity.getDataEntity().getPkValue(), dataEntity);
		}
		// 新数据在库中不存在，不参与校验
		String pkPropName = type.getPrimaryKey().getName();
		QFilter[] filters = new QFilter[] { new QFilter(pkPropName, "in", pkMapping.keySet().toArray()) };
		DynamicObject[] fromDb = BusinessDataServiceHelper.load(getEntityKey(), pkPropName + ',' + modifyDateProp.getName(), filters);
		for (DynamicObject dbData : fromDb) {
			ExtendedDataEntity dataEntity = pkMapping.get(dbData.getPkValue());
			checkedDatas.add(dbData.getPkValue());
			if (!Objects.equals(modifyDateProp.getValue(dbData), modifyDateProp.getValue(dataEntity.getDataEntity()))) {
				addErrorMessage(dataEntity, ResManager.loadKDString("数据已被修改，请刷新后重新操作。", "DataVersionChangeValidator_0", "bos-mservice-operation", new Object[0]));
			}
		}
	}

	public List<Object> getCheckedDatas() {
		return checkedDatas;
	}

	public void release() {
		checkedDatas.clear();
	}
}
