/*
 * Submits bills and base data by moving their status field through StatusConvertOperateService,
 * with extra steps around that conversion. For bills, initialize reloads each entity's persisted
 * status from the database so the conversion starts from stored values. For a single entity coming
 * from a form view, it first remembers that entity's in-memory status and dirty flag, and release
 * restores them if the entity's key is not among the successful ones. It also registers plugins
 * based on entity type and option switches, can add a data-version validator, can run a configured
 * save as the sub-operation, and assigns primary keys before the transaction.
 */
package kd.bos.service.operation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DBRoute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.sequence.SequenceReader;
import kd.bos.service.operation.plugin.MasterIdSetValuePlugin;
import kd.bos.service.operation.plugin.MulilangTextSetValuePlugin;
import kd.bos.service.operation.plugin.UpdateEntrySummaryPlugin;
import kd.bos.service.operation.validate.DataVersionChangeValidator;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class Submit extends StatusConvertOperateService {
  private static Log log = LogFactory.getLog(Submit.class);
  /**
   * Set only by addDefaultValidator when the operation parameter turns on checkFormDataVersion,
   * and stays null otherwise; release reads its checked data and then releases it.
   */
  private DataVersionChangeValidator validator;
  
  @Override
  public void initialize(MainEntityType entityType, String operationKey, DynamicObject[] dataEntites) {
    // The status snapshot and the reload apply to bills only; base data goes straight to plugin
    // registration below.
    if (entityType instanceof BillEntityType) {
      super.initialize(entityType, operationKey, dataEntites);
      
      if (this.statusProperty != null && dataEntites != null && dataEntites.length > 0) {
        // The first entity stands for the whole array: if its type lacks the status property, no
        // entity is reloaded or snapshotted.
        if (dataEntites[0].getDataEntityType().getProperties().containsKey(this.statusProperty.getName())) {
          boolean isFormViewOp = Boolean.parseBoolean(this.getOption().getVariableValue("bos_fromFormViewOp", "false"));
          // A snapshot is taken only for exactly one entity with option bos_fromFormViewOp set to
          // "true". With several entities or other callers, nothing is remembered and release
          // never rolls back.
          if (isFormViewOp && dataEntites.length == 1) {
        	  DynamicObject obj = dataEntites[0];
              initOriginalStatusValue = (String) obj.get(this.statusFieldKey);
              // Only index 0 is written or read in this class.
              initOriginalDirtyFlags = new boolean[3];
              DynamicProperty statusProp = this.statusProperty.findTrueProperty(obj);
              if (statusProp != null) {
            	  // The parent implementation is called directly so the stored flag is the
            	  // parent's reading, not this class's override, which answers from the snapshot
            	  // for initTargetObj.
            	  initOriginalDirtyFlags[0] = super.getOldStatusDirtyFlag(obj, statusProp);
              }
              initTargetObj = obj;
          }

          // 从数据库重载状态值
          Map<Object, DynamicObject> pkMapping=new HashMap<Object, DynamicObject>(dataEntites.length);
          for(DynamicObject obj : dataEntites){
            // Entities with no key, with a key property that is not a PKFieldProp, or whose key
            // the comparator reports as empty are skipped and keep their in-memory status. If two
            // entities share a key, only the later one stays in the map.
            if(ObjectUtils.isEmpty(obj) || ObjectUtils.isEmpty(obj.getPkValue())){
              continue;
            }
            ISimpleProperty primaryKey=obj.getDataEntityType().getPrimaryKey();
            if(!(primaryKey instanceof PKFieldProp)){
              continue;
            }
            boolean isNull= ((PKFieldProp) primaryKey).getValueComparator().compareValue(obj.getPkValue());
            if(isNull){
              continue;
            }
            pkMapping.put(obj.getPkValue(),obj);
          }
          String pkPropName = dataEntites[0].getDataEntityType().getPrimaryKey().getName();
          if(pkMapping.size()>0){
            QFilter[] filters=new QFilter[]{new QFilter(pkPropName, "in", pkMapping.keySet().toArray())};
            // A single query loads only the key and status columns for all collected keys. Each
            // loaded status overwrites the in-memory status of the entity with that key. For
            // example, a form-view entity holding "B" whose stored status is "A" now holds "A",
            // while initOriginalStatusValue still keeps "B".
            DynamicObject[] fromDb = BusinessDataServiceHelper.load(billEntityType.getName(), pkPropName + ',' + this.statusProperty.getName(), filters);
            for(DynamicObject dbData: fromDb){
              this.statusProperty.setValue(pkMapping.get(dbData.getPkValue()), this.statusProperty.getValue(dbData));
            }
          }
          // Rollback is armed only when a snapshot value exists. A null in-memory status clears
          // initTargetObj, so release leaves that entity alone.
          if (initOriginalStatusValue != null) {
        	  needActiveRollback = true;
          } else {
        	  initTargetObj = null;
          }
        }
      }
    }
    
    // Base data always gets MasterIdSetValuePlugin, whatever the options say.
    if (entityType instanceof BasedataEntityType) {
      MasterIdSetValuePlugin plugin = new MasterIdSetValuePlugin();
      plugin.setContext(entityType, this.operateMetaMap, this.getOption());
      getPlugInProxy().registerPlugIn(plugin);
    }
    //注册处理多语言文本属性字段的插件
    RefObject<String> opValue = new RefObject();
    this.getOption().tryGetVariableValue("mulilangtext.emptyfill.enable", opValue);
    // Only the text "true", in any case, enables the plugin; parseBoolean returns false for null
    // or any other text.
    if (Boolean.parseBoolean(opValue.getValue())) {
      MulilangTextSetValuePlugin plugin = new MulilangTextSetValuePlugin();
      plugin.setContext(entityType, this.operateMetaMap, this.getOption());
      getPlugInProxy().registerPlugIn(plugin);
    }

    boolean updateEntrySummaryEnable = Boolean.parseBoolean(this.getOption().getVariableValue("updateEntrySummaryEnable", String.valueOf(false)));
    // The summary-refresh plugin is opt-in through updateEntrySummaryEnable, which defaults to
    // "false", and is registered for bills only.
    if ((entityType instanceof BillEntityType) && updateEntrySummaryEnable) {
      // 根据配置需启用整单合计字段刷新插件
      UpdateEntrySummaryPlugin updateSummaryPlugin = new UpdateEntrySummaryPlugin();
      updateSummaryPlugin.setContext(entityType, this.operateMetaMap, this.getOption());
      getPlugInProxy().registerPlugIn(updateSummaryPlugin);
    }
  }
  
  @Override
  protected void preparePropertys(Object[] ids, List<String> fieldKeys) {
    super.preparePropertys(ids, fieldKeys);
  }
  
  @Override
  protected void addDefaultValidator(List<AbstractValidator> validators) {
    super.addDefaultValidator(validators);
    
    Object params = this.operateMetaMap.get("parameter");
    if (params instanceof Map) {
      Object checkVersion = ((Map<?, ?>) params).get("checkFormDataVersion");
      // The flag must be a Boolean true inside the parameter map. A string "true", a missing key
      // or a non-map parameter adds no validator.
      if (checkVersion instanceof Boolean && ((Boolean) checkVersion).booleanValue()) {
        String operateType = (String) this.operateMetaMap.get("type");
        DataVersionChangeValidator changedValidator = new DataVersionChangeValidator();
        changedValidator.setEntityKey(this.billEntityType.getName());
        changedValidator.setOperateKey(this.operationKey);
        changedValidator.setOperationName(getOpName());
        changedValidator.setOperateType(operateType);
        validators.add(changedValidator);
        validator = changedValidator;
      }
    }
  }
  
  @Override
  protected void beforeCallOperationTransaction(DynamicObject[] objs) {
    // Primary keys are assigned through a SequenceReader on the bill's database route, for the
    // entities and subEntityType, before the parent's pre-transaction step runs.
    DBRoute rt = new DBRoute(this.getBillEntityType().getDBRouteKey());
    SequenceReader seqReader = new SequenceReader(rt);
    seqReader.autoSetPrimaryKey(objs, subEntityType);
    super.beforeCallOperationTransaction(objs);
  }
  
  @Override
  protected void updateBillStatus(DynamicObject[] dataEntities) {
	super.updateBillStatus(dataEntities);
	// Once the parent has written the new status, the snapshot no longer applies. Clearing both
	// fields stops getOldStatusValue from returning it and stops release from rolling back.
	needActiveRollback = false;
	initTargetObj = null;
  }
  
  /**
   * Snapshot state for the single form-view entity. It is filled in initialize, read by the two
   * getOldStatus overrides and release, and cleared by updateBillStatus and release.
   */
  private boolean needActiveRollback = false; 
  private String initOriginalStatusValue = null;
  private boolean[] initOriginalDirtyFlags = null;
  private DynamicObject initTargetObj = null;
  
  @Override
  protected String getOldStatusValue(DynamicObject obj) {
	// This is an identity comparison: only the exact instance captured in initialize gets its
	// pre-reload status. Every other entity, and this one after updateBillStatus, uses the
	// parent's value.
	if (needActiveRollback && initOriginalStatusValue != null && obj == initTargetObj) {
	  return initOriginalStatusValue;
	}
	return super.getOldStatusValue(obj);
  }
  
  @Override
  protected boolean getOldStatusDirtyFlag(DynamicObject obj, DynamicProperty statusProp) {
	// needActiveRollback is not checked here, so the snapshot flag keeps being returned for the
	// target until initTargetObj is cleared.
	if (initOriginalDirtyFlags != null && obj == initTargetObj) {
	  return initOriginalDirtyFlags[0];
	}
	return super.getOldStatusDirtyFlag(obj, statusProp);
  }
  
  @Override
  protected void afterUpdateBillStatus(DynamicObject[] objs) {
    super.afterUpdateBillStatus(objs);
  }
  
  @Override
  protected void executeOperate(DynamicObject[] objs) {
    super.executeOperate(objs);
  }
  
  @Override
  protected DynamicObject[] callOperation(DynamicObject[] objs) {
    return super.callOperation(objs);
  }

  @Override
  protected OperationResult getSubOpResult(Map<String, Object> operateMetaMap, DynamicObject[] dataEntities) {

    if(this.getOption() == null){
      return null ;
    }
    OperateOption option = this.getOption();
    // With bos_opensubmitwithsave set to "true", the sub-operation is a save invoked locally.
    // Otherwise the parent decides the sub-operation.
    Boolean isOpenServiceSaveBeforeSubmit = Boolean.parseBoolean(option.getVariableValue("bos_opensubmitwithsave", "false"));
    if(isOpenServiceSaveBeforeSubmit){
      OperationResult saveOpResult = null;
      Map<String, Object> parameter = (Map<String, Object>) operateMetaMap.get("parameter");
      // Each missing piece of configuration returns null, so submit proceeds without a prior save.
      // This covers a missing parameter or saveOp, an empty setting, or an entity with no save
      // operations.
      if(parameter == null || parameter.get("saveOp") == null ){
        return null ;
      }
      Map<String, Object> saveOpSetting = (Map<String, Object>)parameter.get("saveOp");
      if(CollectionUtils.isEmpty(saveOpSetting)){
        return null ;
      }
      String opKey = saveOpSetting.get("key").toString();
      List<String> saveOps = makeSaveOps(); //检测配置的操作是否是当前实体的保存操作
      if(saveOps == null || saveOps.isEmpty()){
        return null ;
      }
      if(!saveOps.contains(opKey)){
        // Example: if the configured key "audit" is not in ["save","save2"], "save" is used
        // instead.
        opKey = saveOps.get(0); //如果配置的不是保存操作，则取默认的保存操作
      }
      // When isSave is present, the save runs only if it is true. When isSave is absent, the save
      // runs whenever the key is not blank.
      if(saveOpSetting.get("isSave") != null){
        Boolean isSave = (Boolean)saveOpSetting.get("isSave");
        if((true == isSave) && !StringUtils.isBlank(opKey)){
          OperationServiceImpl operationService = new OperationServiceImpl();
          saveOpResult = operationService.localInvokeOperation(opKey, dataEntities, this.getOption());
        }
      }else{
        if(!StringUtils.isBlank(opKey)){
          OperationServiceImpl operationService = new OperationServiceImpl();
          saveOpResult = operationService.localInvokeOperation(opKey, dataEntities, this.getOption());
        }
      }
      return saveOpResult;
    }else{
      return super.getSubOpResult(operateMetaMap,dataEntities);
    }
  }

  /**
   * Collects the keys of every operation of type "save" declared for the bill entity, in metadata
   * order. Returns null without a bill entity type and an empty list when there are none.
   */
  private List<String> makeSaveOps(){
    if(this.getBillEntityType() == null){
      return null ;
    }
    List<Map<String, Object>> operates = EntityMetadataCache.getDataEntityOperate(this.getBillEntityType().getName());
    List<String> saveOps = new ArrayList<>();
    for (Map<String, Object> operate : operates) {
      Object opType = operate.get("type");
      if("save".equals(opType)){
        saveOps.add((String) operate.get("key"));
      }
    }
    return saveOps;
  }

  
  @Override
  protected void callOperationTransaction(DynamicObject[] objs) throws Exception {
    // Attachments are persisted before the parent's transaction begins.
    persistAttachments(objs);
    super.callOperationTransaction(objs);
  }
  
  @Override
  protected void release() {
    // The parent release runs first, so the operation result is final before success is checked.
    super.release();
    if(needActiveRollback && initTargetObj != null){
      // 操作未成功时，回滚初始化时对状态字段的修改
      OperationResult opResult= getOperationResult();
      Object pk=initTargetObj.getPkValue();
      // Success means the target's key is in the result's success keys. A missing result, key or
      // key list counts as failure. For example, with success keys [1001,1002] and a target key of
      // 1003, the status change is rolled back.
      boolean isSuccess = opResult != null && pk !=null && opResult.getSuccessPkIds() != null &&  opResult.getSuccessPkIds().contains(pk);
      if(!isSuccess){
        rollbackInitStatusChange(initTargetObj);
      }
      needActiveRollback = false;
      initTargetObj = null;
    }
    if(validator != null){
      if(!validator.getCheckedDatas().isEmpty()){
        // The result is marked only when the validator actually checked some data; the validator
        // is released either way.
        getOperationResult().getCustomData().put("dataChangValidator.completed", "true");
      }
      validator.release();
    }
  }

  /**
   * Restores the snapshot status onto the entity. If the field was not dirty before, it also
   * clears that property's last-dirty bit, dirty state and biz-changed flag, so the entity looks
   * as it did before the reload. Returns early without a status property, an entity, or the status
   * field on its type.
   */
  private void rollbackInitStatusChange(DynamicObject obj){
    if (statusProperty == null || obj == null) {
      return;
    }
    if(obj.getDataEntityType().getProperties().get(statusFieldKey) == null){
      return ;
    }
    statusProperty.setValue(obj, initOriginalStatusValue);
    if(!initOriginalDirtyFlags[0]){
      DynamicProperty prop = statusProperty.findTrueProperty(obj);
      // 原状态字段未被标记为脏时，清除其脏标记
      if (prop instanceof ISimpleProperty) {
        int bitIndex=prop.getOrdinal();
        obj.getLastDirty().clear(bitIndex);
        obj.getDataEntityState().setDirty((ISimpleProperty) prop,false);
        obj.getDataEntityState().setBizChanged(bitIndex,false);
      }
    }
  }

  @Override
  protected void rollback(DynamicObject[] objs, Exception ex) {
    super.rollback(objs, ex);
  }

  @Override
  protected void updateBillSysField(DynamicObject[] objs) {
      super.updateBillSysField(objs);
      updateModifier(objs); //更新修改人
  }

}
