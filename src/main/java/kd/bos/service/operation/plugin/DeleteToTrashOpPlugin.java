/*
 * Moves the entities of a delete operation into the trash before the delete transaction runs, and
 * undoes that when the operation rolls back. beginOperationTransaction keys the entities by
 * primary key and passes the keys to DataTrashService. It then copies any errors into this
 * operation's result and narrows the entity list to the keys the trash accepted, so only trashed
 * rows continue to be deleted. rollbackOperation sends the same entity type and keys to the
 * service's rollback.
 */
package kd.bos.service.operation.plugin;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.operation.trash.DataTrashService;

public class DeleteToTrashOpPlugin extends AbstractOperationServicePlugIn {
    private static final Log logger = LogFactory.getLog(DeleteToTrashOpPlugin.class);

    private final DataTrashService dataTrashService;
    public DeleteToTrashOpPlugin(){
        // The plugin keeps a single service instance, so its trash and rollback calls go through
        // the same object.
        dataTrashService = DataTrashService.create();
    }
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        try {
            // Entities are keyed by primary key so the success keys returned by the service can be
            // mapped back to entities; a duplicate key keeps the last entity.
            Map<Object, DynamicObject> map = new HashMap<>(16);
            for (DynamicObject dataEntity : e.getDataEntities()) {
                map.put(dataEntity.getPkValue(), dataEntity);
            }

            OperationResult opResult = dataTrashService.trash(billEntityType.getName(), map.keySet().toArray(new Object[0]), this.getOption());
            if (!opResult.isSuccess()) {
                for (OperateErrorInfo operateErrorInfo : opResult.getAllErrorInfo()) {
                    this.getOperationResult().addErrorInfo(operateErrorInfo);
                }
                if (!opResult.getValidateResult().getValidateErrors().isEmpty()) {
                    for (ValidateResult validateResult : opResult.getValidateResult().getValidateErrors()) {
                        this.getOperationResult().getValidateResult().addValidateError(validateResult.getValidatorKey(), validateResult);
                    }
                }

                // This runs only on partial or full failure. For example, if keys 5 and 7 were
                // sent and only 5 succeeded, the array has length 1 and holds the entity for 5.
                DynamicObject[] success = new DynamicObject[opResult.getSuccessPkIds().size()];
                int i = 0;
                for (Object successPkId : opResult.getSuccessPkIds()) {
                    success[i++] = map.get(successPkId);
                }
                e.setDataEntities(success);
            }

        } catch (Exception ex) {
            logger.error("trash data error.", ex);
            throw ex;
        }


    }
    @Override
    public void rollbackOperation(RollbackOperationArgs e) {
        Object[] pks = new Object[e.getDataEntitys().length];
        for (int i = 0; i < e.getDataEntitys().length; i++) {
            pks[i] = e.getDataEntitys()[i].getPkValue();
        }
        dataTrashService.rollback(billEntityType.getName(), pks);
    }
}
