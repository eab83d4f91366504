/*
 * Stores the records: the writer gives new heads and entry rows their primary keys, then writes
 * the heads and the entry rows present.
 */
package kd.bos.service.operation;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;

public class Save extends EntityOperateService {

	@Override
	protected void executeOperate(DynamicObject[] dataEntities) {
		BusinessDataWriter.save(dataEntities[0].getDataEntityType(), dataEntities);
	}
}
