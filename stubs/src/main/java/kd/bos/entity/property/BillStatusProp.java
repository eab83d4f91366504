/*
 * Stand-in for the platform's BillStatusProp: the status field of a bill, with its status "items":
 * per status value the operator and date fields an operation to it stamps ("operator", "date") and
 * whether it clears them instead ("clear"). A new record starts with the "default" value, else the
 * first item's.
 */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BillStatusProp extends FieldProp {
	private final List<StatusItemPro> statusItems = new ArrayList<>();

	@SuppressWarnings("unchecked")
	public BillStatusProp(Map<String, Object> meta) {
		super(meta, String.class, defaultStatus(meta));
		List<Map<String, Object>> items = (List<Map<String, Object>>) meta.get("items");
		if (items != null) {
			for (Map<String, Object> item : items) {
				statusItems.add(new StatusItemPro((String) item.get("key"), (String) item.get("operator"),
						(String) item.get("date"), Boolean.TRUE.equals(item.get("clear"))));
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static Object defaultStatus(Map<String, Object> meta) {
		List<Map<String, Object>> items = (List<Map<String, Object>>) meta.get("items");
		if (meta.containsKey("default") || items == null || items.isEmpty()) {
			return meta.get("default");
		}
		return items.get(0).get("key");
	}

	public List<StatusItemPro> getStatusItems() {
		return statusItems;
	}

	/**
	 * The item of the status value, null when the value has none.
	 */
	public StatusItemPro getStatusItem(String status) {
		for (StatusItemPro item : statusItems) {
			if (item.getStatusKey().equals(status)) {
				return item;
			}
		}
		return null;
	}

	public static class StatusItemPro {
		private final String statusKey;
		private final String operationerKey;
		private final String operationDateKey;
		private final boolean clearOperationKey;

		public StatusItemPro(String statusKey, String operationerKey, String operationDateKey, boolean clearOperationKey) {
			this.statusKey = statusKey;
			this.operationerKey = operationerKey;
			this.operationDateKey = operationDateKey;
			this.clearOperationKey = clearOperationKey;
		}

		public String getStatusKey() {
			return statusKey;
		}

		public String getOperationerKey() {
			return operationerKey;
		}

		public String getOperationDateKey() {
			return operationDateKey;
		}

		public boolean getClearOperationKey() {
			return clearOperationKey;
		}
	}
}
