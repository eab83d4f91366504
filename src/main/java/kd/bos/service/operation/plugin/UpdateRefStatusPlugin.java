/*
 * Basedata audit: each audited record is recorded as referable in table t_bd_refstatus (entity
 * and data id) on the entity's route, within the operation's transaction. The table is created
 * before the transaction when it is missing. DeleteRefStatusOpPlugin removes the rows again when
 * the basedata is deleted.
 */
package kd.bos.service.operation.plugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;

public class UpdateRefStatusPlugin extends AbstractOperationServicePlugIn {
	static final String REFSTATUS_TABLE = "t_bd_refstatus";

	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
		DBRoute route = DBRoute.of(billEntityType.getDBRouteKey());
		if (!DB.exitsTable(route, REFSTATUS_TABLE)) {
			DB.execute(route, "create table t_bd_refstatus (fentityid varchar(100), fdataid varchar(100))");
		}
	}

	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		DBRoute route = DBRoute.of(billEntityType.getDBRouteKey());
		String entityId = billEntityType.getName();
		for (DynamicObject dataEntity : e.getDataEntities()) {
			Object[] params = new Object[] { entityId, String.valueOf(dataEntity.getPkValue()) };
			DB.execute(route, "delete from t_bd_refstatus where fentityid = ? and fdataid = ?", params);
			DB.execute(route, "insert into t_bd_refstatus (fentityid, fdataid) values (?, ?)", params);
		}
	}
}
