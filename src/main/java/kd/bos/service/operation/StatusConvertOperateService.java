/*
 * Moves a bill's status field to a target value from the operation metadata, stamps the operator
 * and date fields tied to that status, and saves the bill. If a later step fails, it writes the
 * previous status back. initialize reads the status property and target value.
 * beforeCallOperationTransaction snapshots the old value and dirty flags, applies the new status,
 * then runs the afterUpdateBillStatus hook. executeOperate saves the bills. Both rollback and a
 * failing hook call rollbackStatus. The snapshot fields oldStatusValue and oldStatusDirtyFlags are
 * filled only when exactly one object is processed, and the restore path acts only in that case
 * too.
 */
package kd.bos.service.operation;

import java.util.BitSet;
import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.DynamicObjectParamUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.ModifierProp;
import kd.bos.entity.property.ModifyDateProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 状态转换操作。
 */
@ScriptDeprecated
@SdkPublic
public abstract class StatusConvertOperateService extends EntityOperateService {
    // 是否状态转换
    private boolean isStatusConvert = false;
    // 状态字段Key
    protected String statusFieldKey;
    // 状态属性
    protected BillStatusProp statusProperty;
    // 转换前状态值
    protected String oldStatusValue = "";
    // 转换后状态值
    protected String billStatus = "";
    // 转换前状态字段，操作人，操作时间脏标记
    private boolean[] oldStatusDirtyFlags = new boolean[] { false, false, false };

    /**
     * 初始化。
     * 
     * @param entityType
     *            主实体
     * @param operationKey
     *            操作key
     * @param dataEntites
     *            数据包信息
     */
    @Override
    public void initialize(MainEntityType entityType, String operationKey, DynamicObject[] dataEntites) {
        super.initialize(entityType, operationKey, dataEntites);
        if (entityType instanceof BillEntityType) {
            // The entity's own status key is only a default. When a parameter map exists, the next
            // branch replaces it with statusProp, even if that is null or blank.
            statusFieldKey = ((BillEntityType) entityType).getBillStatus();
            Map<String, Object> parameter = (Map<String, Object>) operateMetaMap.get("parameter");
            if (parameter != null) {
                statusFieldKey = (String) parameter.get("statusProp");
                if (StringUtils.isNotBlank(statusFieldKey)) {
                    // statusProperty stays null when the key is blank. Every later status step
                    // checks for null and then skips itself.
                    statusProperty = (BillStatusProp) billEntityType.getProperty(statusFieldKey);
                }
                String val = (String) parameter.get("value");
                // Conversion is switched on only by a non-blank value. For example, a value of "C"
                // sets billStatus to "C" and isStatusConvert to true, and a blank value leaves
                // both unchanged.
                if (StringUtils.isNotBlank(val)) {
                    this.billStatus = val;
                    this.isStatusConvert = true;
                }
            }
        }
    }

    /**
     * 操作事务开启前调用。
     * 
     * @param objs
     *            数据包
     */
    @Override
    protected void beforeCallOperationTransaction(DynamicObject[] objs) {
        super.beforeCallOperationTransaction(objs);
        // The old status and dirty flags are captured before anything is overwritten. Batches of
        // more than one object get no snapshot, so oldStatusValue keeps its initial empty string.
        if (StringUtils.isNotBlank(statusFieldKey) && objs.length == 1) {
            markOldStatusDirtyFlags(objs[0]);
        }
        if (this.isStatusConvert) {
            updateBillStatus(objs);
        }
        // Runs after the status update, so subclasses that stamp system fields see the new status
        // already in place.
        updateBillSysField(objs);
        try {
            afterUpdateBillStatus(objs);
        } catch (Exception ex) {
            // Reverts the in-memory status before rethrowing, so the objects do not leave this
            // method carrying a status the hook rejected.
            rollbackStatus(objs);
            throw ex;
        }
    }

    @Override
    protected void rollback(DynamicObject[] objs, Exception ex) {
        // Status is restored before the base rollback runs, so that step sees the pre-conversion
        // values.
        rollbackStatus(objs);
        super.rollback(objs, ex);
    }

