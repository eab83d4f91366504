/*
 * Stand-in for the platform's modify-dirty manager (created by class name). init keeps the stored
 * copy of every row about to be written that already has a key; asked after the write, it compares
 * the head fields the metadata marks as monitored ("monitor": true) between that copy and the
 * written row, and builds the audit content "name：old -> new" from the changes.
 */
package kd.bos.mservice.bizlog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.log.api.EntityModifyInfo;
import kd.bos.log.api.EntityModifyInfo.FieldModifyInfo;
import kd.bos.log.api.IBizModifyDirtyManager;
import kd.bos.log.api.dto.InitBizModifyDirtyManagerParam;

public class BizModifyDirtyManager implements IBizModifyDirtyManager {

	private List<DynamicProperty> monitorProps = new ArrayList<>();
	private Map<String, DynamicObject[]> oldAndNew = new HashMap<>();
	private Map<String, EntityModifyInfo> modifyInfos = new HashMap<>();
	private Map<String, Tuple<String, String>> contents = new HashMap<>();
	private String modifyFlag;

	@Override
	public void init(InitBizModifyDirtyManagerParam param) {
		MainEntityType type = param.getDynamicObjectType();
		for (IDataEntityProperty prop : type.getProperties()) {
			if (prop instanceof DynamicProperty && ((DynamicProperty) prop).getFieldMeta() != null
					&& Boolean.TRUE.equals(((DynamicProperty) prop).getFieldMeta().get("monitor"))) {
				monitorProps.add((DynamicProperty) prop);
			}
		}
		List<Object> pks = new ArrayList<>();
		Map<String, DynamicObject> rows = new HashMap<>();
		for (DynamicObject row : param.getSuccessObjs()) {
			Object pk = row.getPkValue();
			if (pk != null && !"0".equals(pk.toString()) && !"".equals(pk.toString())) {
				pks.add(pk);
				rows.put(pk.toString(), row);
			}
		}
		if (!monitorProps.isEmpty() && !pks.isEmpty()) {
			for (DynamicObject stored : BusinessDataReader.load(pks.toArray(), type, Boolean.FALSE)) {
				String pk = stored.getPkValue().toString();
				oldAndNew.put(pk, new DynamicObject[] { stored, rows.get(pk) });
			}
		}
		modifyFlag = "_" + System.currentTimeMillis();
	}

	@Override
	public boolean existMonitorFieldFromPlugin() {
		// no audit-field extension plugins here
		return false;
	}

	@Override
	public String[] getModifyFieldsFullNameInMonitor(String pkValue) {
		List<FieldModifyInfo> infos = getEntityModifyInfo(pkValue).getFieldModifyInfos();
		String[] fields = new String[infos.size()];
		for (int i = 0; i < fields.length; i++) {
			fields[i] = infos.get(i).getFieldKey();
		}
		return fields;
	}

	@Override
	public EntityModifyInfo getEntityModifyInfo(String pkValue) {
		EntityModifyInfo info = modifyInfos.get(pkValue);
		if (info == null) {
			info = new EntityModifyInfo();
			DynamicObject[] pair = oldAndNew.get(pkValue);
			if (pair != null) {
				for (DynamicProperty prop : monitorProps) {
					Object oldValue = display(pair[0].get(prop.getName()));
					Object newValue = display(pair[1].get(prop.getName()));
					boolean same = oldValue instanceof BigDecimal && newValue instanceof BigDecimal
							? ((BigDecimal) oldValue).compareTo((BigDecimal) newValue) == 0 : Objects.equals(oldValue, newValue);
					if (!same) {
						String name = prop.getDisplayName().toString();
						info.getFieldModifyInfos().add(new FieldModifyInfo(prop.getName(), name == null || name.isEmpty() ? prop.getName() : name, oldValue, newValue));
					}
				}
			}
			modifyInfos.put(pkValue, info);
		}
		return info;
	}

	/**
	 * A reference is compared and shown by its key.
	 */
	private static Object display(Object value) {
		return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
	}

	@Override
	public void buildContent(String pkValue, EntityModifyInfo entityModifyInfo) {
		StringBuilder summary = new StringBuilder();
		StringBuilder tag = new StringBuilder();
		for (FieldModifyInfo info : entityModifyInfo.getFieldModifyInfos()) {
			if (summary.length() > 0) {
				summary.append("；");
				tag.append(";");
			}
			summary.append(info.getFieldName()).append("：").append(info.getOldValue()).append(" -> ").append(info.getNewValue());
			tag.append(info.getFieldKey()).append('=').append(info.getOldValue()).append("->").append(info.getNewValue());
		}
		contents.put(pkValue, new Tuple<>(summary.toString(), tag.toString()));
	}

	@Override
	public Tuple<String, String> getModifyContent(String pkValue) {
		return contents.get(pkValue);
	}

	@Override
	public String getModifyFlag(String pkValue) {
		return modifyFlag;
	}
}
