/*
 * Stand-in for the platform's EntityModifyInfo: the monitored fields one record changed, each with
 * its old and new value. Audit-log handlers may edit the list before it becomes the row's content.
 */
package kd.bos.log.api;

import java.util.ArrayList;
import java.util.List;

public class EntityModifyInfo {

	private List<FieldModifyInfo> fieldModifyInfos = new ArrayList<>();

	public List<FieldModifyInfo> getFieldModifyInfos() {
		return fieldModifyInfos;
	}

	public static class FieldModifyInfo {

		private String fieldKey;
		private String fieldName;
		private Object oldValue;
		private Object newValue;

		public FieldModifyInfo(String fieldKey, String fieldName, Object oldValue, Object newValue) {
			this.fieldKey = fieldKey;
			this.fieldName = fieldName;
			this.oldValue = oldValue;
			this.newValue = newValue;
		}

		public String getFieldKey() {
			return fieldKey;
		}

		public String getFieldName() {
			return fieldName;
		}

		public Object getOldValue() {
			return oldValue;
		}

		public Object getNewValue() {
			return newValue;
		}
	}
}