    /**
     * 保存单据操作。
     * 
     * @param objs
     *            数据包
     */
    @Override
    protected void executeOperate(DynamicObject[] objs) {
        BillEntityType et = (BillEntityType) this.getBillEntityType();
        // checkOperation either throws or returns true, so the save runs whenever no exception is
        // raised.
        if (checkOperation(et)) {
            SaveServiceHelper.save(objs, getOption());
        }
    }

    private boolean checkOperation(BillEntityType et) {
        // 增加检查，单据不存在状态字段，进行状态转换，则抛出异常
        if (this.isStatusConvert && StringUtils.isBlank(this.statusFieldKey)) {
            // Asking for a conversion on a form with no resolved status key is rejected here
            // instead of saving unchanged data.
            throw new KDException(BosErrorCode.variableNotValid, new Object[] { "statusFieldName",
                    ResManager.loadKDString("表单不存状态字段，不能进行状态转换。", "StatusConvertOperateService_1",
                            "bos-mservice-operation", new Object[0]) });
        }
        return true;
    }

    // 更新单据状态
    protected void updateBillStatus(DynamicObject[] dataEntities) {
        // An empty argument makes the private overload fall back to the configured target status
        // billStatus.
        updateBillStatus(dataEntities, "");
    }

    // 更新单据状态
    private void updateBillStatus(DynamicObject[] dataEntities, String statusValue) {
        // rollbackStatus passes oldStatusValue through here. Forward calls pass an empty string
        // and so use billStatus.
        String newStatusValue = StringUtils.isBlank(statusValue) ? this.billStatus : statusValue;
        // Every missing piece returns silently: no key, no property, no value, no objects, or a
        // first object whose type lacks the field.
        if (StringUtils.isBlank(this.statusFieldKey) || this.statusProperty == null
                || StringUtils.isBlank(newStatusValue) || dataEntities == null || dataEntities.length == 0
                || dataEntities[0].getDataEntityType().getProperties().get(this.statusFieldKey) == null) {
            return;
        }
        setStatus(dataEntities, newStatusValue);
        // The operator and date fields are chosen by the status item of the value just written,
        // not of the old value.
        setOperator(dataEntities, newStatusValue);
    }

    /**
     * 设置状态
     *
     * @param dataEntities
     *            数据包
     * @param newStatusValue
     *            状态
     */
    protected void setStatus(DynamicObject[] dataEntities, String newStatusValue) {
        for (DynamicObject obj : dataEntities) {
            statusProperty.setValue(obj, newStatusValue);
        }
    }

    /**
     * 设置操作人和操作时间
     *
     * @param dataEntities
     *            数据包
     * @param newStatusValue
     *            状态
     */
    protected void setOperator(DynamicObject[] dataEntities, String newStatusValue) {
        // A status value without a configured item has no operator or date fields, so nothing more
        // is stamped.
        BillStatusProp.StatusItemPro statusItem = statusProperty.getStatusItem(newStatusValue);
        if (statusItem == null) {
            return;
        }
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        // 审核操作人、时间
        IDataEntityType entityType = dataEntities[0].getDataEntityType();
        String operatorKey = statusItem.getOperationerKey();
        // One clear flag from the status item decides both fields. They are either both reset or
        // both filled.
        boolean isClearField = statusItem.getClearOperationKey();
        if (StringUtils.isNotBlank(operatorKey)) {
            BasedataProp operatorProp = (BasedataProp) entityType.getProperties().get(operatorKey);
            if (operatorProp != null) {
                if (isClearField) {
                    for (DynamicObject obj : dataEntities) {
                        // Besides resetting the reference value, the stored id is set to 0 so the
                        // reference and its id agree.
                        operatorProp.resetDTValue(obj);
                        operatorProp.getRefIdProp().setValueFast(obj, 0);
                    }
                } else {
                    // 此处要从缓存中获取数据，故需要DT类型
                    long userId = Long.parseLong(RequestContext.get().getUserId());
                    // The current user is loaded once from the cache and the same object is
                    // assigned to every bill in the batch.
                    DynamicObject operator = BusinessDataServiceHelper.loadSingleFromCache(userId,
                        operatorProp.getDynamicComplexPropertyType());
                    for (DynamicObject obj : dataEntities) {
                        operatorProp.setValueFast(obj, operator);
                    }
                }
            }
        }
        String operatedate = statusItem.getOperationDateKey();
        if (StringUtils.isNotBlank(operatedate)) {
            DynamicProperty operatedateProp = (DynamicProperty) entityType.getProperties().get(operatedate);
            if (operatedateProp != null) {
                if (isClearField) {
                    for (DynamicObject obj : dataEntities) {
                        operatedateProp.resetDTValue(obj);
                    }
                } else {
                    // One timestamp is taken for the whole batch, so every object gets an
                    // identical operation date.
                    Date date = TimeServiceHelper.now();
                    for (DynamicObject obj : dataEntities) {
                        operatedateProp.setValue(obj, date);
                    }
                }
            }
        }
    }

