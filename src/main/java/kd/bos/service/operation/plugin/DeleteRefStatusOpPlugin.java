/*
 * Basedata delete: the rows that UpdateRefStatusPlugin wrote to t_bd_refstatus when the records
 * were audited are removed for the deleted records, on the entity's route and within the
 * operation's transaction.
 */
package kd.bos.service.operation.plugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;

public class DeleteRefStatusOpPlugin extends AbstractOperationServicePlugIn {
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DBRoute route = DBRoute.of(billEntityType.getDBRouteKey());
        // The table exists only once some basedata of this route has been audited.
        if (!DB.exitsTable(route, UpdateRefStatusPlugin.REFSTATUS_TABLE)) {
            return;
        }
        for (DynamicObject dataEntity : e.getDataEntities()) {
            DB.execute(route, "delete from " + UpdateRefStatusPlugin.REFSTATUS_TABLE + " where fentityid = ? and fdataid = ?",
                    new Object[]{billEntityType.getName(), String.valueOf(dataEntity.getPkValue())});
        }
    }
}
