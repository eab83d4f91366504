/*
 * Checks the fields that the layout of each bill's bill type makes required, read from the entity
 * metadata as "billTypeRequired": {"field": "<bill type field>", "layouts": {"<bill type>": ["fieldkey", ...]}}.
 * The bill type of a bill is the value of that field (its id when it is a reference).
 */
package kd.bos.service.operation.validate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

public class BillTypeRequiredValidator extends AbstractValidator {

	@SuppressWarnings("unchecked")
	private Map<String, Object> getBillTypeRequired() {
		return (Map<String, Object>) BillLayoutRequiredValidator.getEntityMeta(this).get("billTypeRequired");
	}

	@SuppressWarnings("unchecked")
	@Override
	public Set<String> preparePropertys() {
		Set<String> fields = super.preparePropertys();
		Map<String, Object> billTypeRequired = getBillTypeRequired();
		if (billTypeRequired != null) {
			fields.add((String) billTypeRequired.get("field"));
			for (Object fieldKeys : ((Map<String, Object>) billTypeRequired.get("layouts")).values()) {
				fields.addAll((List<String>) fieldKeys);
			}
		}
		return fields;
	}

	/**
	 * Rows of the bill heads.
	 */
	@Override
	public void initializeConfiguration() {
		super.initializeConfiguration();
		entityKey = validateContext.getBillEntityType().getName();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void validate() {
		Map<String, Object> billTypeRequired = getBillTypeRequired();
		if (billTypeRequired == null) {
			return;
		}
		String billTypeField = (String) billTypeRequired.get("field");
		Map<String, Object> layouts = (Map<String, Object>) billTypeRequired.get("layouts");
		for (ExtendedDataEntity dataEntity : dataEntities) {
			Object billType = dataEntity.getDataEntity().get(billTypeField);
			if (billType instanceof DynamicObject) {
				billType = ((DynamicObject) billType).getPkValue();
			}
			List<String> fieldKeys = billType == null ? null : (List<String>) layouts.get(billType.toString());
			if (fieldKeys != null) {
				List<ExtendedDataEntity> heads = new ArrayList<>(1);
				heads.add(dataEntity);
				BillLayoutRequiredValidator.checkRequired(this, heads, fieldKeys);
			}
		}
	}
}