    /**
     * 更新系统基础信息（创建人、创建时间、修改人、修改时间），默认不做处理
     * 
     * @param dataEntities
     *            数据包
     */
    protected void updateBillSysField(DynamicObject[] dataEntities) {

    }

    protected void updateModifier(DynamicObject[] dataEntities) {
        // The option "updateModifyDate" defaults to "true". Only a value that parses to false,
        // such as "false", skips stamping.
        boolean update = Boolean.parseBoolean(this.getOption().getVariableValue("updateModifyDate", "true"));
        if (!update) {
            return;
        }
        // When this global switch reports true, the method returns without touching modifier or
        // modify-date fields.
        if (DynamicObjectParamUtils.isEnableUpdateModify()) {
            return;
        }
        ModifierProp modifierProp = null;
        ModifyDateProp modifyDateProp = null;
        // The loop stops as soon as both a modifier and a modify-date property have been found in
        // subEntityType.
        for (IDataEntityProperty prop : subEntityType.getProperties()) {
            if (prop instanceof ModifierProp) {
                modifierProp = (ModifierProp) prop;
            }
            if (prop instanceof ModifyDateProp) {
                modifyDateProp = (ModifyDateProp) prop;
            }
            if (modifierProp != null && modifyDateProp != null) {
                break;
            }
        }
        // With a modifier field, the user and the date are set together. With only a date field,
        // just the date is stamped.
        if (modifierProp != null) {
            long userId = Long.parseLong(RequestContext.get().getUserId());
            DynamicObject modifier = BusinessDataServiceHelper.loadSingleFromCache(userId,
                modifierProp.getDynamicComplexPropertyType());
            Date now = TimeServiceHelper.now();
            for (DynamicObject obj : dataEntities) {
                modifierProp.setValueFast(obj, modifier);
                if (modifyDateProp != null) {
                    modifyDateProp.setValueFast(obj, now);
                }
            }
        } else if (modifyDateProp != null) {
            Date now = TimeServiceHelper.now();
            for (DynamicObject obj : dataEntities) {
                modifyDateProp.setValueFast(obj, now);
            }
        }
    }

    /**
     * 回滚状态
     * 
     * @param objs
     *            数据包
     */
    protected void rollbackStatus(DynamicObject[] objs) {
        // Restores only what the snapshot covered. That requires an active conversion, a status
        // key, exactly one object, and a MainEntityType.
        if (this.isStatusConvert && StringUtils.isNotBlank(this.statusFieldKey) && objs.length == 1
                && billEntityType instanceof MainEntityType) {
            this.updateBillStatus(objs, oldStatusValue);
            // Clears the dirty bits after writing back the old value, so fields that were clean
            // before the operation do not look changed.
            this.clearBillStatusDirtyFlag(objs);
        }
    }

    // 清除状态字段，操作人，操作日期脏标记
    private void clearBillStatusDirtyFlag(DynamicObject[] dataEntities) {
        if (StringUtils.isBlank(this.statusFieldKey) || this.statusProperty == null || dataEntities == null
                || dataEntities.length == 0
                || dataEntities[0].getDataEntityType().getProperties().get(this.statusFieldKey) == null) {
            return;
        }
        // Uses the target status item, because its operator and date fields are the ones the
        // forward update touched.
        BillStatusProp.StatusItemPro statusItem = statusProperty.getStatusItem(this.billStatus);
        for (DynamicObject obj : dataEntities) {
            // A field already dirty before the conversion keeps its flag, so user edits made
            // earlier are still reported as changes.
            if (!oldStatusDirtyFlags[0]) {
                clearDirtyFlag(obj, statusProperty.findTrueProperty(obj));
            }
            if (statusItem != null) {
                String operatorKey = statusItem.getOperationerKey();
                if (StringUtils.isNotBlank(operatorKey) && !oldStatusDirtyFlags[1]) {
                    BasedataProp operatorProp = (BasedataProp) subEntityType.getProperty(operatorKey);
                    clearDirtyFlag(obj, operatorProp.findTrueProperty(obj));
                    // The reference id property is cleared too, since setOperator may have written
                    // it alongside the reference.
                    clearDirtyFlag(obj, operatorProp.getRefIdProp());
                }
                String operatedDate = statusItem.getOperationDateKey();
                if (StringUtils.isNotBlank(operatedDate) && !oldStatusDirtyFlags[2]) {
                    DynamicProperty operateDateProp = subEntityType.getProperty(operatedDate);
                    clearDirtyFlag(obj, operateDateProp.findTrueProperty(obj));
                }
            }
        }
    }

