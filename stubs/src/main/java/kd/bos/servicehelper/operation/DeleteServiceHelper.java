/*
 * Stand-in for the platform's DeleteServiceHelper: deletes stored records straight away,
 * without running an operation.
 */
package kd.bos.servicehelper.operation;

import kd.bos.data.BusinessDataWriter;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

	/**
	 * Deletes at most top records meeting every filter and returns how many were deleted.
	 */
	public static int delete(String entityName, QFilter[] filters, int top) {
		return BusinessDataWriter.delete(entityName, filters, top);
	}
}
