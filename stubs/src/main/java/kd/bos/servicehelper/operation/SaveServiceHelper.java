/*
 * Stand-in for the platform's SaveServiceHelper: stores the records straight away, without
 * running an operation.
 */
package kd.bos.servicehelper.operation;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {

	public static void save(DynamicObject[] dataEntities, OperateOption option) {
		if (dataEntities.length > 0) {
			BusinessDataWriter.save(dataEntities[0].getDataEntityType(), dataEntities);
		}
	}
}
