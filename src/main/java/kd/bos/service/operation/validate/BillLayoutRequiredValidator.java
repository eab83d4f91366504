/*
 * Checks the fields that the bill's layout makes required, listed in the entity metadata as
 * "layoutRequired": ["fieldkey", ...] (head, entry or sub-entry fields). A bill whose entity has no
 * such list matches no layout scheme: it is not checked here and is kept as unmatched, so that the
 * bill-type layout check can take it.
 */
package kd.bos.service.operation.validate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.RequiredValidator;

public class BillLayoutRequiredValidator extends AbstractValidator {

	private List<ExtendedDataEntity> unmatchLayoutSchemeExtendedDataEntities = new ArrayList<>();

	public List<ExtendedDataEntity> getUnmatchLayoutSchemeExtendedDataEntities() {
		return unmatchLayoutSchemeExtendedDataEntities;
	}

	/**
	 * The "layoutRequired" list of the entity metadata, null when it has none.
	 */
	@SuppressWarnings("unchecked")
	private List<String> getLayoutRequired() {
		return (List<String>) getEntityMeta(this).get("layoutRequired");
	}

	@Override
	public Set<String> preparePropertys() {
		Set<String> fields = super.preparePropertys();
		if (getLayoutRequired() != null) {
			fields.addAll(getLayoutRequired());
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

	@Override
	public void validate() {
		unmatchLayoutSchemeExtendedDataEntities = new ArrayList<>();
		List<String> fieldKeys = getLayoutRequired();
		if (fieldKeys == null) {
			for (ExtendedDataEntity dataEntity : dataEntities) {
				unmatchLayoutSchemeExtendedDataEntities.add(dataEntity);
			}
			return;
		}
		List<ExtendedDataEntity> heads = new ArrayList<>();
		for (ExtendedDataEntity dataEntity : dataEntities) {
			heads.add(dataEntity);
		}
		checkRequired(this, heads, fieldKeys);
	}

	static Map<String, Object> getEntityMeta(AbstractValidator validator) {
		return EntityMetadataCache.getEntityMeta(validator.getValidateContext().getBillEntityType().getName());
	}

	/**
	 * Each field must hold a value on those bills: on the head, or on every row of the field's entry
	 * of those bills. The failures go into the validator's result.
	 */
	static void checkRequired(AbstractValidator validator, List<ExtendedDataEntity> heads, Collection<String> fieldKeys) {
		MainEntityType subType = validator.getValidateContext().getSubEntityType();
		Set<Integer> dataIndexs = new HashSet<>();
		for (ExtendedDataEntity head : heads) {
			dataIndexs.add(head.getDataEntityIndex());
		}
		for (String fieldKey : fieldKeys) {
			IDataEntityProperty prop = subType.findProperty(fieldKey);
			if (prop == null) {
				continue;
			}
			List<ExtendedDataEntity> rows = new ArrayList<>();
			for (ExtendedDataEntity row : validator.getExtendedDataEntitySet().FindByEntityKey(prop.getParent().getName())) {
				if (dataIndexs.contains(row.getDataEntityIndex())) {
					rows.add(row);
				}
			}
			if (rows.isEmpty()) {
				continue;
			}
			RequiredValidator required = new RequiredValidator();
			required.setvProperty(prop);
			required.setValidateContext(validator.getValidateContext());
			required.setValidation(validator.getValidation());
			required.setOperationName(validator.getOperationName());
			required.setErrorLevel(validator.getErrorLevl());
			required.setDataEntities(rows.toArray(new ExtendedDataEntity[rows.size()]));
			required.validate();
			validator.getValidateResult().getAllErrorInfo().addAll(required.getValidateResult().getAllErrorInfo());
			validator.getValidateResult().addPromptField(required.getValidateResult().getPromptField());
		}
	}
}
