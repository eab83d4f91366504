/*
 * Stores the records: new heads and entry rows first get their primary keys from a
 * SequenceReader on the bill's database route, then the heads and the entry rows present are
 * written.
 */
package kd.bos.service.operation;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.orm.sequence.SequenceReader;

public class Save extends EntityOperateService {

	@Override
	protected void executeOperate(DynamicObject[] dataEntities) {
		SequenceReader seqReader = new SequenceReader(new DBRoute(getBillEntityType().getDBRouteKey()));
		seqReader.autoSetPrimaryKey(dataEntities, dataEntities[0].getDataEntityType());
		BusinessDataWriter.save(dataEntities[0].getDataEntityType(), dataEntities);
	}
}