    private void clearDirtyFlag(DynamicObject obj, IDataEntityProperty property) {
        if (obj == null || property == null) {
            return;
        }
        // The property ordinal indexes both the last-dirty bit set and the business-changed flags.
        int bitIndex = property.getOrdinal();
        obj.getLastDirty().clear(bitIndex);
        obj.getDataEntityState().setBizChanged(bitIndex, false);
        if (property instanceof ISimpleProperty) {
            obj.getDataEntityState().setDirty((ISimpleProperty) property, false);
        }
    }

    private void markOldStatusDirtyFlags(DynamicObject obj) {
        // 没有状态字段
        if (StringUtils.isBlank(this.statusFieldKey) || this.statusProperty == null
                || obj.getDataEntityType().getProperties().get(this.statusFieldKey) == null) {
            return;
        }
        // 设置操作人和时间前，记下原始的审批人和时间脏标记
        oldStatusValue = getOldStatusValue(obj);
        // 状态字段值修改标记
        DynamicProperty statusProp = statusProperty.findTrueProperty(obj);
        if (statusProp != null) {
            // The status flag comes from the entity state's dirty flags via getOldStatusDirtyFlag,
            // which subclasses may override.
            oldStatusDirtyFlags[0] = getOldStatusDirtyFlag(obj, statusProp);
        }
        // The operator and date flags are taken only when the target status has a status item,
        // since only then does the update stamp those fields.
        BillStatusProp.StatusItemPro statusItem = statusProperty.getStatusItem(this.billStatus);
        if (statusItem == null) {
            return;
        }
        String operatorKey = statusItem.getOperationerKey();
        if (StringUtils.isNotBlank(operatorKey)) {
            BasedataProp operatorProp = (BasedataProp) subEntityType.getProperty(operatorKey);
            int bitIndex = operatorProp.findTrueProperty(obj).getOrdinal();
            // The operator and date flags come from the last-dirty bit set instead, which is the
            // same set that clearDirtyFlag clears.
            oldStatusDirtyFlags[1] = obj.getLastDirty().get(bitIndex);
        }
        String operatedDate = statusItem.getOperationDateKey();
        if (StringUtils.isNotBlank(operatedDate)) {
            DynamicProperty operateDateProp = subEntityType.getProperty(operatedDate);
            int bitIndex = operateDateProp.findTrueProperty(obj).getOrdinal();
            oldStatusDirtyFlags[2] = obj.getLastDirty().get(bitIndex);
        }
    }

    protected String getOldStatusValue(DynamicObject obj) {
        // Reads the raw field value by key and casts it to String before the status is
        // overwritten.
        return (String) obj.get(this.statusFieldKey);
    }

    protected boolean getOldStatusDirtyFlag(DynamicObject obj, DynamicProperty statusProp) {
        long[] dirtyFlags = obj.getDataEntityState().getDirtyFlags();
        // BitSet.valueOf treats each long as 64 bits, lowest word first. For example, ordinal 65
        // maps to bit 1 of the second long.
        BitSet dirtyBitSet = BitSet.valueOf(dirtyFlags);
        return dirtyBitSet.get(statusProp.getOrdinal());
    }

    protected void afterUpdateBillStatus(DynamicObject[] objs) {
        // Delegates to the facade, passing this service so handlers can read its status fields. An
        // exception here triggers rollbackStatus in the caller.
        facade.afterUpdateBillStatus(this, objs);
    }
}
