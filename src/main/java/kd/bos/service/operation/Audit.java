/*
 * Runs the audit status conversion after first refreshing each entity's status field from the
 * database, along with the enable field when present, so the conversion starts from stored values.
 * When a form view submits a single entity, initialize snapshots that entity's status value and
 * dirty flag. getOldStatusValue and getOldStatusDirtyFlag return the snapshot for that object, and
 * release restores it if the object's key is not among the successful ids. Reaching
 * updateBillStatus clears the rollback state. An optional data version validator is kept so that
 * release can free it.
 */
package kd.bos.service.operation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.plugin.UpdateRefStatusPlugin;
import kd.bos.service.operation.validate.DataVersionChangeValidator;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class Audit extends StatusConvertOperateService {
   /**
    * Set only when the operation parameter checkFormDataVersion is Boolean true; freed in release.
    */
   private DataVersionChangeValidator validator;
   /**
    * Status value of the single form-view entity as it was before the database refresh; null means
    * no snapshot is active.
    */
   private String initOriginalStatusValue = null;
   /**
    * Dirty flags captured with the snapshot; only index 0, the status field's flag, is read.
    */
   private boolean[] initOriginalDirtyFlags = null;
   /**
    * True from initialize until updateBillStatus or release when a snapshot exists; it gates both
    * getOldStatusValue and the restore in release.
    */
   private boolean needActiveRollback = false;
   /**
    * The entity the snapshot belongs to, matched by reference rather than by key.
    */
   private DynamicObject initTargetObj = null;

   public void initialize(MainEntityType entityType, String operationKey, DynamicObject[] dataEntites) {
      super.initialize(entityType, operationKey, dataEntites);
      // Everything below needs a status property that the entity type actually carries; the first
      // entity's type stands for all of them.
      if (this.statusProperty != null && dataEntites != null && dataEntites.length > 0 && dataEntites[0].getDataEntityType().getProperties().containsKey(this.statusProperty.getName())) {
         // The snapshot is taken only for a form view call on exactly one entity, because the
         // rollback tracks a single object.
         boolean isFormViewOp = Boolean.parseBoolean(this.getOption().getVariableValue("bos_fromFormViewOp", "false"));
         if (isFormViewOp && dataEntites.length == 1) {
            DynamicObject obj = dataEntites[0];
            this.initOriginalStatusValue = (String)obj.get(this.statusFieldKey);
            this.initOriginalDirtyFlags = new boolean[3];
            DynamicProperty statusProp = this.statusProperty.findTrueProperty(obj);
            if (statusProp != null) {
               // Calls the superclass directly so the flag comes from the object itself rather
               // than from this class's override.
               this.initOriginalDirtyFlags[0] = super.getOldStatusDirtyFlag(obj, statusProp);
            }

            this.initTargetObj = obj;
         }

         // Maps primary key to in-memory entity. Null objects, empty keys and keys the comparator
         // reports as null are left out and so are not refreshed.
         Map<Object, DynamicObject> pkMapping = new HashMap(16);
         for(DynamicObject obj : dataEntites) {
            if (!ObjectUtils.isEmpty(obj) && !ObjectUtils.isEmpty(obj.getPkValue())) {
               ISimpleProperty primaryKey = obj.getDataEntityType().getPrimaryKey();
               if (primaryKey instanceof PKFieldProp) {
                  boolean isNull = ((PKFieldProp)primaryKey).getValueComparator().compareValue(obj.getPkValue());
                  if (!isNull) {
                     pkMapping.put(obj.getPkValue(), obj);
                  }
               }
            }
         }

         // The key property name comes from the first entity and is used both in the filter and in
         // the selected fields.
         String pkPropName = dataEntites[0].getDataEntityType().getPrimaryKey().getName();
         if (pkMapping.size() > 0) {
            // One query loads only the key, the status and, when present, enable for all collected
            // keys.
            QFilter[] filters = new QFilter[]{new QFilter(pkPropName, "in", pkMapping.keySet().toArray())};
            StringBuilder selectProperties = new StringBuilder().append(pkPropName).append(",").append(this.statusProperty.getName());
            DynamicProperty enableStatus = this.billEntityType.getProperty("enable");
            boolean enableExsits = false;
            if (enableStatus != null && dataEntites[0].getDataEntityType().getProperties().containsKey("enable")) {
               selectProperties.append(",").append("enable");
               enableExsits = true;
            }

            DynamicObject[] fromDb = BusinessDataServiceHelper.load(this.billEntityType.getName(), selectProperties.toString(), filters);
            for(DynamicObject dbData : fromDb) {
               // Overwrites the in-memory status with the stored one on the entity whose key
               // matches the loaded row; entities with no stored row keep their in-memory value.
               this.statusProperty.setValue(pkMapping.get(dbData.getPkValue()), this.statusProperty.getValue(dbData));
               if (enableExsits) {
                  enableStatus.setValue(pkMapping.get(dbData.getPkValue()), enableStatus.getValue(dbData));
               }
            }
         }

         // Rollback is armed only when a non-null snapshot value was taken; otherwise the target
         // reference is dropped so both overrides fall back to the superclass.
         if (this.initOriginalStatusValue != null) {
            this.needActiveRollback = true;
         } else {
            this.initTargetObj = null;
         }
      }

      // Basedata types, including subclasses, also get an UpdateRefStatusPlugin set up with this
      // operation's metadata and options.
      if (entityType instanceof BasedataEntityType) {
         UpdateRefStatusPlugin updateRefStatusPlugin = new UpdateRefStatusPlugin();
         updateRefStatusPlugin.setContext(entityType, this.operateMetaMap, this.getOption());
         this.getPlugInProxy().registerPlugIn(updateRefStatusPlugin);
      }

   }

   protected void preparePropertys(Object[] ids, List<String> fieldKeys) {
      super.preparePropertys(ids, fieldKeys);
   }

   protected void addDefaultValidator(List<AbstractValidator> validators) {
      super.addDefaultValidator(validators);
      // A missing parameter map or a non-Boolean flag skips the version validator.
      Object params = this.operateMetaMap.get("parameter");
      if (params instanceof Map) {
         Object checkVersion = ((Map)params).get("checkFormDataVersion");
         if (checkVersion instanceof Boolean && (Boolean)checkVersion) {
            String operateType = (String)this.operateMetaMap.get("type");
            DataVersionChangeValidator changedValidator = new DataVersionChangeValidator();
            changedValidator.setEntityKey(this.billEntityType.getName());
            changedValidator.setOperateKey(this.operationKey);
            changedValidator.setOperationName(this.getOpName());
            changedValidator.setOperateType(operateType);
            validators.add(changedValidator);
            this.validator = changedValidator;
         }
      }

   }

   protected void updateBillStatus(DynamicObject[] dataEntities) {
      super.updateBillStatus(dataEntities);
      // Once the status has been written, the snapshot must no longer be returned or restored, so
      // rollback is disarmed here.
      this.needActiveRollback = false;
      this.initTargetObj = null;
   }

   protected String getOldStatusValue(DynamicObject obj) {
      // Example: with snapshot value S for object o, this returns S for o while rollback is armed;
      // any other object, or o after updateBillStatus, gets the superclass value.
      return this.needActiveRollback && this.initOriginalStatusValue != null && obj == this.initTargetObj ? this.initOriginalStatusValue : super.getOldStatusValue(obj);
   }

   protected boolean getOldStatusDirtyFlag(DynamicObject obj, DynamicProperty statusProp) {
      // This does not check needActiveRollback, but initTargetObj is null after updateBillStatus,
      // so the superclass value is used from then on.
      return this.initOriginalDirtyFlags != null && obj == this.initTargetObj ? this.initOriginalDirtyFlags[0] : super.getOldStatusDirtyFlag(obj, statusProp);
   }

   protected void afterUpdateBillStatus(DynamicObject[] objs) {
      super.afterUpdateBillStatus(objs);
   }

   protected void callOperationTransaction(DynamicObject[] objs) throws Exception {
      // Attachments are persisted before the superclass transaction starts.
      this.persistAttachments(objs);
      super.callOperationTransaction(objs);
   }

   protected void executeOperate(DynamicObject[] objs) {
      // Sets the option variable operateKey to audit before the superclass runs, whatever key this
      // operation was created with.
      this.getOption().setVariableValue("operateKey", "audit");
      super.executeOperate(objs);
   }

   protected DynamicObject[] callOperation(DynamicObject[] objs) {
      return super.callOperation(objs);
   }

   protected void release() {
      super.release();
      // Still armed here means updateBillStatus was never reached in this run.
      if (this.needActiveRollback && this.initTargetObj != null) {
         OperationResult opResult = this.getOperationResult();
         Object pk = this.initTargetObj.getPkValue();
         // Success requires the result, the key and the success id list to be present and the key
         // to be listed; any missing part counts as failure and triggers the restore.
         boolean isSuccess = opResult != null && pk != null && opResult.getSuccessPkIds() != null && opResult.getSuccessPkIds().contains(pk);
         if (!isSuccess) {
            this.rollbackInitStatusChange(this.initTargetObj);
         }

         // Disarmed so that a second release cannot restore again.
         this.needActiveRollback = false;
         this.initTargetObj = null;
      }

      if (this.validator != null) {
         this.validator.release();
      }

   }

   private void rollbackInitStatusChange(DynamicObject obj) {
      if (this.statusProperty != null && obj != null) {
         // Nothing is restored when the entity type has no property under statusFieldKey.
         if (obj.getDataEntityType().getProperties().get(this.statusFieldKey) == null) {
            return;
         }

         this.statusProperty.setValue(obj, this.initOriginalStatusValue);
         // If the field was clean before the operation, its last-dirty bit, dirty state and
         // business-changed bit at the property's ordinal are cleared, so the restored value does
         // not register as an edit.
         if (!this.initOriginalDirtyFlags[0]) {
            DynamicProperty prop = this.statusProperty.findTrueProperty(obj);
            if (prop instanceof ISimpleProperty) {
               int bitIndex = prop.getOrdinal();
               obj.getLastDirty().clear(bitIndex);
               obj.getDataEntityState().setDirty((ISimpleProperty)prop, false);
               obj.getDataEntityState().setBizChanged(bitIndex, false);
            }
         }

      }
   }

   protected void rollback(DynamicObject[] objs, Exception ex) {
      super.rollback(objs, ex);
   }
}
