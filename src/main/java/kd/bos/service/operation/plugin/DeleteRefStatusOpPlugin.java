package kd.bos.service.operation.plugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;

/**
 * 基础资料删除时清除引用状态：UpdateRefStatusPlugin 在审核时写入 t_bd_refstatus 的记录，删除后随之清除
 */
public class DeleteRefStatusOpPlugin extends AbstractOperationServicePlugIn {
    private static final String REFSTATUS_TABLE = "t_bd_refstatus";

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DBRoute route = DBRoute.of(billEntityType.getDBRouteKey());
        // The table exists only once some basedata of this route has been audited.
        if (!DB.exitsTable(route, REFSTATUS_TABLE)) {
            return;
        }
        for (DynamicObject dataEntity : e.getDataEntities()) {
            DB.execute(route, "delete from " + REFSTATUS_TABLE + " where fentityid = ? and fdataid = ?",
                    new Object[]{billEntityType.getName(), String.valueOf(dataEntity.getPkValue())});
        }
    }
}
