/*
 * Checks whether selected entry rows may be deleted without changing any data: executeOperate is
 * empty, and in onlyvalidate mode initialize narrows the validation data to the header plus the
 * rows being removed. The target comes from the options entrykey, parentindex and rowindex, the
 * last being a JSON list of integers. For a sub-entry, it keeps the parent row at parentindex and
 * those of its sub rows whose sub-row index is selected. For an entry, it keeps the selected rows
 * and, for each nested entry property, the child rows under them.
 * buildValidateContextDataEntitySet returns this narrowed set, or the default one when initialize
 * left it null.
 */
package kd.bos.service.operation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.SubEntryProp;

public class DeleteEntry extends EntityOperateService {
	private ExtendedDataEntitySet validateDataSet = null;

	@Override
	public void initialize(MainEntityType entityType, String operationKey, DynamicObject[] dataEntities) {
		super.initialize(entityType, operationKey, dataEntities);
		// Any missing option, the mode being off or an absent extended set leaves validateDataSet
		// null, so the default validation data is used.
		if (getOption() == null || !Boolean.parseBoolean(getOption().getVariableValue("onlyvalidate", "false"))
				|| getExtendDataEntitySet() == null) {
			return;
		}

		ExtendedDataEntitySet extendDataEntitySet = getExtendDataEntitySet();
		Map<String, List<ExtendedDataEntity>> dataEntityMap = extendDataEntitySet.getExtDataEntityMap();
		if (dataEntityMap == null) {
			return;
		}

		String entityKey = getOption().getVariableValue("entrykey", "");
		String parentIndexStr = getOption().getVariableValue("parentindex", "");
		String selectedRowsStr = getOption().getVariableValue("rowindex", "");
		if (StringUtils.isBlank(entityKey) || StringUtils.isBlank(parentIndexStr)
				|| StringUtils.isBlank(selectedRowsStr)) {
			return;
		}

		// The key must name an EntryProp; a plain field or an unknown key ends here.
		IDataEntityProperty prop = entityType.findProperty(entityKey);
		if (!(prop instanceof EntryProp)) {
			return;
		}
		EntryProp entryProp = (EntryProp) prop;

		// parentindex must be an integer string; parseInt throws otherwise.
		int parentIndex = Integer.parseInt(parentIndexStr);
		boolean isSubEntry = entryProp instanceof SubEntryProp;
		String parentKey = entryProp.getParent() == null ? "" : entryProp.getParent().getName();

		List<Integer> selectedRowIndexs = SerializationUtils.fromJsonStringToList(selectedRowsStr, Integer.class);
		if (selectedRowIndexs.isEmpty()) {
			return;
		}
		// A set copy of the selection for membership tests, in which duplicate indexes collapse.
		Set<Integer> selectedRowIndexSet = new HashSet<Integer>(selectedRowIndexs.size());
		for (Integer index : selectedRowIndexs) {
			selectedRowIndexSet.add(index);
		}

		validateDataSet = new ExtendedDataEntitySet();
		// Header rows are always kept so that header-level validators still see the bill.
		List<ExtendedDataEntity> headData = dataEntityMap.get(entityType.getName());
		if (headData != null) {
			validateDataSet.AddExtendedDataEntities(entityType.getName(), headData);
		}

		// 删除子单据体
		if (isSubEntry && StringUtils.isBlank(parentKey)) {
			// A sub-entry without a parent key cannot be narrowed, so the partial set is
			// discarded.
			validateDataSet = null;
			return;
		}
		else if (isSubEntry) {
			List<ExtendedDataEntity> entityData = dataEntityMap.getOrDefault(parentKey, Collections.emptyList());
			List<ExtendedDataEntity> newEntityData = new ArrayList<ExtendedDataEntity>(1);
			for (ExtendedDataEntity it : entityData) {
				// Only the first parent row at parentIndex is kept.
				if (parentIndex == it.getRowIndex()) {
					newEntityData.add(it);
					break;
				}
			}
			validateDataSet.AddExtendedDataEntities(parentKey, newEntityData);

			List<ExtendedDataEntity> subEntityData = dataEntityMap.getOrDefault(entityKey, Collections.emptyList());
			List<ExtendedDataEntity> newSubEntityData = new ArrayList<ExtendedDataEntity>(10);

			Map<String, ExtendedDataEntity> subEntityDataMap = new HashMap<String, ExtendedDataEntity>(
					entityData.size());
			// Sub rows under the chosen parent, keyed by sub-row index as a string. Example:
			// parentindex 2 with rowindex [0,3] keeps the rows with row index 2 and sub-row index
			// 0 or 3, in selection order.
			subEntityData.forEach(t -> {
				if (parentIndex == t.getRowIndex()) {
					subEntityDataMap.put(String.valueOf(t.getSubRowIndex()), t);
				}
			});

			for (Integer rowIndex : selectedRowIndexs) {
				ExtendedDataEntity data = subEntityDataMap.get(String.valueOf(rowIndex));
				if (data != null) {
					newSubEntityData.add(data);
				}
			}

			validateDataSet.AddExtendedDataEntities(entityKey, newSubEntityData);
			return;
		}

		// 删除父单据体 RowIndex
		List<ExtendedDataEntity> entityData = dataEntityMap.getOrDefault(entityKey, Collections.emptyList());
		List<ExtendedDataEntity> newEntityData = new ArrayList<ExtendedDataEntity>(1);
		for (ExtendedDataEntity it : entityData) {
			// Here rowindex holds entry row indexes, matched against each row's row index.
			if (selectedRowIndexSet.contains(it.getRowIndex())) {
				newEntityData.add(it);
			}
		}
		validateDataSet.AddExtendedDataEntities(entityKey, newEntityData);

		// 删除父单据体 所属子单据体行（按 RowIndex）
		DynamicObjectType entryType = entryProp.getDynamicCollectionItemPropertyType();
		if (entryType == null || entryType.getProperties() == null) {
			// Drops the rows already collected and falls back to the default set.
			validateDataSet = null;
			return;
		}
		for (IDataEntityProperty itemProp : entryType.getProperties()) {
			if (itemProp instanceof EntryProp) {
				List<ExtendedDataEntity> subEntityData = dataEntityMap.getOrDefault(itemProp.getName(),
						Collections.emptyList());
				List<ExtendedDataEntity> newSubEntityData = new ArrayList<ExtendedDataEntity>(10);
				for (ExtendedDataEntity it : subEntityData) {
					// Child rows are matched by their parent row index, so every child of a
					// selected row is included.
					if (selectedRowIndexSet.contains(it.getRowIndex())) {
						newSubEntityData.add(it);
					}
				}
				validateDataSet.AddExtendedDataEntities(itemProp.getName(), newSubEntityData);
			}
		}
	}

	@Override
	protected ExtendedDataEntitySet buildValidateContextDataEntitySet() {
		if (validateDataSet != null) {
			return validateDataSet;
		}
		return super.buildValidateContextDataEntitySet();
	}

	@Override
	protected void executeOperate(DynamicObject[] objs) {
		// Nothing is written; the operation consists of validation only.
		return;
	}
}
