/*
 * Deletes the entities by primary key in one BusinessDataWriter call, after registering plugins
 * and validators that depend on the entity type. Basedata types get a reference status plugin and
 * a basedata delete validator that runs last. Only exact BillEntityType or BasedataEntityType
 * instances get the delete-to-trash plugin. A single lazily created DeleteEmptyIdValidator is both
 * added to the validators and given the requested id count in excute. After a successful
 * transaction, the entity name is recorded through RecordSaveFormServiceHelper.
 */
package kd.bos.service.operation;

import java.util.List;
import java.util.Map;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidatePriority;
import kd.bos.service.operation.plugin.DeleteRefStatusOpPlugin;
import kd.bos.service.operation.plugin.DeleteToTrashOpPlugin;
import kd.bos.service.operation.validate.BaseDataDeleteValidator;
import kd.bos.service.operation.validate.DeleteEmptyIdValidator;
import kd.bos.servicehelper.operation.RecordSaveFormServiceHelper;

public class Delete extends EntityOperateService {
    private DeleteEmptyIdValidator deleteEmptyIdValidator;

    @Override
    public void initialize(MainEntityType entityType, String operationKey, DynamicObject[] dataEntities) {
        super.initialize(entityType, operationKey, dataEntities);
        // instanceof also matches subclasses of BasedataEntityType.
        if (entityType instanceof BasedataEntityType) {
            DeleteRefStatusOpPlugin deleteRefStatusPlugin = new DeleteRefStatusOpPlugin();
            deleteRefStatusPlugin.setContext(entityType, operateMetaMap, getOption());
            getPlugInProxy().registerPlugIn(deleteRefStatusPlugin);
        }

        // An exact class comparison, so subclasses of either type do not get the trash plugin.
        if (entityType.getClass() == BillEntityType.class || entityType.getClass() == BasedataEntityType.class) {
            DeleteToTrashOpPlugin deleteToTrashOpPlugin = new DeleteToTrashOpPlugin();
            deleteToTrashOpPlugin.setContext(entityType, operateMetaMap, getOption());
            getPlugInProxy().registerPlugIn(deleteToTrashOpPlugin);
        }

    }

    @Override
    public OperationResult excute(Object[] ids) throws Exception {
        // ids must not be null. The count goes to the same instance that addDefaultValidator adds,
        // whichever runs first, because both use the lazy getter.
        getDeleteEmptyIdValidator().setIdCount(ids.length);
        return super.excute(ids);
    }

    @Override
    protected void beforeCallOperationTransaction(DynamicObject[] objs) {
        super.beforeCallOperationTransaction(objs);
    }

    @Override
    protected void executeOperate(DynamicObject[] objs) {
        // Keys are collected in input order, and one bulk delete covers them all.
        Object[] pks = new Object[objs.length];
        for (int i = 0; i < objs.length; i++) {
            pks[i] = objs[i].getPkValue();
        }
        BusinessDataWriter.delete(billEntityType, pks);
    }

    @Override
    protected DynamicObject[] callOperation(DynamicObject[] objs) {
        return super.callOperation(objs);
    }

    @Override
    protected void callOperationTransaction(DynamicObject[] objs) throws Exception {
        // Reached only when the superclass transaction returns without throwing; the recording is
        // also skipped when the entity type or its name is null.
        super.callOperationTransaction(objs);
        if (getBillEntityType() != null && getBillEntityType().getName() != null) {
            RecordSaveFormServiceHelper.recordSaveFormToCache(getBillEntityType().getName());
        }
    }

    @Override
    protected void release() {
        super.release();
    }

    @Override
    protected void rollback(DynamicObject[] objs, Exception ex) {
        super.rollback(objs, ex);
    }

    @Override
    protected void addDefaultValidator(List<AbstractValidator> validators) {
        super.addDefaultValidator(validators);
        if (billEntityType instanceof BasedataEntityType) {
            String entityKey = billEntityType.getName();
            // The operation name is the entry of the name map for the current language.
            String operateName = (String)((Map)operateMetaMap.get("name")).get(ResManager.getLanguage());
            String operateType = (String)operateMetaMap.get("type");
            BaseDataDeleteValidator validator = new BaseDataDeleteValidator();
            validator.setValidatePriority(ValidatePriority.Last);
            validator.setOption(getOption());
            validator.setEntityType((BasedataEntityType)billEntityType);
            validator.setEntityKey(entityKey);
            validator.setOperationName(operateName);
            validator.setOperateKey(operationKey);
            validator.setOperateType(operateType);
            validators.add(validator);
        }
        // Added for every entity type, not only basedata.
        validators.add(getDeleteEmptyIdValidator());
    }

    private DeleteEmptyIdValidator getDeleteEmptyIdValidator() {
        // Lazy creation keeps excute and addDefaultValidator on one shared instance.
        if (deleteEmptyIdValidator == null) {
            deleteEmptyIdValidator = new DeleteEmptyIdValidator();
        }
        return deleteEmptyIdValidator;
    }

}
