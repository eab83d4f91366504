/*
 * Stand-in for the platform's ExtendedDataEntitySet: the rows of a batch grouped by entity key (the
 * bill's name for heads, the entry or sub-entry key for their rows).
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.property.EntryProp;

public class ExtendedDataEntitySet {
	private Map<String, List<ExtendedDataEntity>> extDataEntityMap = new HashMap<>();

	/**
	 * Heads get row index 0; entry rows their index in the entry; sub-entry rows the index of their
	 * entry row and their own index as sub-row index.
	 */
	public void Parse(DynamicObject[] dataEntities, MainEntityType entityType) {
		for (int i = 0; i < dataEntities.length; i++) {
			DynamicObject bill = dataEntities[i];
			Object pkId = bill.getPkValue();
			if (pkId == null || "0".equals(pkId.toString()) || pkId.toString().isEmpty()) {
				pkId = null;
			}
			add(entityType.getName(), new ExtendedDataEntity(bill, i, 0, 0, pkId));
			for (IDataEntityProperty prop : entityType.getProperties()) {
				if (!(prop instanceof EntryProp)) {
					continue;
				}
				IDataEntityType entryType = ((ICollectionProperty) prop).getItemType();
				DynamicObjectCollection rows = bill.getDynamicObjectCollection(prop.getName());
				for (int j = 0; j < rows.size(); j++) {
					add(prop.getName(), new ExtendedDataEntity(rows.get(j), i, j, 0, pkId));
					for (IDataEntityProperty subProp : entryType.getProperties()) {
						if (!(subProp instanceof EntryProp)) {
							continue;
						}
						DynamicObjectCollection subRows = rows.get(j).getDynamicObjectCollection(subProp.getName());
						for (int k = 0; k < subRows.size(); k++) {
							add(subProp.getName(), new ExtendedDataEntity(subRows.get(k), i, j, k, pkId));
						}
					}
				}
			}
		}
	}

	private void add(String entityKey, ExtendedDataEntity row) {
		List<ExtendedDataEntity> rows = extDataEntityMap.get(entityKey);
		if (rows == null) {
			rows = new ArrayList<>();
			extDataEntityMap.put(entityKey, rows);
		}
		rows.add(row);
	}

	/**
	 * The rows of that entity key, an empty array when there are none.
	 */
	public ExtendedDataEntity[] FindByEntityKey(String entityKey) {
		List<ExtendedDataEntity> rows = extDataEntityMap.get(entityKey);
		return rows == null ? new ExtendedDataEntity[0] : rows.toArray(new ExtendedDataEntity[rows.size()]);
	}

	public Map<String, List<ExtendedDataEntity>> getExtDataEntityMap() {
		return extDataEntityMap;
	}

	public void AddExtendedDataEntities(String entityKey, List<ExtendedDataEntity> rows) {
		for (ExtendedDataEntity row : rows) {
			add(entityKey, row);
		}
	}
}
