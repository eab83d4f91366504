/*
 * Submit with option updateEntrySummaryEnable: each head field whose metadata declares it the sum
 * of an entry field ("summary": "entryentity.amount") is recomputed from the entry rows.
 */
package kd.bos.service.operation.plugin;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

/**
 * The field list is widened in onPreparePropertys, and the head values are overwritten when the
 * transaction begins.
 */
public class UpdateEntrySummaryPlugin extends AbstractOperationServicePlugIn {
	private static final String SUMMARY = "summary";

	/**
	 * Both the head field and its entry path are loaded, so that the entry rows and the target are
	 * available when the sum is computed.
	 */
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		for (IDataEntityProperty prop : billEntityType.getProperties()) {
			String summary = getSummary(prop);
			if (StringUtils.isNotBlank(summary)) {
				e.getFieldKeys().add(prop.getName());
				e.getFieldKeys().add(summary);
			}
		}
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		for (DynamicObject dataEntity : e.getDataEntities()) {
			for (IDataEntityProperty prop : dataEntity.getDataEntityType().getProperties()) {
				String summary = getSummary(prop);
				if (StringUtils.isBlank(summary)) {
					continue;
				}
				// 分录标识.分录字段标识
				String entryKey = summary.substring(0, summary.indexOf('.'));
				// The path is split at its first dot: "entryentity.amount" gives the entry
				// "entryentity" and the field "amount".
				String fieldKey = summary.substring(summary.indexOf('.') + 1);
				// The sum starts at zero and skips null amounts, so with no rows the head gets 0.
				// Rows of 10, null and 2.5 give 12.5.
				BigDecimal sum = BigDecimal.ZERO;
				for (DynamicObject row : dataEntity.getDynamicObjectCollection(entryKey)) {
					BigDecimal value = row.getBigDecimal(fieldKey);
					if (value != null) {
						sum = sum.add(value);
					}
				}
				// Any value already on the head field is replaced by the recomputed sum.
				prop.setValue(dataEntity, sum);
			}
		}
	}

	// 合计字段配置的分录字段，如 entryentity.amount
	private String getSummary(IDataEntityProperty prop) {
		// A field without field metadata yields null, which the blank checks in both events treat
		// as "no summary".
		Map<String, Object> fieldMeta = ((DynamicProperty) prop).getFieldMeta();
		return fieldMeta == null ? null : (String) fieldMeta.get(SUMMARY);
	}
}
