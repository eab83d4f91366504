/*
 * Runs one named operation over a batch of entity records as a fixed pipeline; concrete subclasses
 * supply only executeOperate, which writes the rows. A caller sets the option, calls initialize,
 * and then calls either excute(ids) or excute(dataEntities). excute(ids) takes data-mutex locks,
 * loads the rows with only the needed fields and hands them to excute(dataEntities), and both
 * paths end in doExcete. doExcete validates, fires plugin and business-rule events, runs
 * callOperation inside a transaction, then fires after-events and operation tasks, while finally
 * blocks release the locks. The result, the success list, and the lazily built validation service,
 * log flags and dirty manager are held on the instance and later feed the operation log and the
 * audit log.
 */
package kd.bos.service.operation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IModifyTimeProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.cache.PromptUtils;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.archive.ArchiveRoute;
import kd.bos.db.archive.UnmodifiableArchiveDataException;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ca.ISignOperateService;
import kd.bos.entity.dynplugin.EntityDynamicProxyPluginFactory;
import kd.bos.entity.dynplugin.KingScriptEntityDynamicProxyPlugin;
import kd.bos.entity.dynplugin.KingScriptEntityDynamicProxyPluginFactory;
import kd.bos.entity.formula.CalcExprParser;
import kd.bos.entity.function.FunctionManage;
import kd.bos.entity.operate.IEntityOperateService;
import kd.bos.entity.operate.IOperationTask;
import kd.bos.entity.operate.KDOpAsynExecutorException;
import kd.bos.entity.operate.OperateLog;
import kd.bos.entity.operate.OperateProgress;
import kd.bos.entity.operate.OperationContext;
import kd.bos.entity.operate.OperationException;
import kd.bos.entity.operate.bizrule.AbstractOpBizRuleAction;
import kd.bos.entity.operate.bizrule.OpBizRuleTypeLoader;
import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.entity.operate.interaction.KDAfterExecuteOperationException;
import kd.bos.entity.operate.interaction.KDInteractionException;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.IAuditLogFieldExtPlugin;
import kd.bos.entity.plugin.IOperationServicePlugIn;
import kd.bos.entity.plugin.OperationServicePlugInProxy;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeforeSaveAuditLogArg;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.InitOperationArgs;
import kd.bos.entity.plugin.args.ReturnOperationArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;
import kd.bos.entity.plugin.args.ValidatePrefixArgs;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.ModifierProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.PermissionValidateContext;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.extplugin.PluginProxy;
import kd.bos.facade.FacadeResult;
import kd.bos.lang.Lang;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.EntityModifyInfo;
import kd.bos.log.api.IBizModifyDirtyManager;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.log.api.dto.InitBizModifyDirtyManagerParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.devportal.AppReader;
import kd.bos.mservice.svc.attach.IAttachmentFieldModelProxy;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.bos.param.ParameterReader;
import kd.bos.param.service.IParameterHelperService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.ServiceSvcFactory;
import kd.bos.service.attachment.IAttachmentOperateService;
import kd.bos.service.image.IImageOperateService;
import kd.bos.service.operation.validate.BillExistsValidator;
import kd.bos.service.operation.validate.DataMutexResult;
import kd.bos.service.operation.validate.FunctionPermValidator;
import kd.bos.service.operation.validate.MutexValidator;
import kd.bos.service.operation.validate.SpecialDataPermValidator;
import kd.bos.service.operation.validate.ValidationService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.log.AduitLogServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.smc.ManageServiceHelper;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.utils.DbTypeConverter;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public abstract class EntityOperateService implements IEntityOperateService {
	
	/**
	 * Resource project name passed to every ResManager.loadKDString and MultiLangEnumBridge call,
	 * so all localized messages of this class resolve from the same bundle.
	 */
	private static final String BOS_MSERVICE_OPERATION = "bos-mservice-operation";
	private static final String EXCUTE_IDS = "excute(ids)";
	/**
	 * Span type for every trace span opened by the pipeline; operation tasks use SPAN_TYPE_MSTASK
	 * instead, so their spans can be told apart.
	 */
	private static final String SPAN_TYPE_NAME = "opservice";
	private static final String SPAN_TYPE_MSTASK = "optask";
	private static final String VALIDATE = "validate()";

	/**
	 * Key of the validation rule list in operateMetaMap, read by preparePropertys, tryValidate,
	 * getValidationService and initValidateContext.
	 */
	private static final String VALIDATIONS = "validations";

	public OperationContext getOperationContext() {
		return operationContext;
	}

	/**
	 * Created on first use by getBizModifyDirtyManager and reset by initialize; doExcete
	 * initialises it with the rows to be written, and writeLog and writeAuditLog later ask it
	 * which monitored fields changed for each primary key.
	 */
	private IBizModifyDirtyManager bizModifyDirtyManager = null;

	/**
	 * Cache for wirteDetailLog; null means the system parameter has not been read yet, so it is
	 * read at most once per instance.
	 */
	private Boolean writeDetailLog = null;

	/**
	 * Resolves the display name from the "name" map in the operation metadata, keyed by the
	 * current language string, then tries "zh_CN", then falls back to operationKey. Example: with
	 * the map {zh_CN: X} and a different current language, the first lookup is blank, so X is
	 * returned; if the map lacks zh_CN as well, operationKey is returned.
	 */
	public String getOpName() {
		String operationName = operationKey;
		if (operateMetaMap != null && operateMetaMap.containsKey("name")) {
			Map<String, Object> opName = (Map<String, Object>) operateMetaMap.get("name");
			operationName = (String) opName.get(Lang.get().toString());
			if (StringUtils.isBlank(operationName)) {
				// 本地化失败，取中文
				Object zh_cn = opName.get("zh_CN");
				if (zh_cn != null) {
					operationName = (String) zh_cn;
				}
				else
					operationName = operationKey;// operation's not set or is blank
			}
		}
		return operationName;
	}

	/**
	 * Unlike getOpName, this always prefers the zh_CN entry whatever the current language is, and
	 * falls back to operationKey; buildOpLogInfo passes it as the operation name stored with each
	 * log row.
	 */
	private String getLogOpName() {
		String operationName = operationKey;
		if (operateMetaMap != null && operateMetaMap.containsKey("name")) {
			Map<String, Object> opName = (Map<String, Object>) operateMetaMap.get("name");
			if (opName != null) {
				Object zh_cn = opName.get("zh_CN");
				if (StringUtils.isNotBlank(zh_cn)) {
					operationName = String.valueOf(zh_cn);
				}
			}
		}
		return operationName;
	}

	private static Log log = LogFactory.getLog(EntityOperateService.class);

	@Override
	public OperateOption getOption() {
		return option;
	}

	public void setOption(OperateOption option) {
		this.option = option;
	}

	@Override
	public OperationServicePlugInProxy getPlugInProxy(){
		return plugInProxy;
	}

	/**
	 * Key of the operation being run; it is combined with the entity name to look up metadata,
	 * name transactions, and tag locks and log rows.
	 */
	protected String operationKey;
	private DynamicObject[] dataEntities;
	/**
	 * True when initialize received null entities, meaning the rows will be loaded by excute(ids);
	 * in that case addDefaultValidator leaves out BillExistsValidator.
	 */
	private boolean invokeByIds = false;
	/**
	 * Rebuilt on every setDataEntities call; validation contexts, addValidExtendedDataRows and
	 * writeErrorInfoForOperationLog look rows up in it by entity key and by data index.
	 */
	private ExtendedDataEntitySet extendDataEntitySet;
	/**
	 * Rows that callOperationTransaction managed to write; doExcete clears it at the start,
	 * AfterOperationArgs and operation tasks receive its contents, and writeLog iterates it.
	 */
	private List<DynamicObject> _successDataEntities = null;
	private OperationResult operationResult;
	protected int _entityListStartIndex = 0; // 从一个实体列表某个实体开始执行，作为批量操作优化的一环

	protected MainEntityType billEntityType;
	private OperationServicePlugInProxy plugInProxy;
	/**
	 * Entity type trimmed to the prepared field keys when rows are loaded by excute(ids); doExcete
	 * falls back to billEntityType when it is still null.
	 */
	protected MainEntityType subEntityType;
	/**
	 * Metadata of this operation for the entity, holding at least "type", "name", "plugins",
	 * "parameter", "logEnable" and the validations list; it is loaded in initialize and read
	 * throughout the run.
	 */
	protected Map<String, Object> operateMetaMap;
	/**
	 * Operation tasks created once in initialize; callOperationTask runs them in list order after
	 * the after-transaction events.
	 */
	private List<IOperationTask> operationTasks;

	/**
	 * Proxy for the operation business rules; it receives the same event arguments as plugInProxy,
	 * sometimes before and sometimes after it, as each fire call below shows.
	 */
	protected OpBizRuleServicePluginProxy opBizRuleService;
	protected OperateProgress operateProgress;

	private OperateLog operateLog;

	/**
	 * Extension hooks called at fixed points of the pipeline; doExcete stops early when
	 * beforeDoExecute or doExecute returns a successful result with code 6.
	 */
	protected MsOperationFacade facade = null;

	/**
	 * Shared by operateProgress and setProgressTip; excute switches its init flag off, and
	 * callOperationTransaction marks the start of the transaction on it.
	 */
	private OperateProgressProxy progressProxy;

	/**
	 * Taken when the instance is created, not when excute starts, so the cost that
	 * buildOpResultLog reports also covers initialize and the loading of rows.
	 */
	private long startTime = TimeServiceHelper.now().getTime();

	/**
	 * Built lazily from the bill parameter "opexecutelog", read only when that property exists on
	 * the parameter's type; entities listed by getIgnoreOperateLogFormIds always get logging
	 * switched off. The same OperateLog is shared with the operation context and both plugin
	 * proxies.
	 */
	@Override
	public OperateLog getOperateLog() {
		if (operateLog == null) {
			DynamicObject billParamObj = ParameterReader.getBillParameter(this.billEntityType.getName());
			boolean opExecuteLog = false;
			if (billParamObj != null && billParamObj.getDataEntityType().getProperties().containsKey(BILL_PARAM_OP_EXECUTE_LOG))
				opExecuteLog = billParamObj.getBoolean(BILL_PARAM_OP_EXECUTE_LOG);
			if (getIgnoreOperateLogFormIds().contains(this.billEntityType.getName()))
				opExecuteLog = false;
			operateLog = OperateLog.get(opExecuteLog);
		}
		return operateLog;
	}

	/**
	 * Builds a new set on every call; an entity listed here never gets the detailed execution log,
	 * whatever its bill parameter says.
	 */
	private Set<String> getIgnoreOperateLogFormIds() {
		// 不输出debug等日志的动态表单
		Set<String> set = new HashSet<String>();
		set.add("bos_user");
		return set;
	}

	private static final String BILL_PARAM_OP_EXECUTE_LOG = "opexecutelog";

	private OperationContext operationContext;

	private InitOperationArgs initOperationArgs;
	private OperateOption option;
	private FunctionManage funcLib;

	/**
	 * Replaces the rows and rebuilds the extended set from scratch, using the first row's type as
	 * the main type for all rows; a null or empty array leaves an empty extended set.
	 */
	protected void setDataEntities(DynamicObject[] dataEntities) {
		this.dataEntities = dataEntities;
		this.extendDataEntitySet = new ExtendedDataEntitySet();
		if (this.dataEntities != null && this.dataEntities.length > 0) {
			this.extendDataEntitySet.Parse(dataEntities, (MainEntityType) dataEntities[0].getDataEntityType());
		}
	}

	protected List<DynamicObject> getSuccessDataEntities() {
		return _successDataEntities;
	}

	protected void setSuccessDataEntities(List<DynamicObject> dataEntities) {
		this._successDataEntities = dataEntities;
	}

	public ExtendedDataEntitySet getExtendDataEntitySet() {
		return extendDataEntitySet;
	}

	public OperationResult getOperationResult() {
		return operationResult;
	}

	protected MainEntityType getBillEntityType() {
		return billEntityType;
	}

	private ValidationService validationService;

	/**
	 * Reads the option variable "strictvalidation" once and caches it; when it is true, validate()
	 * stops the whole batch on any error instead of letting rows without errors go on.
	 */
	protected Boolean getStrictValidation() {
		// 必录校验等是否需要强校验（值类型）
		if (strictValidation == null) {
			strictValidation = Boolean.valueOf(getOption().getVariableValue("strictvalidation", String.valueOf(false)));
		}
		return strictValidation;
	}

	private Boolean strictValidation;

	/**
	 * Order matters here: the option must already be set, because it goes into the progress proxy
	 * and the plugin proxy, and operationContext must exist before registerKingScriptDynamicPlugin
	 * reads its entity id and key. The plugins are then built and their initialize events fired
	 * before the operation tasks are loaded.
	 */
	@Override
	public void initialize(MainEntityType entityType, String operationKey, DynamicObject[] dataEntities) {
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "initialize")) {
			billEntityType = entityType;
			this.operationKey = operationKey;

			this.facade = new MsOperationFacade();

			progressProxy = new OperateProgressProxy(entityType.getName(), operationKey, this.option);
			operateProgress = new OperateProgressImpl(progressProxy);

			String bills = "null";
			if (dataEntities != null) {
				// The log text names only the first row's primary key and the batch size, e.g.
				// "1001[3 bills]" for three rows, or "null[0 bills]" for an empty array.
				bills = String.format("%s[%s bills]", dataEntities.length > 0 ? dataEntities[0].getPkValue() : null, dataEntities.length);
			}
			getOperateLog().important(String.format("EntityOperateService.initialize(%s, %s, %s)", entityType.getName(), operationKey, bills));

			getOperateLog().beginMothed("initialize()", null);
			getOperateLog().info(ResManager.loadKDString("初始化操作变量", "EntityOperateService_0", BOS_MSERVICE_OPERATION, new Object[0]));

			// A null array marks the run as id-based; excute(ids) later loads the rows and calls
			// setDataEntities again.
			setDataEntities(dataEntities);
			if (dataEntities == null) {
				invokeByIds = true;
			}

			else {
				invokeByIds = false;
				if (dataEntities.length > 0) {
					getOperateLog().Info(dataEntities[0]);
				}
			}

			// This must succeed, because operateMetaMap is read without null checks afterwards,
			// for example for "plugins" in this method.
			operateMetaMap = EntityMetadataCache.getDataEntityOperate(entityType.getName(), operationKey);
			if(span.isRealtime()){
				span.addLocaleTag("operateMeta", operateMetaMap);
			}			
			// Created after operateMetaMap because createOperationResult reads the logEnable flag
			// from it to preset cancelWriteLog.
			operationResult = createOperationResult();
			if (dataEntities != null)
				operationResult.setBillCount(dataEntities.length);

			operationContext = new OperationContext();
			operationContext.setOperationKey(operationKey);
			operationContext.setEntityTypeId(entityType.getName());
			operationContext.setDataEntities(dataEntities);
			operationContext.setOperateLog(getOperateLog());

			this._successDataEntities = new ArrayList<>();

			// The configured plugin list is copied and a dynamic proxy plugin is appended, so it
			// always runs after the configured plugins.
			List<Map<String, Object>> plugins = getPlugins((List<Map<String, Object>>) operateMetaMap.get("plugins"));
			registerKingScriptDynamicPlugin(plugins);
			plugInProxy = new OperationServicePlugInProxy(plugins);
			plugInProxy.setContext(billEntityType, operateMetaMap, option);
			plugInProxy.setProgress(operateProgress);
			plugInProxy.setOperateLog(getOperateLog());
			if (getOperateLog().isWriteLog())
				getPlugInProxy().printPluginList();

			// Business rule actions are created from the same metadata and option and share the
			// progress and log with the plugins.
			opBizRuleService = new OpBizRuleServicePluginProxy(new ArrayList<IOperationServicePlugIn>());
			opBizRuleService.setProgress(operateProgress);
			opBizRuleService.setOperateLog(getOperateLog());
			opBizRuleService.createOpBizRuleAction(billEntityType, operateMetaMap, option);

			getOperateLog().beginMothed("fireInitialize()", null);
			initOperationArgs = new InitOperationArgs();
			// Both proxies receive the same InitOperationArgs instance, plugins first, so business
			// rules see any changes plugins made to it.
			plugInProxy.fireInitialize(initOperationArgs);
			opBizRuleService.fireInitialize(initOperationArgs);
			getOperateLog().endMothed("fireInitialize()", null);

			// 业务类型规则
			operationTasks = getOperationTask();

			// Cleared so that a reused instance builds a new dirty manager instead of keeping one
			// tied to an earlier run.
			this.bizModifyDirtyManager = null;

			this.facade.afterInitialize(this, entityType, operateMetaMap, this.getOption());

			getOperateLog().endMothed("initialize()", null);
		}
	}

	/**
	 * Never returns null: a missing plugin list gives a list holding only the appended proxy
	 * plugin.
	 */
	private List<Map<String, Object>> getPlugins(List<Map<String, Object>> plugins) {
		List<Map<String, Object>> pluginList = new ArrayList<>(10);
		if (plugins != null) {
			pluginList.addAll(plugins);
		}
		Map<String, Object> proxyPlugin = EntityDynamicProxyPluginFactory.getProxyPlugin("4");
		pluginList.add(proxyPlugin);
		return pluginList;
	}

	/**
	 * Builds a script proxy plugin from the final plugin list plus the entity id and operation key
	 * of operationContext and registers it.
	 */
	private void registerKingScriptDynamicPlugin(List<Map<String, Object>> plugins) {
		KingScriptEntityDynamicProxyPlugin proxyPlugin = KingScriptEntityDynamicProxyPluginFactory.create(KingScriptEntityDynamicProxyPluginFactory.PluginObject.createOperatePluginProxy(plugins, operationContext.getEntityTypeId(), operationContext.getOperationKey()));
		proxyPlugin.register();
	}

	private Map<String, Object> makeSaveOp(String entityId) {
		List<Map<String, Object>> operates = EntityMetadataCache.getDataEntityOperate(entityId);
		List<String> saveOp = new ArrayList<>();
		for (Map<String, Object> operate : operates) {
			Object opType = operate.get("type");
			if ("save".equals(opType)) {
				saveOp.add((String) operate.get("key"));
			}
		}
		if (saveOp.size() == 1) {
			String opKey = saveOp.get(0);
			if (StringUtils.isNotBlank(opKey)) {
				return EntityMetadataCache.getDataEntityOperate(entityId, opKey);
			}
		}
		return null;
	}

	/**
	 * Default hook returns null, which tells excute there is no sub-operation; an override
	 * returning a result makes excute keep only the rows in its success ids.
	 */
	protected OperationResult getSubOpResult(Map<String, Object> operateMetaMap, String entityNumber, Object[] ids) {
		return null;
	}

	/**
	 * Overload used by excute(dataEntities); see the id-based overload for how a non-null result
	 * is used.
	 */
	protected OperationResult getSubOpResult(Map<String, Object> operateMetaMap, DynamicObject[] dataEntities) {
		return null;
	}

	/**
	 * Main entry for rows already in memory and the target that excute(ids) forwards to. It
	 * filters the rows through the sub-operation, runs doExcete, writes the log, and in finally
	 * releases locks, fires ReturnOperation and finishes the log, so plugins see the return event
	 * even when the run throws.
	 */
	public OperationResult excute(DynamicObject[] dataEntities) throws Exception {
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "excute(dataEntities)", EntityTraceHint.getHintLinkAPM())) {
			span.addTag("dataCount", String.valueOf(dataEntities != null ? dataEntities.length : 0));
			span.addTag("entityNumber", billEntityType != null ? billEntityType.getName() : "");
			span.addTag("opKey", operationKey != null?operationKey : "");
			getOperateLog().beginMothed("execute(dataEntities)", null);
			boolean subOpNotNull = false;
			OperationResult subOpResult = null;
			this.dataEntities = dataEntities;

			RefObject<String> result = new RefObject<String>();
			// tryGetVariableValue reports whether the variable is present; excute(ids) sets it
			// before forwarding, so rows loaded by id skip the sub-operation step.
			boolean isExcuteByIds = getOption().tryGetVariableValue("isExcuteByIds", result);

			if (!isExcuteByIds){
				subOpResult = getSubOpResult(operateMetaMap, dataEntities);
				subOpNotNull = subOpResult != null;
				if (subOpNotNull) {
					List<Object> successPkIds = subOpResult.getSuccessPkIds();
					// When the sub-operation succeeded for no row, its result is returned as it is
					// and the pipeline never runs.
					if (CollectionUtils.isEmpty(successPkIds)) {
						return subOpResult;
					}
					// Keeps, in input order, only the rows whose primary key appears in the
					// sub-operation's success ids; e.g. rows 1,2,3 with success ids [1,3] become
					// rows 1 and 3. Both the field and the local variable are replaced so later
					// steps see the filtered array.
					DynamicObject[] successDataEntities = new DynamicObject[successPkIds.size()];
					int i = 0;
					for (DynamicObject dataEntity : dataEntities) {
						Object pkValue = dataEntity.getPkValue();
						if (successPkIds.contains(pkValue)) {
							successDataEntities[i] = dataEntity;
							i++;
						}
					}
					setDataEntities(successDataEntities);
					dataEntities = successDataEntities;
				}
			}

			// Also forces the validation service to be built at this point, because
			// setSplitPageFlag calls getValidationService.
			setSplitPageFlag(dataEntities);

			// Progress reported from here on belongs to the run itself rather than to
			// initialisation.
			progressProxy.setInit(false);
			try {
				// With a "routeKey" option the whole run happens inside an archive route that
				// closes when doExecuteByRoute returns.
				if (getOption().containsVariable("routeKey")) {
					doExecuteByRoute();
				}
				else {
					doExcete();
				}
				// Runs only when doExcete did not throw; writeLog marks the result as logged, so a
				// call already made from validate(list) is not repeated.
				writeLogWithoutError(operationResult);
			} catch (UnmodifiableArchiveDataException exp) {
				// Archive rows cannot be changed, so the storage error becomes a business
				// exception telling the user to switch the query store back.
				throw new KDBizException(ResManager.loadKDString("归档库不允许操作数据，请到表单列表切换查询库为当期。", "EntityOperateService_20",
						EntityOperateService.BOS_MSERVICE_OPERATION, new Object[0]));
			} catch (KDOpAsynExecutorException exp) {
				// 操作SDK 异步执行, 此时单据尚未执行，不需要输出信息
				getOperateLog().info("EntityOperateService.excute: KDOpAsynExecutorException");
				// An asynchronous executor took over the run; the sponsor and interaction context
				// are copied into the result so the caller can follow up, and no exception is
				// rethrown.
				getOperationResult().setSponsor(exp.getSponsor());
				getOperationResult().setInteractionContext(exp.getInteractionContext());
			} catch (RuntimeException exp) {
				// 保留系统错误信息；
				span.addLocaleTag("billEntityType", billEntityType);
				// Runtime failures are tagged with the full operation context on the span before
				// being rethrown unchanged.
				span.addLocaleTag("opKey", operationKey);
				span.addLocaleTag("opClass", this.getClass().getName());
				span.addLocaleTag("opMeta", operateMetaMap);
				span.addLocaleTag("option", option);
				span.addLocaleTag("dataEntities", this.dataEntities);
				span.error(exp);
				throw exp;
			} finally {
				// 异常释放网控资源
				try (EntityTraceSpan span11 = EntityTracer.create(SPAN_TYPE_NAME, "release")) {
					// Runs whether the run succeeded, returned early or threw, so intent locks and
					// data-mutex locks are never left held.
					release();
				}

				getOperateLog().beginMothed("fireReturnOperation()", null);
				// ReturnOperation always fires, plugins before business rules, and they may still
				// change the result before it is returned.
				ReturnOperationArgs args = new ReturnOperationArgs(operationResult);
				plugInProxy.fireReturnOperation(args);
				opBizRuleService.fireReturnOperation(args);
				getOperateLog().endMothed("fireReturnOperation()", null);

				getOperateLog().endMothed("execute(dataEntities)", null);

				getOperateLog().finish(billEntityType.getName(), operationKey, this.getClass().getSimpleName(), getOperationResult());
				// When the detailed execution log is off, a compact summary from buildOpResultLog
				// goes to the ordinary log instead.
				if (!getOperateLog().isWriteLog()) {
					String arg = buildOpResultLog(dataEntities, operationResult);
					log.info(arg);
				}
			}

			getOperateLog().info(ResManager.loadKDString("操作结束，准备返回", "EntityOperateService_1", EntityOperateService.BOS_MSERVICE_OPERATION, new Object[0]));
			// The sub-operation's outcome is merged only after the main result is final, so its
			// infos are added to this run's result.
			if (subOpNotNull) {
				operationResult.mergeSubOpResult(subOpResult);
			}
			return operationResult;
		}
	}

	/**
	 * Both the route key and the archive key come from the option with empty-string defaults; the
	 * route is closed by try-with-resources after doExcete.
	 */
	private void doExecuteByRoute() throws Exception {
		try (ArchiveRoute mr = ArchiveRoute.mapRoute(getOption().getVariableValue("routeKey", ""), getOption().getVariableValue("ArchiveKey", ""))) {
			doExcete();
		}
	}

	/**
	 * Releases intent locks first, then data-mutex locks, then calls the facade hook; it runs in
	 * the finally blocks of both excute overloads, so on the id-based path it runs twice.
	 */
	protected void release() {
		releaseIntentLock();
		releaseDataMutex();
		this.facade.afterRelease();
	}

	private void releaseDataMutex() {
		getOperateLog().info(ResManager.loadKDString("操作完毕，释放网控", "EntityOperateService_2", EntityOperateService.BOS_MSERVICE_OPERATION, new Object[0]));
		getOperateLog().beginMothed("releaseDataMutex()", null);
		MutexValidator.batchRelease(billEntityType.getName(), operationKey, operationContext);
		getOperateLog().endMothed("releaseDataMutex()", null);
	}

	/**
	 * Asks for data-mutex locks on all ids at once and returns the ids that may go on. A null or
	 * empty result map means every id passed and the input array is returned as it is. Each failed
	 * id gets a fatal "datamutex" error on the result, prefixed with its bill number when one can
	 * be found.
	 */
	private Object[] requireDataMutex(Object[] ids) {
		// 处理数据互斥逻辑，过滤掉存在网控锁冲突的数据
		Map<String, DataMutexResult> dataMutexResults = MutexValidator.batchRequire(billEntityType.getName(), operationKey, ids, operationContext, getOption());
		if (dataMutexResults == null || dataMutexResults.isEmpty()) {
			return ids;
		}

		// 走到这个流程说明有些单据在网控锁情况下是不允许被操作的
		List<Object> passIds = new ArrayList<>(ids.length);
		List<Object> failIds = new ArrayList<>(ids.length);
		// Failed ids are converted to the primary key's database type so that they match the keys
		// the query returns; the result map itself is keyed by String.valueOf(id).
		int dbType = billEntityType.getPrimaryKey().getDbType();
		for (Object id : ids) {
			if (id == null) {
				continue;
			}
			String idStr = String.valueOf(id);
			DataMutexResult dataMutexResult = dataMutexResults.get(idStr);
			if (dataMutexResult != null && !dataMutexResult.isSuccess()) {
				// A null id is dropped from both lists, and an id without an entry in the result
				// map counts as passed.
				failIds.add(DbTypeConverter.safeConvert(dbType, id));
			}
			else {
				passIds.add(id);
			}
		}

		// 统一查一次数据库获取单据号
		if (!failIds.isEmpty()) {
			Map<Object, String> billNos = new HashMap<>(failIds.size());

			// 单据号特殊处理下
			String billNoFldKey = "";
			String pkFldKey = "";
			if (billEntityType instanceof BillEntityType) {
				billNoFldKey = ((BillEntityType) billEntityType).getBillNo();
				pkFldKey = billEntityType.getPrimaryKey().getName();
			}
			// Bill numbers are fetched only for bill entities that have both a bill number field
			// and a primary key field; for other types the messages carry no prefix.
			if (StringUtils.isNotBlank(pkFldKey) && StringUtils.isNotBlank(billNoFldKey)) {
				QFilter[] filters = new QFilter[] { new QFilter(billEntityType.getPrimaryKey().getName(), "in", failIds) };
				DynamicObjectCollection objs = QueryServiceHelper.query(billEntityType.getName(), pkFldKey + "," + billNoFldKey, filters);
				for (DynamicObject obj : objs) {
					Object id = obj.get(pkFldKey);
					String billNo = obj.getString(billNoFldKey);
					billNos.put(id, billNo);
				}
				// Kept on the instance because failed ids are never loaded, so
				// writeErrorInfoForOperationLog can only find their bill numbers here.
				mutexFailedBillNos.putAll(billNos);
			}

			for (Object id : failIds) {
				DataMutexResult dataMutexResult = dataMutexResults.get(String.valueOf(id));
				if (dataMutexResult != null) {
					String billNo = billNos.get(id);
					String msg = "";
					if (StringUtils.isNotBlank(billNo)) {
						msg = msg + billNo + "：";
					}
					msg = msg + dataMutexResult.getMessage();
					// Example: id 1001 with bill number "A-1" and mutex message M gives the text
					// "A-1：M"; with no bill number the text is just M.
					operationResult.addErrorInfo(new ValidationErrorInfo("", id, 0, 0, "datamutex", getOpName(), msg, ErrorLevel.FatalError));
				}
			}
		}

		// Only the passing ids come back, so excute(ids) loads and runs nothing for locked rows.
		return passIds.toArray();
	}

	/**
	 * Bill numbers of ids rejected by requireDataMutex, keyed by the converted primary key; they
	 * are read when operation-log error rows are built.
	 */
	private transient Map<Object, String> mutexFailedBillNos = new HashMap<>(3);

	/**
	 * Entry for ids: locks them through the data mutex, gathers the field keys needed, loads only
	 * those fields and forwards the rows to excute(dataEntities). Ids that were asked for but not
	 * loaded are reported afterwards. The bill count is taken from all ids, including those later
	 * rejected.
	 */
	@Override
	public OperationResult excute(Object[] ids) throws Exception {
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, EXCUTE_IDS, EntityTraceHint.getHintLinkAPM())) {
			span.addTag("dataCount", String.valueOf(ids != null ? ids.length : 0));
			span.addTag("entityNumber", billEntityType != null ? billEntityType.getName() : "");
			span.addTag("opKey", operationKey != null?operationKey : "");

			setProgressTip(ResManager.loadKDString("读取单据", "EntityOperateService_3", EntityOperateService.BOS_MSERVICE_OPERATION, new Object[0]));
			getOperateLog().beginMothed(EXCUTE_IDS, null);
			operationResult.setBillCount(ids.length);

			// 前置校验数据互斥（某些场景需要有些单据允许并发操作，有些又不允许，所以这里加一个统一过滤逻辑）
			Object[] exeIds = this.requireDataMutex(ids);
			// The run ends only when there were ids and every one was locked elsewhere; an empty
			// id array carries on and fails later at the empty-load check.
			if (ids.length > 0 && exeIds.length == 0) {
				getOperateLog().endMothed(EXCUTE_IDS, "EntityOperateService.excute(ids): data mutex failed, return");
				return operationResult;
			}

			// The finally block releases the locks taken above even when loading or preparing
			// fields throws before excute(dataEntities) gets to run.
			try {
				List<String> fieldKeys = new ArrayList<String>();

				try (EntityTraceSpan span11 = EntityTracer.create(SPAN_TYPE_NAME, "preparePropertys")) {
					// Default fields first, then facade additions for these ids, then plugins and
					// business rules, which may add more keys through the event args.
					preparePropertys(fieldKeys);
					preparePropertys(exeIds, fieldKeys);
					getOperateLog().beginMothed("firePreparePropertys()", null);
					PreparePropertysEventArgs args = new PreparePropertysEventArgs();
					args.setFieldKeys(fieldKeys);
					args.setIds(ids);
					plugInProxy.firePreparePropertys(args);
					opBizRuleService.firePreparePropertys(args);
					getOperateLog().endMothed("firePreparePropertys()", null);
				}

				// 使用字段组成实体类型
				subEntityType = EntityMetadataCache.getSubDataEntityType(billEntityType.getName(), fieldKeys);

				// 加载数据包
				DynamicObject[] objs = BusinessDataReader.load(exeIds, subEntityType, Boolean.TRUE);
				// Logs at most the first five ids, then "... total N bills"; e.g. 8 ids print five
				// ids followed by "... total 8 bills".
				if (getOperateLog().isWriteLog()) {
					StringBuilder sb = new StringBuilder();
					sb.append("EntityOperateService.excute(ids[");
					for (int i = 0; i < exeIds.length && i <= 5; i++) {
						if (i >= 5) {
							sb.append("... total ").append(exeIds.length).append(" bills");
							break;
						}
						if (i > 0)
							sb.append(",");
						sb.append(String.valueOf(exeIds[i]));
					}
					sb.append("]): ");
					sb.append("get ").append(objs == null ? "0" : String.valueOf(objs.length)).append(" bills, ");
					sb.append("fields: ").append(String.join(",", new HashSet<>(fieldKeys)));
					getOperateLog().endMothed(EXCUTE_IDS, sb.toString());
				}

				// An empty load would leave nothing to run, so a business exception asking the
				// user to refresh is thrown instead of letting later steps fail on empty arrays.
				if (objs == null || objs.length == 0) {
					// 查询单据全空了，前端提示刷新页面，避免其他异常报错
					getOperateLog().endMothed(EXCUTE_IDS, "EntityOperateService.excute(ids): load bill failed, return");
					throw new KDBizException(BosErrorCode.operationFailed, new Object[] { ResManager.loadKDString("数据已不存在，请刷新页面。", "EntityOperateService_19", BOS_MSERVICE_OPERATION, new Object[0]) });
				}

				if(span.isRealtime()){
					span.addLocaleTag("dataEntities", objs);
				}
				
				// The loaded rows replace any rows given to initialize and are also put on the
				// operation context that tasks and mutex release read.
				setDataEntities(objs);
				operationContext.setDataEntities(dataEntities);
				// Marks the forwarded call so excute(dataEntities) skips the sub-operation filter.
				getOption().setVariableValue("isExcuteByIds", "true");
				this.excute(dataEntities);
			} finally {
				release();
			}
			// Compares the ids that passed the mutex with what was actually loaded, after the run,
			// so success ids of missing rows are removed from the result.
			notExistRecords(exeIds, dataEntities);
			return operationResult;
		}
	}

	/**
	 * Core of the pipeline, with early exits when the facade ends the run (code 6 from
	 * beforeDoExecute or doExecute), when validation fails, when "onlyvalidate" is set, or when a
	 * before-transaction handler cancels. Otherwise it writes inside the transaction, fires the
	 * after events with the committed rows and runs the operation tasks.
	 */
	private void doExcete() throws Exception {
		try (EntityTraceSpan span1 = EntityTracer.create(SPAN_TYPE_NAME, "doExcete", EntityTraceHint.getHintLinkAPM())) {

			FacadeResult beforeResult = this.facade.beforeDoExecute(this, operateMetaMap, getOption(), getOperateLog(), dataEntities, getBillEntityType(), subEntityType, invokeByIds, operationResult, operationKey);
			// Only a successful facade result with code 6 ends the run here; any other code, or a
			// null result, continues.
			if (beforeResult != null && beforeResult.isSuccess())
				switch (beforeResult.getCode()) {
				case 6:
					return;
				}

			final String log_MothedName = "doExcete()";
			getOperateLog().beginMothed(log_MothedName, "EntityOperateService.doExcete() begin.");

			// Cleared so that rows from an earlier call on the same instance are not reported
			// again.
			if (this._successDataEntities != null) {
				this._successDataEntities.clear();
			}

			// 设置具体实体类型
			if (this.subEntityType == null) {
				this.subEntityType = this.billEntityType;
			}
			// When rows came straight from a caller, the full bill type is used; after excute(ids)
			// it is the trimmed type built from the field keys.
			this.plugInProxy.setSubEntityType(this.subEntityType);
			this.opBizRuleService.setSubEntityType(this.subEntityType);

			// 恢复OperateErrorInfo 发送DataEntity给客户端
			getOperateLog().beginMothed("fireInitializeOperationResult()", null);
			// Plugins get the result before validation so that infos they add to it are counted by
			// validate().
			plugInProxy.fireInitializeOperationResult(operationResult);
			opBizRuleService.fireInitializeOperationResult(operationResult);
			getOperateLog().endMothed("fireInitializeOperationResult()", null);

			getOperateLog().info(ResManager.loadKDString("执行校验器", "EntityOperateService_5", EntityOperateService.BOS_MSERVICE_OPERATION, new Object[0]));
			List<ExtendedDataEntity> validExtendedDataRows = new ArrayList<ExtendedDataEntity>();

			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "validate", EntityTraceHint.getHintLinkAPM())) {
				// A false return means errors, interaction or no valid rows; validate(list) has
				// already filled the result in that case.
				if (!validate(validExtendedDataRows)) {
					getOperateLog().endMothed(log_MothedName, "EntityOperateService.doExcete(): validate = false, return");
					return;
				} else {
					// With "onlyvalidate" true the run ends after successful validation and
					// nothing is written.
					if (Boolean.parseBoolean(getOption().getVariableValue("onlyvalidate", "false"))) {
						getOperateLog().endMothed(log_MothedName, "EntityOperateService.doExcete(): onlyvalidate = false, return");
						return;
					}
				}
			}

			getOperateLog().info(ResManager.loadKDString("校验完毕，开始写库之前的数据准备", "EntityOperateService_6", EntityOperateService.BOS_MSERVICE_OPERATION, new Object[0]));

			getOperateLog().beginMothed("fireBeforeExecuteOperationTransaction()", null);
			// Handlers receive the rows that passed validation and may remove rows from the list,
			// which changes what is written.
			BeforeOperationArgs e = new BeforeOperationArgs(operationKey, validExtendedDataRows);

			// 执行fireBeforeExecuteOperationTransaction
			fireBeforeExecuteOperationTransaction(e);
			getOperateLog().endMothed("fireBeforeExecuteOperationTransaction()", null);
			// The message of the cancelling handler wins; if it gave none and the result has no
			// message yet, a generic one is set; an existing result message is otherwise kept.
			if (e.cancel) {
				operationResult.setSuccess(false);
				if (StringUtils.isNotBlank(e.getCancelMessage())) {
					operationResult.setMessage(e.getCancelMessage());
				} else if (StringUtils.isBlank(operationResult.getMessage())) {
					String message = ResManager.loadKDString("未知插件在BeforeExecuteOperationTransaction事件中，取消了操作",
							"EntityOperateService_7",
							EntityOperateService.BOS_MSERVICE_OPERATION,
							new Object[0]);
					operationResult.setMessage(message);
				}
				String logMsg = String.format("EntityOperateService.doExcete(): %s set cancel, return",
						StringUtils.isBlank(e.getCancelPlugName()) ? "plug" : e.getCancelPlugName());
				getOperateLog().endMothed(log_MothedName, logMsg);
				return;
			}

			// 获取需要传递给后面使用的单据
			DynamicObject[] successObjs = getSuccessObjs(e.getValidExtDataEntities());
			// The rows to write come from the handler-adjusted list, not from dataEntities.
			FacadeResult result = this.facade.doExecute(this, getOption(),
					getOperateLog(), dataEntities, getBillEntityType(), invokeByIds, operationResult, operationKey);
			if (result != null && result.isSuccess())
				switch (result.getCode()) {
				case 6:
					return;
				}

			try (EntityTraceSpan span33 = EntityTracer.create(SPAN_TYPE_NAME, "beforeCallOperationTransaction")) {
				beforeCallOperationTransaction(successObjs);
			}

			// The dirty manager is only set up when either the operation log or plugin-driven
			// audit logging is active, and it is given the rows before they are written.
			boolean logEnable = !operationResult.isCancelWriteLog();
			boolean auditLogByPluginEnable = canWriteAuditLogByPlugin();
			if (logEnable || auditLogByPluginEnable) {
				getBizModifyDirtyManager().init(buildInitBizModifyDirtyManagerParam(successObjs, logEnable, auditLogByPluginEnable));
			}

			try (EntityTraceSpan span2 = EntityTracer.create(SPAN_TYPE_NAME, "callOperationTransaction", EntityTraceHint.getHintLinkAPM())) {
				// May return without writing after catching an OperationException or an
				// interaction exception; those cases leave errors or an interaction on the result
				// instead of throwing.
				callOperationTransaction(successObjs);
			}

			try (EntityTraceSpan span3 = EntityTracer.create(SPAN_TYPE_NAME, "afterCallOperationTransaction", EntityTraceHint.getHintLinkAPM())) {
				afterCallOperationTransaction(successObjs);
			}

			getOperateLog().info(ResManager.loadKDString("事务结束，开始执行插件 AfterExecuteOperationTransaction 事件", "EntityOperateService_8", EntityOperateService.BOS_MSERVICE_OPERATION, new Object[0]));
			// 此时事务已经提交了
			getOperateLog().beginMothed("fireAfterExecuteOperationTransaction()", null);
			
			AfterOperationArgs ea = new AfterOperationArgs(operationKey, validExtendedDataRows);

			// successObjs is rebuilt from the committed list, so after-events and tasks see only
			// rows actually written, which can be fewer than the rows sent in.
			successObjs = new DynamicObject[_successDataEntities.size()];
			ea.setDataEntities(_successDataEntities.toArray(successObjs));

			// Here business rules fire before plugins, the reverse of the before-transaction
			// order.
			try {
				opBizRuleService.fireAfterExecuteOperationTransaction(ea);
				plugInProxy.fireAfterExecuteOperationTransaction(ea);
			} catch (RuntimeException ex) {
				// The transaction has already committed, so with the option
				// "bos.catch_after_execute_operation_transaction_exception" set to "true" the
				// failure is wrapped in KDAfterExecuteOperationException; otherwise it is rethrown
				// as it is.
				if ("true".equals(getOption().getVariableValue("bos.catch_after_execute_operation_transaction_exception", "false"))) {
					throw new KDAfterExecuteOperationException(BosErrorCode.operationFailed, "", ex);
				} else {
					throw ex;
				}
			}
			
			getOperateLog().endMothed("fireAfterExecuteOperationTransaction()", null);

			try (EntityTraceSpan span5 = EntityTracer.create(SPAN_TYPE_NAME, "callOperationTask", EntityTraceHint.getHintLinkAPM())) {
				// Tasks run last, outside the transaction, with the committed rows.
				callOperationTask(successObjs);
			}

			getOperateLog().endMothed(log_MothedName, null);
		}
	}

	/**
	 * Packs the trimmed entity type, the rows about to be written, the operation type and the two
	 * log switches for the dirty manager's init call.
	 */
	private InitBizModifyDirtyManagerParam buildInitBizModifyDirtyManagerParam(DynamicObject[] successObjs, boolean logEnable, boolean auditLogByPluginEnable) {
		InitBizModifyDirtyManagerParam initBizModifyDirtyManagerParam = new InitBizModifyDirtyManagerParam();
		initBizModifyDirtyManagerParam.setDynamicObjectType(subEntityType);
		initBizModifyDirtyManagerParam.setSuccessObjs(successObjs);
		initBizModifyDirtyManagerParam.setOperate(getOperationType());
		initBizModifyDirtyManagerParam.setLogEnable(logEnable);
		initBizModifyDirtyManagerParam.setAuditLogEnableByOperation(auditLogByPluginEnable);
		return initBizModifyDirtyManagerParam;
	}

	/**
	 * Operation type from the metadata "type" entry, or operationKey when the metadata or the
	 * entry is missing.
	 */
	private String getOperationType() {
		return (String) Optional.ofNullable(operateMetaMap)
			.map(map -> map.get("type"))
			.orElse(operationKey);
	}

	private String collectUnSignData(DynamicObject[] successObjs, Map<Object, Object> clearTexts) {
		StringBuilder sb = new StringBuilder();
		Set<Object> signKeys = clearTexts.keySet();
		for (DynamicObject obj : successObjs) {
			Object pkId = obj.getPkValue();
			if (!signKeys.contains(pkId)) {
				sb.append("id:").append(pkId).append(ResManager.loadKDString("   error:所在组织不在受控范围！   ", "EntityOperateService_10", BOS_MSERVICE_OPERATION, new Object[0]));
			}
		}
		return sb.toString();
	}

	/**
	 * Wraps validate() and turns its outcome into the list of head rows allowed to continue.
	 * Returns false when validation stops the run, when no row passed, or when an interaction is
	 * raised; in the last case the result carries the sponsor and context for the client, and log
	 * writing is cancelled.
	 */
	protected boolean validate(List<ExtendedDataEntity> validExtendedDataRows) {
		final String log_MothedName = "validate(validExtendedDataRows)";
		getOperateLog().beginMothed(log_MothedName, null);

		try {
			if (!validate()) {
				// Logged right away because doExcete returns early, and writeLog then marks the
				// result so excute's later call writes nothing twice.
				writeLogWithoutError(operationResult);
				getOperateLog().endMothed(log_MothedName, null);
				return false;
			}

			// Even after validate() returns true some rows may carry errors; only rows without
			// errors are collected.
			addValidExtendedDataRows(validExtendedDataRows);

			if (validExtendedDataRows.isEmpty()) { // 虽然没有错误，但没有通过校验的行数据，应该退出
				getOperateLog().endMothed(log_MothedName, "EntityOperateService.validate: no pass bills. return false");
				return false;
			}
		} catch (KDInteractionException ex) {
			// With "ignoreinteraction" set, interactions are not allowed to pause the run, so the
			// exception goes up to the caller.
			if (Boolean.parseBoolean(getOption().getVariableValue("ignoreinteraction", String.valueOf(false))))
				throw ex;
			getOperationResult().setSuccess(false);
			getOperationResult().setSponsor(ex.getSponsor());
			getOperationResult().setInteractionContext(ex.getInteractionContext());
			getOperationResult().setCancelWriteLog(true);
			getOperateLog().endMothed(log_MothedName, "EntityOperateService.validate: KDInteractionException");
			return false; // 不需要抛异常，直接返回，回到前端显示错误
		}

		getOperateLog().endMothed(log_MothedName, null);
		return true;
	}

	/**
	 * 单据校验
	 * 
	 * @return 是否继续执行下一步
	 */
	protected boolean validate() {
		// Runs all validators and decides whether the batch may go on. When "ignoreinteraction" or
		// "ignorewarn" is set, warnings are dropped before errors are counted. Errors make the
		// result fail, but only strict validation stops here; otherwise rows without errors go on.
		// If no flag is set and every info on the result is a warning, it returns false so the
		// client can confirm first.
		getOperateLog().beginMothed(VALIDATE, null);
		ValidateResultCollection resultCollection = tryValidate();
		boolean ignoreInteraction = Boolean.parseBoolean(option.getVariableValue("ignoreinteraction", String.valueOf(false)));
		boolean ignoreWarn = Boolean.parseBoolean(option.getVariableValue("ignorewarn", String.valueOf(false)));
		// Feedback custom data from validators is merged into the result in both branches; only
		// this branch also removes warnings.
		if (ignoreInteraction || ignoreWarn) {
			for (ValidateResult validateResult : resultCollection.getValidateErrors()) {
				if(validateResult.getFeedbackCusOpData()!=null) {
					operationResult.getCustomData().putAll(validateResult.getFeedbackCusOpData());
				}
				// Walking backwards lets remove(i) shift only entries already visited.
				for (int i = validateResult.getAllErrorInfo().size() - 1; i >= 0; i--) {
					OperateErrorInfo errorInfo = validateResult.getAllErrorInfo().get(i);
					if (errorInfo.getLevel() == ErrorLevel.Warning) {
						validateResult.getAllErrorInfo().remove(i);
					}
				}
			}
		}
		else {
			for (ValidateResult result : resultCollection.getValidateErrors()) {
				if(result.getFeedbackCusOpData()!=null) 
					operationResult.getCustomData().putAll(result.getFeedbackCusOpData());
			}
		}
		
		// errorSize(true) counts the errors that are left, so a result made only of removed
		// warnings does not fail here.
		if (resultCollection.errorSize(true) > 0) {
			operationResult.setValidateResult(resultCollection);
			operationResult.setSuccess(false);
			operationResult.setMessage(ResManager.loadKDString("数据校验发现错误。", "EntityOperateService_11", EntityOperateService.BOS_MSERVICE_OPERATION, new Object[0]));
			// 微服务提示局部刷新
			for (ValidateResult validateResult : resultCollection.getValidateErrors()) {
				// Prompt fields move from each validate result to the operation result and are
				// cleared at the source, so they are reported once.
				operationResult.addPromptField(validateResult.getPromptField());
				validateResult.getPromptField().clear();
			}

			if (this.getStrictValidation()){
				getOperateLog().endMothed(VALIDATE, "EntityOperateService.validate: isStrictValidation, return false");
				return false;
			}
		}
		// Counted over all error and validate infos of the result. Example: three infos that are
		// all warnings return false; two warnings and one error continue, leaving the error row
		// filtered out later.
		if (!ignoreInteraction && !ignoreWarn) {
			int warnInfoCount=0;
			List<IOperateInfo> allOpInfo = operationResult.getAllErrorOrValidateInfo();
			for (IOperateInfo info : allOpInfo ) {
				if(info instanceof OperateErrorInfo){
					OperateErrorInfo errorInfo = (OperateErrorInfo)info;
					if(errorInfo.getLevel() == ErrorLevel.Warning ){
						warnInfoCount++;
					}
				}
			}
			if(warnInfoCount>0&&warnInfoCount==allOpInfo.size()){
				//只有warn信息时
				getOperateLog().endMothed(VALIDATE, "EntityOperateService.validate: all is warn messages, return false");
				return false;
			}
		}
		getOperateLog().endMothed(VALIDATE, null);
		return true; //其他情况能走下去，继续执行事务
	}

	protected void addValidExtendedDataRows(List<ExtendedDataEntity> validExtendedDataRows) {
		// When every row has an error nothing is added, which makes validate(list) return false.
		if (operationResult.getValidateResult().errorSize() == dataEntities.length) { // 如果全部错误，直接播出
			return;
		}

		String headEntityKey = billEntityType.getName();
		// Only head-entity rows are used, matched by data index against the error indexes.
		// Example: five rows with errors on indexes 1 and 3 give rows 0, 2 and 4.
		for (ExtendedDataEntity dataRow : extendDataEntitySet.FindByEntityKey(headEntityKey)) {
			int dataIndex = dataRow.getDataEntityIndex();
			if (!operationResult.getValidateResult().getErrorDataIndexs().contains(dataIndex)) {
				validExtendedDataRows.add(dataRow);
			}
		}
	}

	/**
	 * Unwraps the extended rows into their entities in the same order.
	 */
	protected DynamicObject[] getSuccessObjs(List<ExtendedDataEntity> validExtendedDataRows) {
		List<DynamicObject> list = new ArrayList<>(validExtendedDataRows.size());
		for (ExtendedDataEntity row : validExtendedDataRows) {
			list.add(row.getDataEntity());
		}
		DynamicObject[] successObjs = new DynamicObject[list.size()];
		successObjs = list.toArray(successObjs);
		return successObjs;
	}

	protected void beforeCallOperationTransaction(DynamicObject[] objs) {
		this.facade.beforeCallOperationTransaction(this, objs);
	}

	/**
	 * 所有前后插件执行完毕，事务提交之后执行
	 * 
	 * @param objs
	 */
	protected void commit(DynamicObject[] objs) {
		// Lets the facade act on the rows and then logs the commit under the same
		// "entity.operation" name used for the transaction.
		this.facade.afterCommit(this, objs);
		getOperateLog().info("TX.commit " + getBillEntityType().getName() + "." + operationKey);
	}

	/**
	 * Facade hook run after the transaction scope has closed, with the rows sent into it rather
	 * than only the committed ones.
	 */
	protected void afterCallOperationTransaction(DynamicObject[] objs) {
		this.facade.afterCallOperationTransaction(this, objs);
	}

	/**
	 * 写库
	 * 
	 * @param objs
	 *            需要操作的单据数组
	 */
	protected void callOperationTransaction(DynamicObject[] objs) throws Exception {
		// An empty or null array does nothing; otherwise the write and all in-transaction events
		// run inside one transaction named "entity.operation". A commit listener holding this
		// instance and the rows is added at the start. Each failure marks the transaction for
		// rollback and fires rollback events; OperationException and handled interactions return
		// normally with errors recorded, while any other failure is logged and rethrown.
		if (objs == null || objs.length <= 0) {
			return;
		}

		getOperateLog().info(ResManager.loadKDString("开始启动事务，准备写入数据库", "EntityOperateService_12", EntityOperateService.BOS_MSERVICE_OPERATION, new Object[0]));

		final String log_MothedName = "callOperationTransaction()";
		getOperateLog().beginMothed(log_MothedName, "EntityOperateService.callOperationTransaction(objs) begin.");

		// Guards against a success list that a subclass set to null.
		if (_successDataEntities == null)
			_successDataEntities = new ArrayList<DynamicObject>();
		progressProxy.setBeginTrans(true);

		try (TXHandle h = TX.required(billEntityType.getName() + "." + operationKey)) {
			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "TX.required")) {
				// Registered before any write, so the listener is attached to this transaction
				// whatever the later steps do.
				TX.addCommitListener(new OpTXCommitListener(this, objs));
				getOperateLog().info("EntityOperateService.callOperationTransaction: TX.required " + getBillEntityType().getName() + "." + operationKey);
				try {
					// Every returned row counts as written: it is added to the success list and
					// its key to the result's success ids.
					DynamicObject[] successObjs = callOperation(objs);
					for (DynamicObject obj : successObjs) {
						_successDataEntities.add(obj);
						operationResult.addSuccessPkId(obj.getPkValue());
					}
				} catch (OperationException e) {
					getOperateLog().endMothed(log_MothedName, "EntityOperateService.callOperationTransaction: OperationException, TX.markRollback " + getBillEntityType().getName() + "." + operationKey);
					// markRollback makes the closing handle roll back rather than commit, and the
					// rollback events fire before the error is recorded.
					h.markRollback();
					this.rollback(objs, e);

					// The error row takes the key, title and message from the exception, at fatal
					// level.
					OperateErrorInfo errInfo = new OperateErrorInfo("", ErrorLevel.FatalError, e.getPkValue());
					errInfo.setTitle(e.getTitle());
					errInfo.setMessage(e.getMessage());
					operationResult.addErrorInfo(errInfo);
					// Returns instead of throwing so doExcete goes on with after-events over
					// whatever rows are in the success list.
					return;
				} catch (KDInteractionException ex) {
					// 可以由操作提供（参数）决定是否直接中断操作并且返回
					getOperateLog().endMothed(log_MothedName,
							"EntityOperateService.callOperationTransaction:KDInteractionException, TX.markRollback " + getBillEntityType().getName() + "." + operationKey);
					h.markRollback();
					this.rollback(objs, ex);
					// Handled as in validate(list): rethrown only when "ignoreinteraction" is set,
					// otherwise recorded on the result with log writing cancelled.
					if (Boolean.parseBoolean(getOption().getVariableValue("ignoreinteraction", String.valueOf(false))))
						throw ex;
					getOperationResult().setSuccess(false);
					getOperationResult().setSponsor(ex.getSponsor());
					getOperationResult().setInteractionContext(ex.getInteractionContext());
					getOperationResult().setCancelWriteLog(true);
					return; // 启动了事务，不建议直接抛异常退出
				} catch (Exception ex) {
					// Any other exception is rolled back, logged and rethrown, which sends it
					// through the excute catch blocks.
					getOperateLog().endMothed(log_MothedName, "EntityOperateService.callOperationTransaction:Exception, TX.markRollback " + getBillEntityType().getName() + "." + operationKey);
					h.markRollback();
					this.rollback(objs, ex);
					log.error(ex);
					throw ex;
				} catch (Throwable ex) {
					// Non-Exception throwables roll back with a null exception argument, since
					// rollback only accepts Exception.
					getOperateLog().endMothed(log_MothedName, "EntityOperateService.callOperationTransaction:Exception, TX.markRollback " + getBillEntityType().getName() + "." + operationKey);
					h.markRollback();
					this.rollback(objs, null);
					log.error(ex);
					throw ex;
				}
				getOperateLog().info("EntityOperateService.callOperationTransaction: TX.commit " + getBillEntityType().getName() + "." + operationKey);
			}
		}
		getOperateLog().endMothed(log_MothedName, null);
	}

	/**
	 * Fires RollbackOperation, business rules before plugins, with all rows sent into the
	 * transaction, then calls the facade hook with the failure.
	 */
	protected void rollback(DynamicObject[] objs, Exception ex) {

		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "rollback")) {
			getOperateLog().beginMothed("rollback()", null);
			getOperateLog().beginMothed("fireRollbackOperation()", null);
			RollbackOperationArgs args = new RollbackOperationArgs(objs);
			this.opBizRuleService.fireRollbackOperation(args);
			plugInProxy.fireRollbackOperation(args);
			getOperateLog().endMothed("fireRollbackOperation()", null);
			this.facade.afterRollback(this, objs, ex);
			getOperateLog().endMothed("rollback()", null);
		}
	}

	/**
	 * Runs the in-transaction steps: BeginOperationTransaction, form business before, the write by
	 * executeOperate, form business after, EndOperationTransaction and the facade hook. Plugins
	 * can replace the row array and switch off the write or the form business through the begin
	 * args. It returns the possibly replaced array, which the caller then counts as written.
	 */
	protected DynamicObject[] callOperation(DynamicObject[] objs) {
		final String log_MothedName = "callOperation(objs)";
		getOperateLog().beginMothed(log_MothedName, "EntityOperateService.callOperation() begin.");

		DynamicObject[] successObjs = objs;

		getOperateLog().beginMothed("fireBeginOperationTransaction()", null);
		// Both flags start false; plugins fire before business rules, so rules can see and
		// override plugin choices.
		BeginOperationTransactionArgs be = new BeginOperationTransactionArgs(operationKey, objs);
		be.CancelFormService = false; // 是否取消db以外的非db服务
		be.cancelOperation = false; // 取消操作，db和非db都不执行
		plugInProxy.fireBeginOperationTransaction(be);
		opBizRuleService.fireBeginOperationTransaction(be);
		getOperateLog().endMothed("fireBeginOperationTransaction()", null);

		// The array from the args replaces the input, so a plugin can drop or add rows before
		// anything is written.
		successObjs = be.getDataEntities(); // 使用参数的数据包集合

		// 前处理
		if (!be.cancelOperation && successObjs.length > 0) {
			// cancelOperation skips both this step and the write; CancelFormService independently
			// skips only the two invokeFormBusiness calls.
			beforeInvokeFormBusiness(successObjs);
		}

		// 如果插件取消form业务，这直接跳过
		if (!be.CancelFormService && successObjs.length > 0) {
			// Action point 0 marks the call before the write; 1 below marks the call after it.
			invokeFormBusiness(successObjs, 0); // ActionPoint: operating
		}

		if (!be.cancelOperation && successObjs.length > 0) {
			getOperateLog().info(ResManager.loadKDString("开始写入数据库", "EntityOperateService_13", EntityOperateService.BOS_MSERVICE_OPERATION, new Object[0]));

			getOperateLog().beginMothed("executeOperate()", "EntityOperateService.executeOperate() begin.");
			getOperateLog().Info(successObjs[0]);

			// The facade hooks around the write receive the original input array, while
			// executeOperate receives the array from the begin args.
			facade.beforeExecuteOperate(this, objs);

			// 事务内部 写库
			executeOperate(successObjs);

			facade.afterExecuteOperate(this, objs);

			getOperateLog().endMothed("executeOperate()", "EntityOperateService.executeOperate() end.");
		}

		if (!be.CancelFormService && successObjs.length > 0) {
			invokeFormBusiness(successObjs, 1);
		}

		getOperateLog().info(ResManager.loadKDString("写库完毕，准备提交事务", "EntityOperateService_14", EntityOperateService.BOS_MSERVICE_OPERATION, new Object[0]));

		getOperateLog().beginMothed("fireEndOperationTransaction()", null);
		// End-transaction handlers see the final row array; business rules fire before plugins
		// here.
		EndOperationTransactionArgs ae = new EndOperationTransactionArgs(operationKey, successObjs);
		opBizRuleService.fireEndOperationTransaction(ae);
		plugInProxy.fireEndOperationTransaction(ae);
		getOperateLog().endMothed("fireEndOperationTransaction()", null);

		// Last step inside the transaction, after all events, with the rows about to be returned.
		this.facade.callOperation(this, this.billEntityType, successObjs, getOperateLog(), getOption(), this.operationKey);

		getOperateLog().endMothed(log_MothedName, null);
		return successObjs;
	}

	/**
	 * Performs the actual database write for the given rows, inside the transaction opened by
	 * callOperationTransaction.
	 */
	protected abstract void executeOperate(DynamicObject[] dataEntities);

	/**
	 * @deprecated 前处理
	 * @param dataEntities
	 */
	@Deprecated
	protected void beforeInvokeFormBusiness(DynamicObject[] dataEntities) {

	}

	/**
	 * @deprecated
	 * @param objs
	 *            需要操作的单据
	 * @param iActionPoint
	 *            操作点
	 */
	@Deprecated
	protected void invokeFormBusiness(DynamicObject[] objs, int iActionPoint) {

	}

	/**
	 * 准备属性，影响批量操作数据包的构造，优化数据库访问
	 * 
	 * @param fieldKeys
	 *            返回属性key数组
	 */
	protected void preparePropertys(List<String> fieldKeys) {
		// 基础资料编号，名称
		getOperateLog().beginMothed("preparePropertys(fieldKeys)", null);
		// Builds the field list for the partial load in excute(ids): number and name fields for
		// basedata, the bill number for bills, and then validator fields, rule precondition
		// fields, status fields, the verify or main org, facade fields, item-class type fields,
		// and the modifier and modify-time fields of every entity. The list may hold duplicates.
		if (billEntityType instanceof BasedataEntityType) {// 基础资料默认取编号和名称
			String numberKey = ((BasedataEntityType) billEntityType).getNumberProperty();
			String nameKey = ((BasedataEntityType) billEntityType).getNameProperty();
			if (StringUtils.isNotBlank(numberKey)) {
				fieldKeys.add(numberKey);
			}
			if (StringUtils.isNotBlank(nameKey)) {
				fieldKeys.add(nameKey);
			}
		} else if (billEntityType instanceof BillEntityType) {// 单据默认取单据编号
			String billNoFieldKey = ((BillEntityType) billEntityType).getBillNo();
			if (StringUtils.isNotBlank(billNoFieldKey)) {
				fieldKeys.add(billNoFieldKey);
			}
		}

		// Calling getValidationService here builds the validators before any row is loaded, so
		// each one is given its context and asked which fields it needs.
		ValidationService localValidationService = getValidationService();
		if (!localValidationService.getValidators().isEmpty()) {
			List<Map<String, Object>> validationMeta = (List<Map<String, Object>>) operateMetaMap.get(VALIDATIONS);
			for (AbstractValidator validator : localValidationService.getValidators()) {
				// 功能权限校验和特殊业务校验，校验上下文特殊处理
				ValidateContext validateContext;
				// Permission validators get the permission context, which may name a different
				// entity through the "permissionentityid" option.
				if (validator instanceof FunctionPermValidator || validator instanceof SpecialDataPermValidator) {
					validateContext = createPermissionEntityValidateContext(validationMeta);
				} else {
					validateContext = createValidateContext(validationMeta);
				}
				validator.setValidateContext(validateContext);
				fieldKeys.addAll(validator.preparePropertys());
			}
		}

		// 收集自定义操作业务规则的前置条件字段，预加载，如:billno=a
		for (IOperationServicePlugIn plugIn : opBizRuleService.getPlugIns()) {
			// Variables used in a rule's precondition must be loaded, or the precondition could
			// not be evaluated on the partial rows.
			if (plugIn instanceof AbstractOpBizRuleAction) {
				AbstractOpBizRuleAction opBizRuleAction = (AbstractOpBizRuleAction) plugIn;
				if (opBizRuleAction.getBizRule() != null
						&& StringUtils.isNotBlank(opBizRuleAction.getBizRule().getPrecondition())) {
					getReferenceFields(opBizRuleAction.getBizRule().getPrecondition(), fieldKeys);
				}
			}
		}

		// 获取单据状态用到的字段
		HashMap<String, Object> parameter = (HashMap<String, Object>) operateMetaMap.get("parameter");
		// The status property named in the parameter is added when it exists on the entity; for a
		// bill status property with a target value, the operator and date fields of that status
		// item are added too.
		if (parameter != null) {
			String statusKey = (String) parameter.get("statusProp");
			String statusVal = (String) parameter.get("value"); // 后续校验要用的值
			IDataEntityProperty statusProperty = billEntityType.findProperty(statusKey);
			if (statusProperty != null) {
				fieldKeys.add(statusKey);
				if (statusProperty instanceof BillStatusProp && StringUtils.isNotBlank(statusVal)) {
					BillStatusProp.StatusItemPro itemPro = ((BillStatusProp) statusProperty).getStatusItem(statusVal);
					if (itemPro != null) {
						if (StringUtils.isNotBlank(itemPro.getOperationerKey())) {
							fieldKeys.add(itemPro.getOperationerKey());
						}
						if (StringUtils.isNotBlank(itemPro.getOperationDateKey())) {
							fieldKeys.add(itemPro.getOperationDateKey());
						}
					}
				}
			}
		}

		// The verify-org property configured for this operation wins; a null or blank name falls
		// back to the entity's main org.
		String mainOrgProName = BaseDataServiceHelper.getVerifyOrgPropertyName(getBillEntityType().getName(), operationKey);
		if ((mainOrgProName == null) || (mainOrgProName.trim().length() == 0)) {
			mainOrgProName = getBillEntityType().getMainOrg();
		}
		if (mainOrgProName != null) {
			fieldKeys.add(mainOrgProName);
		}
		// The facade sees the list before item-class and modifier fields are added.
		this.facade.afterPreparePropertysFirst(this, operateMetaMap, subEntityType, billEntityType.getName(), 0L, getOption(), billEntityType, fieldKeys);

		// Collected in a separate list because adding to fieldKeys while iterating over it would
		// fail.
		List<String> itemClassTypeFieldKeys = new ArrayList<>();
		// 获取动态对象的属性，类型为物料类的，则获取动态类型属性
		for (String fieldKey : fieldKeys) {
			IDataEntityProperty prop = getBillEntityType().findProperty(fieldKey);
			if (prop instanceof ItemClassProp) {
				ItemClassProp itemClassProp = (ItemClassProp) prop;
				itemClassTypeFieldKeys.add(itemClassProp.getTypePropName());
			}
		}
		fieldKeys.addAll(itemClassTypeFieldKeys);
		// Goes over every entity, header and entries alike, adding its first modifier field and
		// its modify-time field, if present.
		Map<String, EntityType> entityMap = getBillEntityType().getAllEntities();
		for (Map.Entry<String, EntityType> entry : entityMap.entrySet()) {
			EntityType type = entry.getValue();
			for (Map.Entry<String, IDataEntityProperty> it : type.getFields().entrySet()) {
				IDataEntityProperty dtprop = it.getValue();
				if (dtprop instanceof ModifierProp) {
					fieldKeys.add(dtprop.getName());
					break;
				}
			}
			IModifyTimeProperty modifyTimeProperty = type.getModifyTimeProperty();
			if (modifyTimeProperty != null) {
				fieldKeys.add(modifyTimeProperty.getName());
			}
		}
		getOperateLog().endMothed("preparePropertys(fieldKeys)", null);
	}

	/**
	 * Hook for field keys that depend on the ids; it delegates to the facade.
	 */
	protected void preparePropertys(Object[] ids, List<String> fieldKeys) {
		this.facade.afterPreparePropertys(this, ids, fieldKeys);
	}

	/**
	 * The log-cancel flag is preset from the metadata and plugin switches, so later steps only
	 * need to check isCancelWriteLog.
	 */
	protected OperationResult createOperationResult() {
		OperationResult result = new OperationResult();
		if (dataEntities != null)
			result.setBillCount(dataEntities.length);
		result.setCancelWriteLog(!operationLogEnable());
		return result;
	}

	/**
	 * True when the operation's metadata allows logging; otherwise only create or delete
	 * operations with audit field plugins installed enable it.
	 */
	private boolean operationLogEnable() {
		if (openOperationLogButton()) {
			return true;
		}
		return createOrDeleteOperationLogEnableForPlugin();
	}

	private boolean openOperationLogButton() {
		return !cancelWriteLog();
	}

	/**
	 * Missing metadata or a missing "logEnable" entry both count as enabled, so this returns true
	 * only for an explicit false.
	 */
	protected boolean cancelWriteLog() {
		if(operateMetaMap == null) {
			return false;
		}
		Object logEnable = operateMetaMap.get("logEnable");
		boolean logEnableFlag = logEnable == null || (boolean) logEnable;
		return !logEnableFlag;
	}

	/**
	 * Delete never qualifies; save and submit qualify when at least one row was read from the
	 * database, so an all-new or empty batch does not; every other operation type always
	 * qualifies.
	 */
	private boolean canWriteAuditLogByPlugin() {
		String operationType = getOperationType();
		if ("delete".equals(operationType)) {
			return false;
		} else if ("save".equals(operationType) || "submit".equals(operationType)) {
			return Objects.nonNull(dataEntities) && Arrays.stream(dataEntities)
				.anyMatch(o -> o.getDataEntityState().getFromDatabase());
		} else {
			return true;
		}
	}

	/**
	 * Prepares both validation contexts and puts every row's bill number on the result before
	 * running the validators, so error messages can name rows.
	 */
	protected ValidateResultCollection tryValidate() {
		getOperateLog().beginMothed("tryValidate()", "EntityOperateService.tryValidate() begin.");
		List<Map<String, Object>> validationMeta = (List<Map<String, Object>>) operateMetaMap.get(VALIDATIONS);
		ValidateContext validateContext = createValidateContext(validationMeta);
		ValidationService localValidationService = getValidationService();
		// The permission context is stored on the service rather than passed, because only the
		// permission validators use it.
		localValidationService.setPermessionEntityValidateContext(createPermissionEntityValidateContext(validationMeta));

		Map<Object, String> billNos = buildBillNoMaps();
		operationResult.getBillNos().putAll(billNos);
		getOperateLog().endMothed("tryValidate()", null);
		return localValidationService.validate(validateContext);
	}

	/**
	 * Adds the built-in validators in a fixed order: special data permission first, then function
	 * permission, data mutex, bill existence (only for rows that did not come from excute(ids)),
	 * facade additions, and the temporary attachment timeout validator last.
	 */
	protected void addDefaultValidator(List<AbstractValidator> validators) {
		String entityKey = billEntityType.getName();
		String operateName = getOpName();
		String operateType = (String) operateMetaMap.get("type");

		// 特殊数据权限校验器放在所有校验器前面
		SpecialDataPermValidator specDataPermValidator = new SpecialDataPermValidator();
		specDataPermValidator.setEntityKey(entityKey);
		specDataPermValidator.setOperateKey(operationKey);
		specDataPermValidator.setOperationName(operateName);
		specDataPermValidator.setOperateType(operateType);

		validators.add(specDataPermValidator);

		// 功能权限校验器
		FunctionPermValidator funPermValidator = new FunctionPermValidator();
		funPermValidator.setEntityKey(entityKey);
		funPermValidator.setOperateKey(operationKey);
		funPermValidator.setOperationName(operateName);
		funPermValidator.setOperateType(operateType);
		validators.add(funPermValidator);

		// 数据互斥校验器
		MutexValidator mutexValidator = new MutexValidator();
		mutexValidator.setOperationCtx(this.getOperationContext());
		mutexValidator.setEntityKey(entityKey);
		mutexValidator.setOperationName(operateName);
		mutexValidator.setOperateKey(operationKey);
		mutexValidator.setOperateType(operateType);

		validators.add(mutexValidator);

		if (!invokeByIds) {// 前端调用的操作需要进行单据存在性校验
			BillExistsValidator billExistsValidator = new BillExistsValidator();
			billExistsValidator.setEntityKey(entityKey);
			billExistsValidator.setOperationName(operateName);
			billExistsValidator.setOperateKey(operationKey);
			billExistsValidator.setOperateType(operateType);

			validators.add(billExistsValidator);
		}
		// Facade validators go after the built-in ones, and the attachment validator always comes
		// after them.
		this.facade.addDefaultValidator(validators, this.billEntityType, this.operateMetaMap, this.operationKey, this, getOperateLog());

		IAttachmentFieldModelProxy attachmentFieldModelProxy = ServiceFactory.getService(IAttachmentFieldModelProxy.class);
		AbstractValidator attValidator = (AbstractValidator) attachmentFieldModelProxy.newTempAttTimeOutValidator();
		attValidator.setEntityKey(entityKey);
		attValidator.setOperationName(operateName);
		attValidator.setOperateKey(operationKey);
		attValidator.setOperateType(operateType);
		validators.add(attValidator);

	}

	/**
	 * Built once and cached: default validators, then those from the metadata, and the combined
	 * list is handed to business rules and plugins, which may add, remove or reorder entries
	 * before the service adopts them. Later calls return the cached service even if the rows
	 * change.
	 */
	private ValidationService getValidationService() {
		if (validationService == null) {
			List<Map<String, Object>> validationMeta = (List<Map<String, Object>>) operateMetaMap.get(VALIDATIONS);
			String operateType = (String) operateMetaMap.get("type");
			String operateName = this.getOpName();
			validationService = this.createValidationService();
			validationService.setOperateLog(getOperateLog());

			List<AbstractValidator> validators = new ArrayList<>();
			addDefaultValidator(validators);

			List<AbstractValidator> opValidators = validationService.buildValidators(validationMeta, operateType, operationKey, operateName);
			validators.addAll(opValidators);

			// 构建效验器之后，提供给插件操作
			getOperateLog().beginMothed("fireOnAddValidators", null);
			// Business rules get the list before plugins here, and the list left in the args is
			// the one that is used.
			AddValidatorsEventArgs args = new AddValidatorsEventArgs(dataEntities, validators);
			opBizRuleService.fireOnAddValidators(args);
			plugInProxy.fireOnAddValidators(args);
			getOperateLog().endMothed("fireOnAddValidators", null);
			validationService.addAllValidator(args.getValidators());
		}

		return validationService;
	}

	private ValidateContext createPermissionEntityValidateContext(List<Map<String, Object>> validationMeta) {

		ValidateContext validateContext;
		// 用于功能权限、特殊业务数据权限服务的入口单据实体id
		String permessionEntityId = getOption().getVariableValue("permissionentityid", "");
		// A non-blank "permissionentityid" option checks permissions against that entity instead
		// of the operated one; otherwise the normal context is reused.
		if (StringUtils.isNotBlank(permessionEntityId)) { // 使用主表实体标识
			validateContext = new PermissionValidateContext(validationMeta, permessionEntityId, operationKey, buildValidateContextDataEntitySet());
			initValidateContext(validateContext);
		} else {
			validateContext = createValidateContext(validationMeta);
		}
		return validateContext;
	}

	/**
	 * Copies metadata, option, progress, function library, type and name into the context.
	 * Mandatory-field checking is switched on only by an enabled "MustInput" rule whose
	 * "skipMustInput" is present and false; a missing flag leaves the context's default.
	 */
	private void initValidateContext(ValidateContext validateContext) {
		validateContext.setOperateMetaMap(operateMetaMap);
		validateContext.setOption(getOption());
		validateContext.setOperateProgress(operateProgress);
		// 设置函数库
		validateContext.setFuncLib(getFuncLib());

		String operateType = (String) operateMetaMap.get("type");
		String operateName = this.getOpName();
		validateContext.setOperateType(operateType);
		validateContext.setOperateName(operateName);

		// 设置是否需要校验必录
		ArrayList<Map<String, Object>> validations = (ArrayList<Map<String, Object>>) operateMetaMap.get(VALIDATIONS);
		for (Map<String, Object> validation : validations) {
			if ((Boolean) validation.get("enabled")) {
				if ("MustInput".equals(validation.get("ruleType"))) {
					Object skipMustInput = validation.get("skipMustInput");
					if (skipMustInput != null && !(Boolean) skipMustInput)
						validateContext.setCheckMustInput(true);
				}
			}
		}
	}

	/**
	 * Hook returning the rows validators will see; by default it is the full extended set.
	 */
	protected ExtendedDataEntitySet buildValidateContextDataEntitySet() {
		return extendDataEntitySet;
	}

	private ValidateContext createValidateContext(List<Map<String, Object>> validationMeta) {
		// The bill count comes from the result, which is the number of ids on the id-based path
		// even when fewer rows were loaded.
		ValidateContext validateContext = new ValidateContext(validationMeta, billEntityType.getName(), operationKey,buildValidateContextDataEntitySet());
		validateContext.setBillEntityType(billEntityType);
		validateContext.setSubEntityType(this.subEntityType);
		validateContext.setDataEntityLength(getOperationResult().getBillCount());

		// The validate prefix is asked from plugins and then business rules only when rows are
		// present, and the rules' answer is the one read from the shared args.
		if (dataEntities != null && dataEntities.length > 0) {
			ValidatePrefixArgs validatePrefixArgs = new ValidatePrefixArgs();
			plugInProxy.fireValidatePrefix(validatePrefixArgs);
			opBizRuleService.fireValidatePrefix(validatePrefixArgs);
			String validatePrefix = validatePrefixArgs.getPropName();
			validateContext.setValidatePrefix(validatePrefix);
		}

		initValidateContext(validateContext);
		return validateContext;
	}

	/**
	 * Hook for subclasses to supply a different validation service for this entity.
	 */
	protected ValidationService createValidationService() {
		return new ValidationService(operationContext.getEntityTypeId());
	}

	/**
	 * An interaction raised by a handler becomes a cancel on the args, so doExcete stops the run
	 * like any other cancel, unless "ignoreinteraction" asks for it to be rethrown.
	 */
	private void fireBeforeExecuteOperationTransaction(BeforeOperationArgs beforeArgs) {
		try {
			plugInProxy.fireBeforeExecuteOperationTransaction(beforeArgs);
			opBizRuleService.fireBeforeExecuteOperationTransaction(beforeArgs);
		} catch (KDInteractionException ex) {
			if (Boolean.parseBoolean(getOption().getVariableValue("ignoreinteraction", String.valueOf(false))))
				throw ex;
			getOperationResult().setSuccess(false);
			getOperationResult().setSponsor(ex.getSponsor());
			getOperationResult().setInteractionContext(ex.getInteractionContext());
			getOperationResult().setCancelWriteLog(true);
			beforeArgs.cancel = true;
		}
	}

	/**
	 * Each task gets the shared context, the committed rows and the result, inside its own trace
	 * span.
	 */
	private void callOperationTask(DynamicObject[] objs) {
		for (IOperationTask operationTask : operationTasks) {
			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_MSTASK, operationTask.getClass().getSimpleName() + "#execute")) {
				getOperateLog().beginMothed("Task." + operationTask.getClass().getSimpleName() + ".execute()", null);
				operationTask.execute(getOperationContext(), objs, getOperationResult());
				getOperateLog().endMothed("Task." + operationTask.getClass().getSimpleName() + ".execute()", null);
			}
		}
	}

	// 获取业务类型操作定义
	private List<IOperationTask> getOperationTask() {
		// Creates one instance per configured task class. A failure while creating any task is
		// logged, and the tasks already created are kept while the rest are not created.
		Map<String, String> taskDefs = OpBizRuleTypeLoader.loadOperationTask();
		List<IOperationTask> list = new ArrayList();
		if (taskDefs != null)
			try {
				for (Map.Entry<String, String> taskDef : taskDefs.entrySet()) {
					Class<?> cls = TypesContainer.getOrRegister(taskDef.getValue());
					IOperationTask task = (IOperationTask) TypesContainer.createInstance(cls);
					list.add(task);
				}
			} catch (Exception e) {
				log.error(e);
			}

		return list;
	}

	/**
	 * Reports ids that passed the mutex but were not loaded. Ids are compared as strings, and
	 * blank ids or "0" are ignored. Example: ids [1,2,3,0] with rows for 1 and 3 give one missing
	 * id, 2, so a single error saying 1 record does not exist is added and 2 is removed from the
	 * success ids.
	 */
	private void notExistRecords(Object[] ids, DynamicObject[] objs) {
		if (objs.length < ids.length) {
			Set<String> objIds = new HashSet<>(objs.length);
			for (DynamicObject obj : objs) {
				objIds.add(String.valueOf(obj.getPkValue()));
			}
			Map<String, Object> notExistIdMap = new HashMap<>(ids.length);
			for (Object id : ids) {
				String idString = String.valueOf(id);
				if (!(StringUtils.isBlank(idString) || StringUtils.equals("0", idString)) && !objIds.contains(idString)) {
					notExistIdMap.put(idString, id);
				}
			}
			if (!notExistIdMap.isEmpty()) {
				String message = String.format(ResManager.loadKDString("有%s条数据不存在。", "EntityOperateService_21", BOS_MSERVICE_OPERATION, new Object[0]), notExistIdMap.size());
				operationResult.addErrorInfo(new ValidationErrorInfo("", "", 0, 0, "notExistRecords", "", message, ErrorLevel.Error));
				operationResult.removeSuccessPkIds(new ArrayList<Object>(notExistIdMap.values()));
				getOperateLog().info("not exist ids:" + String.join(",", notExistIdMap.keySet()));
			}
		}
	}

	/**
	 * Adds each variable of the precondition expression that is not yet in the list; e.g. the
	 * precondition "billno=a" adds "billno".
	 */
	private void getReferenceFields(String preCondition, List<String> fieldKeys) {
		if(StringUtils.isNotBlank(preCondition)) {
			String[] keyList = CalcExprParser.getExprVariables(preCondition);
			for(String p:keyList) {
				if(!fieldKeys.contains(p)) {
					fieldKeys.add(p);
				}
			}
		}
	}

	/**
	 * Looked up on each call; used only by recycleNumber.
	 */
	private ICodeRuleService getCodeRuleService() {
		return ServiceFactory.getService(ICodeRuleService.class);
	}

	/**
	 * 释放单据编码
	 * 
	 * @param obj
	 *            需要释放编码的单据数据包
	 * @deprecated
	 * @see #recycleNumber(DynamicObject[])
	 */
	@Deprecated
	protected void recycleNumber(DynamicObject obj) {
	}

	/**
	 * 释放单据编码，支持单据编码的批量回收
	 * 
	 * @param objs
	 *            需要释放编码的单据数据包
	 */
	protected void recycleNumber(DynamicObject[] objs) {
		// Does nothing for empty input, non-bill entities or bills without a bill number field;
		// otherwise it hands back, in one batch call, the numbers of the rows whose bill number is
		// not blank.
		if (objs == null || objs.length == 0) {
			return;
		}

		// 基础资料不处理
		if (!(billEntityType instanceof BillEntityType)) {
			return;
		}

		String billNoField = ((BillEntityType) billEntityType).getBillNo();
		if (StringUtils.isBlank(billNoField)) {
			return;
		}

		getOperateLog().beginMothed("recycleNumber()", null);
		List<String> billNos = new ArrayList<String>();
		List<DynamicObject> objList = new ArrayList<DynamicObject>();
		// The rows and the numbers are collected together so the two arrays passed to the service
		// stay aligned by index.
		for (DynamicObject obj : objs) {
			String billNo = obj.getString(billNoField);
			if (StringUtils.isNotBlank(billNo)) {
				billNos.add(billNo);
				objList.add(obj);
			}
		}
		if (!billNos.isEmpty()) {
			ICodeRuleService codeRuleService = getCodeRuleService();
			codeRuleService.recycleBatchNumber(billEntityType.getName(), objList.toArray(new DynamicObject[0]), null, billNos.toArray(new String[0]));
		}
		getOperateLog().endMothed("recycleNumber()", null);
	}

	/**
	 * The function library is fetched once and shared by every validation context.
	 */
	protected FunctionManage getFuncLib() {
		if (funcLib == null)
			funcLib = FunctionManage.get();
		return funcLib;
	}

	// 保存单据附件
	protected void persistAttachments(DynamicObject[] successObjs) {
		// Delegates to the attachment service with the current option.
		getOperateLog().beginMothed("persistAttachments()", null);
		IAttachmentOperateService attService = ServiceFactory.getService(IAttachmentOperateService.class);
		attService.persistAttachments(getOption(), successObjs);
		getOperateLog().endMothed("persistAttachments()", null);
	}

	// 删除图片
	protected void deletePictures(DynamicObject[] successObjs) {
		// Delegates image removal to the image service with the current option.
		getOperateLog().beginMothed("removeImage()", null);
		IImageOperateService attService = ServiceFactory.getService(IImageOperateService.class);
		attService.removeImage(getOption(), successObjs);
		getOperateLog().endMothed("removeImage()", null);
	}

	/**
	 * Any failure while logging is only written to the ordinary log, so logging cannot break the
	 * operation.
	 */
	private void writeLogWithoutError(OperationResult opResult) {
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "writeLogWithoutError")) {
			writeLog(opResult);
		} catch (Exception e) {
			// 防止打印日志异常影响下面业务
			log.error(e);
		}
	}

	/**
	 * Writes one success row per committed row to the operation log and, where monitored fields
	 * changed, to the audit log, then adds the failure rows. It leaves early when the result
	 * cancels logging and no plugin watches fields, when an "api" client has API logging off and
	 * no "needlog" option, or when neither log is needed. At the end it marks the result as logged
	 * so later calls do nothing.
	 */
	protected void writeLog(OperationResult opResult) {

		final String log_MothedName = "writeLog()";
		if (opResult.isCancelWriteLog() && !getBizModifyDirtyManager().existMonitorFieldFromPlugin())
			return;
		if (("api".equals(RequestContext.get().getClient()))
				&& !checkApiLogOpen()
				&& !"true".equalsIgnoreCase(option.getVariableValue("needlog", "false"))) {
			return;
		}
		if(!isNeedApplog()&&!isNeedAuditlog())
		{
		    return;
		}
		getOperateLog().beginMothed(log_MothedName, null);

		ILogService logService = ServiceFactory.getService(ILogService.class);

		List<AppLogInfo> appLogInfoList = new ArrayList<>(10);
		List<AppLogInfo> aduitLogList = new ArrayList<>(10);
		IDataEntityProperty billNoProp = null;
		MainOrgProp mainOrgProp = null;
		// Key, bill number, main org and key field come from the trimmed type, so they must be
		// among the loaded fields to carry values.
		ISimpleProperty pkProp = subEntityType.getPrimaryKey();
		IDataEntityProperty keyFieldProp = null;

		if (subEntityType instanceof BasedataEntityType) {// 基础资料默认取编号和名称
			BasedataEntityType bdType = (BasedataEntityType) subEntityType;
			if (StringUtils.isNotBlank(bdType.getNumberProperty())) {
				billNoProp = subEntityType.findProperty(bdType.getNumberProperty());
			}
			mainOrgProp = bdType.getMainOrgProperty();
			// 使用BillKeyFieldId标识DynamicObject中的主键标识
			if (StringUtils.isNotBlank(bdType.getBillKeyField())) {
				keyFieldProp = subEntityType.findProperty(bdType.getBillKeyField());
			}
		} else if (subEntityType instanceof BillEntityType) {// 单据默认取单据编号
			billNoProp = subEntityType.findProperty(((BillEntityType) subEntityType).getBillNo());
			mainOrgProp = ((BillEntityType) subEntityType).getMainOrgProperty();
			keyFieldProp = subEntityType.findProperty(((BillEntityType) subEntityType).getBillKeyField());
		}

		// Audit rows are skipped for rows of an application listed as disabled, or of an
		// application extending one.
		boolean isNeedAuditLog = isNeedAuditlog() && !disableLog(getBizAppId());

		boolean logDetail = wirteDetailLog();
		getOperateLog().beginMothed(String.format("writeAuditLog(%s)", isNeedAuditLog), String.valueOf(isNeedAuditLog));

		// Only rows actually written get success rows; validation failures are written by
		// writeErrorInfoForOperationLog.
		for (DynamicObject successObj : _successDataEntities) {
			String billNo = billNoProp == null ? "" : (String) billNoProp.getValue(successObj);

			String keyCaption = billNoProp == null ? "" : billNoProp.getDisplayName().toString();
			// A configured key field replaces the bill number in the description, but the bill
			// number is still used as the keyword below.
			String keyMsg = billNo;
			// 使用自定义字段，如果存在，那么使用定义的字段来描述；
			if (keyFieldProp != null) {
				keyMsg = (String) keyFieldProp.getValue(successObj);
				keyCaption = keyFieldProp.getDisplayName().toString();
			}

			// Stays 0 unless the main org value is a loaded object; buildOpLogInfo then uses the
			// request's org.
			Long mainOrgId = 0L;
			if (mainOrgProp != null) {
				Object value = mainOrgProp.getValue(successObj);
				if(value instanceof DynamicObject) {
					DynamicObject mainOrg = (DynamicObject) value;
					mainOrgId = (Long)mainOrg.getPkValue();
				}
			}

			MultiLangEnumBridge opDesc = null;
			String[] args = new String[0];

			// The detailed setting chooses between "caption：key，name成功", "name成功" and a plain
			// success text; without detailed logging the description never names the row.
			if (logDetail && StringUtils.isNotBlank(keyMsg)) {
				opDesc = new MultiLangEnumBridge("%1$s：%2$s，%3$s成功", "EntityOperateService_17", BOS_MSERVICE_OPERATION);
				args = new String[] { keyCaption, keyMsg, getOpName() };
			} else if (logDetail) {
				opDesc = new MultiLangEnumBridge("%s成功", "EntityOperateService_16", BOS_MSERVICE_OPERATION);
				args = new String[] { getOpName() };
			} else {
				opDesc = new MultiLangEnumBridge("操作成功", "EntityOperateService_22", BOS_MSERVICE_OPERATION);
			}
			OpLogAppInfo logInfo = buildLogInfo(mainOrgId, opDesc, args);
			logInfo.setStatus("1");
			// Without a bill number the primary key, or an empty string, is used as both bill
			// number and keyword.
			if (StringUtils.isNotBlank(billNo)) {
				logInfo.setModifyBillNo(billNo);
				logInfo.setKeyWord(billNo);
			} else {
				Object pkValue = successObj.getPkValue();
				logInfo.setModifyBillNo(pkValue == null ? "" : pkValue.toString());
				logInfo.setKeyWord(pkValue == null ? "" : pkValue.toString());
			}
			// A subclass name wins; otherwise, only in zh_CN, the name from getLogOperateName
			// replaces the one buildOpLogInfo set.
			MultiLangEnumBridge opLogName = getOpLogName(successObj);
			if (opLogName != null) {
				logInfo.setOpName(operationKey, opLogName);
			} else if (Lang.get() == Lang.zh_CN) {
				// 兼容单据实现新操作接口情况，单据会返回国际化对象，此处不需要再取中文描述
				logInfo.setOpName(getLogOperateName(successObj));
			}

			// A row goes to the operation log only when logging is not cancelled and app logging
			// is needed; the audit path is decided separately.
			if (!opResult.isCancelWriteLog() && isNeedApplog()) {
				appLogInfoList.add(logInfo);
			}
			if (isNeedAuditLog) {
				AppLogInfo newInfo = writeAuditLog(opResult, logInfo, successObj, pkProp);
				if (newInfo != null) {
					aduitLogList.add(newInfo);
				}
			}

		}
		if (!appLogInfoList.isEmpty()) {
			logService.addBatchLog(appLogInfoList);
		}
		// Audit rows are saved in one call under the current user.
		if (!aduitLogList.isEmpty()) {
			Long userId = RequestContext.get().getCurrUserId();
			String userName = RequestContext.get().getUserName();
			AduitLogServiceHelper.addLog(aduitLogList, userId, userName);
		}

		// Runs before the cancel flag is set below, since it also returns early on that flag.
		writeErrorInfoForOperationLog(opResult, logService, billNoProp, mainOrgProp, logDetail);

		// Marking the result as logged is what stops the second call from excute from writing the
		// same rows again.
		opResult.setCancelWriteLog(true);
		getOperateLog().endMothed(log_MothedName, null);
	}

	private boolean writeOperationLogEnable(OperationResult opResult) {
		if (!opResult.isCancelWriteLog()) {
			return true;
		}
		return createOrDeleteOperationLogEnableForPlugin();
	}

	/**
	 * Only delete operations, or save and submit of entirely new rows, qualify, and only if at
	 * least one audit field extension plugin is installed.
	 */
	private boolean createOrDeleteOperationLogEnableForPlugin() {
		String operationType = getOperationType();
		if (!"delete".equalsIgnoreCase(operationType) && !isCreateNewData(operationType)) {
			return false;
		}
		PluginProxy<IAuditLogFieldExtPlugin> auditLogFieldExtPluginPluginProxy = PluginProxy.create(IAuditLogFieldExtPlugin.class, "kd.bos.entity.plugin.IAuditLogFieldExtPlugin.getMonitorFields");
		return !CollectionUtils.isEmpty(auditLogFieldExtPluginPluginProxy.getPlugins());
	}

	/**
	 * allMatch on an empty stream is true, so an empty row array counts as new data while a null
	 * array does not.
	 */
	private boolean isCreateNewData(String operationType) {
		if (!"save".equals(operationType) && !"submit".equals(operationType)) {
			return false;
		}
		return Objects.nonNull(dataEntities) && Arrays.stream(dataEntities)
			.allMatch((o) -> !o.getDataEntityState().getFromDatabase());
	}

	/**
	 * Writes one failure row per error or validate info, unless logging is cancelled, app logging
	 * is off or there are no infos. The org and bill number of a row are found first by primary
	 * key, then by data index; for ids rejected by the mutex the bill number comes from
	 * mutexFailedBillNos.
	 */
	private void writeErrorInfoForOperationLog(OperationResult opResult, ILogService logService, IDataEntityProperty billNoProp, MainOrgProp mainOrgProp, boolean logDetail) {
		List<IOperateInfo> errorInfos = opResult.getAllErrorOrValidateInfo();
		if (opResult.isCancelWriteLog() || !isNeedApplog() || errorInfos.isEmpty())
			return;
		List<AppLogInfo> appLogInfoList = new ArrayList<AppLogInfo>(errorInfos.size());
		// Rows are indexed both by data index and by bill key, because an info may carry either
		// one.
		ExtendedDataEntity[] billDataEntitys = extendDataEntitySet.FindByEntityKey(subEntityType.getName());
		Map<Integer, DynamicObject> dataIndexMap = new HashMap<Integer, DynamicObject>(billDataEntitys.length);
		Map<Object, DynamicObject> dataPkMap = new HashMap<Object, DynamicObject>(billDataEntitys.length);
		for (ExtendedDataEntity dataEntity : billDataEntitys) {
			dataIndexMap.put(dataEntity.getDataEntityIndex(), dataEntity.getDataEntity());
			if (dataEntity.getBillPkId() != null) {
				dataPkMap.put(dataEntity.getBillPkId(), dataEntity.getDataEntity());
			}
		}

		for (IOperateInfo errorInfo : errorInfos) {
			AppLogInfo logInfo;
			Long mainOrgId = 0L;
			String billNo = null;

			if ((mainOrgProp != null || billNoProp != null) && errorInfo instanceof OperateErrorInfo) {
				boolean findObj = true;
				DynamicObject billObj = null;
				if (errorInfo.getPkValue() != null) {
					billObj = dataPkMap.get(errorInfo.getPkValue());
					if (billObj == null) {
						billNo = mutexFailedBillNos.get(errorInfo.getPkValue());
					}
				}

				// The index lookup is used only for validation infos; if the row found there has a
				// different key than the info, it is not used.
				if (billObj == null) {
					if (errorInfo instanceof ValidationErrorInfo) {
						int dataIndex = ((ValidationErrorInfo) errorInfo).getDataEntityIndex();
						billObj = dataIndexMap.get(dataIndex);
						if (billObj != null && errorInfo.getPkValue() != null) {
							if (!errorInfo.getPkValue().equals(billObj.getPkValue())) {
								findObj = false;
							}
						}
					}
				}

				if (findObj && billObj != null) {
					if (mainOrgProp != null) {
						Object value = mainOrgProp.getValue(billObj);
						if(value instanceof DynamicObject) {
							DynamicObject mainOrg = (DynamicObject) value;
							mainOrgId = (Long)mainOrg.getPkValue();
						}
					}

					if (billNoProp != null) {
						Object billNoValue = billNoProp.getValue(billObj);
						billNo = billNoValue == null ? null : billNoValue.toString();
					}
				}
			}

			// Detailed mode logs the error message itself; otherwise only a generic failure text
			// is stored.
			if (logDetail) {
				logInfo = buildLogInfo(mainOrgId, new MultiLangEnumBridge("%s", "EntityOperateService_26", BOS_MSERVICE_OPERATION), errorInfo.getMessage());
			} else {
				logInfo = buildLogInfo(mainOrgId, new MultiLangEnumBridge("操作失败", "EntityOperateService_24", BOS_MSERVICE_OPERATION));
			}
			logInfo.setStatus("0");
			// A bill number is preferred; otherwise the info's key is used; with neither the row
			// has no bill number.
			if (StringUtils.isNotBlank(billNo)) {
				logInfo.setModifyBillNo(billNo);
			} else if (errorInfo.getPkValue() != null) {
				logInfo.setModifyBillNo(String.valueOf(errorInfo.getPkValue()));
			}
			appLogInfoList.add(logInfo);
		}
		if (!appLogInfoList.isEmpty()) {
			logService.addBatchLog(appLogInfoList);
		}
	}

	/**
	 * Resolves the application id from the "appnumber" option, else from the entity's business app
	 * number or its app id. The "bos" number is not looked up, and an empty id falls back to the
	 * app that owns the entity in metadata. Errors are logged and never null is returned; the
	 * worst case is "".
	 */
	private String getBizAppId() {
		String appId = "";
		String appNumber = getOption().getVariableValue("appnumber", "");
		try {
			if (StringUtils.isBlank(appNumber)) {
				appNumber = StringUtils.isNotBlank(subEntityType.getBizAppNumber()) ? subEntityType.getBizAppNumber() : subEntityType.getAppId();
			}
			if (!StringUtils.equals("bos", appNumber)) {
				appId = getAppIdByNumber(appNumber);
			}
			if (StringUtils.isEmpty(appId)) {
				String originAppNum = MetadataDao.getAppNumberByEntityNumber(billEntityType.getName());
				if (StringUtils.isNotBlank(originAppNum)) {
					appId = AppReader.getAppIdByNumber(originAppNum);
				}
			}
		} catch (Exception e) {
			log.error("getBizAppId,error,appNumber={}", appNumber, e);
		}
		return appId != null ? appId : "";
	}

	/**
	 * Returns null when the app is unknown or the lookup throws, which makes getBizAppId try the
	 * metadata fallback.
	 */
	private String getAppIdByNumber(String appNumber) {
		try {

			AppInfo appInfo = AppMetadataCache.getAppInfoByNumber(appNumber);
			if (null == appInfo) {
				return null;
			}
			return appInfo.getId();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Builds an audit row for one committed row, or returns null. It needs a successful result and
	 * a primary key, and either monitored fields that changed or an operation key equal to
	 * "delete". Plugins and rules may edit the modify info before the content is built, and an
	 * empty content yields null.
	 */
	private AppLogInfo writeAuditLog(OperationResult opResult, AppLogInfo oldLogInfo, DynamicObject successObj, ISimpleProperty pkProp) {
		try (EntityTraceSpan span = EntityTracer.create("EntityOperateService", "writeAuditLog")) {
			// 操作成功则记录日志
			if (opResult.isSuccess()) {
				if (pkProp == null || pkProp.getValue(successObj) == null) {
					return null;
				}

				Object pkVal = pkProp.getValue(successObj);
				String pkValStr = pkVal.toString();

				String[] modifyFieldsInMonitor = getBizModifyDirtyManager().getModifyFieldsFullNameInMonitor(pkValStr);
				if(span.isRealtime()){
					span.addTag("pkValStr", pkValStr);
					span.addTag("modifyFieldsInMonitor", Arrays.toString(modifyFieldsInMonitor));
					span.addTag("operationKey", operationKey);
				}

				if (modifyFieldsInMonitor.length > 0 || (modifyFieldsInMonitor.length == 0 && "delete".equals(operationKey))) {
					AppLogInfo logInfo = new AppLogInfo();
					logInfo.setBizAppID(oldLogInfo.getBizAppID());
					logInfo.setBizObjID(oldLogInfo.getBizObjID());
					logInfo.setClientType(oldLogInfo.getClientType());
					logInfo.setModifyBillNo(oldLogInfo.getModifyBillNo());
					logInfo.setClientIP(oldLogInfo.getClientIP());
					logInfo.setOrgID(oldLogInfo.getOrgID());
					// Field names are wrapped in commas, e.g. ["a","b"] becomes ",a,b,", and then
					// cut to 2000 characters.
					String modifyFields = String.join(",", modifyFieldsInMonitor);
					if (!StringUtils.isBlank(modifyFields)){
						modifyFields = "," + modifyFields + ",";
					}
					if (modifyFields.length() > 2000) {
						modifyFields = modifyFields.substring(0, 2000);
					}
					logInfo.setModifyFields(modifyFields);

					EntityModifyInfo entityModifyInfo = getBizModifyDirtyManager().getEntityModifyInfo(pkValStr);

					// 调用插件修改日志内容
					BeforeSaveAuditLogArg beforeSaveAuditLog = new BeforeSaveAuditLogArg(entityModifyInfo);
					// Plugins fire before business rules here, and both act on the same modify
					// info before it is turned into content.
					plugInProxy.fireBeforeSaveAuditLog(beforeSaveAuditLog);
					opBizRuleService.fireBeforeSaveAuditLog(beforeSaveAuditLog);

					getBizModifyDirtyManager().buildContent(pkValStr, entityModifyInfo);
					getBizModifyDirtyManager().getModifyContent(pkValStr);

					Tuple<String, String> modifyContent1 = getBizModifyDirtyManager().getModifyContent(pkValStr);
					if(modifyContent1 != null) {
						String summaryContent = modifyContent1.item1;
						// A summary longer than 510 characters becomes its first 507 characters
						// plus "...", exactly 510 in all.
						if(summaryContent != null && summaryContent.length() > 510) {
							summaryContent = summaryContent.substring(0, 507) + "...";
						}
						logInfo.setModifyContent(summaryContent);
						logInfo.setModifyContentTag(modifyContent1.item2);
						// A bill id is set only when a content tag exists, formed from the key
						// plus the manager's modify flag for that key.
						if(StringUtils.isNotBlank(modifyContent1.item2)) {
							logInfo.setModifyBillID(pkValStr + getBizModifyDirtyManager().getModifyFlag(pkValStr));
						}
					}
					
					// Without content there is nothing to audit, so the row is dropped.
					if (StringUtils.isBlank(logInfo.getModifyContent())) {
						return null;
					}
					if (StringUtils.isBlank(logInfo.getModifyBillNo())) {
						logInfo.setModifyBillNo(pkValStr);
					}
					logInfo.setOpName(operationKey);
					logInfo.setOpDescription(getOpName());
					if(span.isRealtime()){
						span.addTag("bizAppID", logInfo.getBizAppID());
						span.addTag("opDesc", logInfo.getOpDescription());
					}
					
					return logInfo;
				}

			}
			return null;
		}
	}

	/**
	 * Adds the ids of applications extending a disabled one, then reports whether the given id is
	 * in the combined set.
	 */
	private boolean disableLog(String bizAppID) {
		Set<String> disabledAppIds = ManageServiceHelper.getDisabledAppIds();
		Set<String> extendAppIds = getExtendAppIds(disabledAppIds);
		disabledAppIds.addAll(extendAppIds);
		if (!disabledAppIds.isEmpty() && disabledAppIds.contains(bizAppID)) {
			log.info("当前操作表单：{}所属应用已被禁用，因此对此操作发生变化不记录至审核日志。", subEntityType.getName());
			return true;
		}
		return false;
	}

	/**
	 * Returns the ids of app records whose "masterid" is in the given set, read from the cache;
	 * blank ids are skipped.
	 */
	private Set<String> getExtendAppIds(Set<String> bizAppId){
		String selectFields = "id";
		QFilter[] filters = {new QFilter("masterid", "in", bizAppId)};
		Map<Object, DynamicObject> dynamicObjects = BusinessDataServiceHelper.loadFromCache("bos_devportal_bizapp", selectFields, filters);
		Set<String> extendAppIds = new HashSet<>();
		if (dynamicObjects != null && dynamicObjects.size() > 0) {
			for(DynamicObject dynamicObject : dynamicObjects.values()){
				String id = dynamicObject.getString("id");
				if(StringUtils.isNotBlank(id)){
					extendAppIds.add(id);
				}
			}
		}
		return extendAppIds;
	}

	/**
	 * Maps each row's primary key to its number field (basedata) or bill number field (bill);
	 * other types, or a missing property, give an empty map, and rows without a key are skipped.
	 */
	private Map<Object, String> buildBillNoMaps() {
		IDataEntityProperty billNoProp = null;
		if (subEntityType instanceof BasedataEntityType) {
			// 基础资料默认取编号
			BasedataEntityType bdType = (BasedataEntityType) subEntityType;
			if (StringUtils.isNotBlank(bdType.getNumberProperty())) {
				billNoProp = subEntityType.findProperty(bdType.getNumberProperty());
			}
		} else if (subEntityType instanceof BillEntityType) {
			// 单据默认取单据编号
			billNoProp = subEntityType.findProperty(((BillEntityType) subEntityType).getBillNo());
		}

		Map<Object, String> billNos = new HashMap<>();
		if (billNoProp == null) {
			return billNos;
		}

		for (DynamicObject billObj : dataEntities) {
			Object pkValue = billObj.getPkValue();
			if (pkValue != null) {
				String billNo = (String) billNoProp.getValue(billObj);
				billNos.put(pkValue, billNo);
			}
		}
		return billNos;
	}

	/**
	 * @see #buildLogInfo(Long, MultiLangEnumBridge, String...)
	 */
	@Deprecated
	protected AppLogInfo buildLogInfo(String msg, Long orgId) {
		// Old entry point kept for subclasses; it sets the description as a fixed string on a
		// fresh log row.
		AppLogInfo logInfo = buildOpLogInfo(orgId);
		logInfo.setOpDescription(msg);
		return logInfo;
	}

	/**
	 * With detailed logging the description is formatted now into a fixed string; otherwise the
	 * bridge and its arguments are stored on the row.
	 */
	protected OpLogAppInfo buildLogInfo(Long orgId, MultiLangEnumBridge bridge, String... args) {
		OpLogAppInfo opLogAppInfo;
		if (wirteDetailLog()) {
			String desc = PromptUtils.format(bridge.loadKDString(), args);
			opLogAppInfo = buildOpLogInfo(orgId, desc);
		} else {
			opLogAppInfo = buildOpLogInfo(orgId);
			opLogAppInfo.setOpDesc(bridge, args);
		}
		return opLogAppInfo;
	}

	/**
	 * @see #buildLogInfo(Long, MultiLangEnumBridge, String...)
	 */
	@Deprecated
	protected OpLogAppInfo buildOpLogInfo(Long orgId, String msg) {
		OpLogAppInfo opLogAppInfo = buildOpLogInfo(orgId);
		opLogAppInfo.setOpDescription(msg);
		return opLogAppInfo;
	}

	/**
	 * Fills the user, application, trimmed entity name, org, time, client type, IP and the
	 * zh_CN-preferring operation name; an org id that is null or 0 is replaced by the request's
	 * org.
	 */
	private OpLogAppInfo buildOpLogInfo(Long orgId) {
		OpLogAppInfo logInfo = new OpLogAppInfo();
		logInfo.setUserID(Long.valueOf(RequestContext.get().getUserId()));
		String appId = getBizAppId();
		logInfo.setBizAppID(appId);
		logInfo.setBizObjID(subEntityType.getName());

		if(orgId == null || Long.compare(0, orgId) == 0) {
			logInfo.setOrgID(RequestContext.get().getOrgId());
		}else {
			logInfo.setOrgID(orgId);
		}

		logInfo.setOpTime(TimeServiceHelper.now());
		logInfo.setClientType(RequestContext.get().getClient());
		logInfo.setClientIP(RequestContext.get().getLoginIP());
		logInfo.setOpName(operationKey, getLogOpName());
		return logInfo;
	}

	/**
	 * 是否输出细节操作日志
	 * false 默认输出 为开放时 只输出操作成功|失败 
	 * true 根据单据编号输出更详细信息 
	 * @return
	 * @see {@link #writeLog(OperationResult)}
	 * @see {@link #writeErrorInfoForOperationLog(OperationResult, ILogService, IDataEntityProperty, MainOrgProp, boolean)}
	 */
	private boolean wirteDetailLog() {

		// Reads the "operation_log_detail" system parameter once per instance; a missing value or
		// any failure gives false.
		if (writeDetailLog != null) {
			return writeDetailLog;
		}

		try {
			// 平台管理应用开发类 配置参数
			AppParam param = new AppParam();
			param.setAppId("83bfebc800003dac");
			param.setViewType("15");
			IParameterHelperService iParameterHelperService = ServiceSvcFactory.getService(IParameterHelperService.class);
			long rootOrgId = iParameterHelperService.getParamRootOrgId();
			param.setOrgId(rootOrgId);
			Map<String, Object> devParams = ParameterReader.loadSystemParameterFromCache(param);
			if (devParams.get("operation_log_detail") != null && Boolean.parseBoolean(String.valueOf(devParams.get("operation_log_detail")))) {
				writeDetailLog = true;
			} else {
				writeDetailLog = false;
			}
		} catch (Exception e) {
			log.error(e);
			writeDetailLog = false;
		}
		return writeDetailLog;
	}

	/**
	 * Builds the plain log summary: entity, key, up to five row keys, elapsed time since
	 * construction, up to five success ids, the message, and either one error or the first ten
	 * errors with their text masked. Null rows are skipped but still use up a slot of the five.
	 */
	private String buildOpResultLog(DynamicObject[] objs, OperationResult opResult) {
		int count = 5;// 最多显示前5条
		StringBuilder sb = new StringBuilder();
		sb.append("EntityOperateService.excute(");
		sb.append(billEntityType.getName()).append(",");
		sb.append(operationKey).append(",");
		sb.append("[");
		if (objs != null) {
			for (int i = 0; i < objs.length && i <= count; i++) {
				if (objs[i] == null)
					continue;
				if (i >= count) {
					sb.append("... total ").append(objs.length).append(" bills");
					break;
				}
				if (i > 0)
					sb.append(",");
				sb.append(String.valueOf(objs[i].getPkValue()));
			}
		}
		sb.append("]),").append("\r\n");

		// startTime is fixed when the instance is created, so this spans initialize as well.
		sb.append("cost ").append(String.valueOf(TimeServiceHelper.now().getTime() - startTime)).append(" ms,").append("\r\n");

		if (opResult == null) {
			sb.append("result = null");
		} else {
			sb.append("successIds = ");
			if (opResult.getSuccessPkIds() == null || opResult.getSuccessPkIds().isEmpty())
				sb.append("null, ");
			else {
				for (int i = 0; i < opResult.getSuccessPkIds().size() && i <= count; i++) {
					if (i >= count) {
						sb.append("... total ").append(opResult.getSuccessPkIds().size()).append(" bills");
						break;
					}
					if (i > 0)
						sb.append(",");
					sb.append(String.valueOf(opResult.getSuccessPkIds().get(i)));
				}
			}
			sb.append("\r\n");

			sb.append("Msg:").append(opResult.getMessage()).append("\r\n");

			List<IOperateInfo> errInfos = opResult.getAllErrorOrValidateInfo();
			// One error is printed without a count; several print the count and then at most ten
			// entries numbered from 1.
			if (errInfos.isEmpty())
				sb.append("ErrorInfo = null").append("\r\n");
			else if (errInfos.size() == 1) {
				sb.append("ErrorInfo_0 = ");
				appendDesensitizeLogValue(sb, errInfos.get(0).getMessage());
				sb.append("\r\n");
			} else {
				sb.append("ErrorInfos = ").append(errInfos.size()).append(" rows: ").append("\r\n");
				for (int i = 0; i < 10 && i < errInfos.size(); i++) {
					sb.append("ErrorInfo_").append(i + 1).append(": ");
					appendDesensitizeLogValue(sb, errInfos.get(i).getMessage());
					sb.append("\r\n");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Texts of seven characters or fewer are kept as they are; longer ones get the characters at
	 * positions 5 and 6 of every seven-character block replaced with '*'. Example:
	 * "abcdefghijklmno" becomes "abcde**hijkl**o". A failure is logged and leaves the builder
	 * without the text.
	 */
	private void appendDesensitizeLogValue(StringBuilder logBuilder, String input) {
		try {
			int segment = 7;
			int maskStart = 5;
			if (input == null || input.length() <= segment) {
				logBuilder.append(input);
				return;
			}
			char[] chars = input.toCharArray();
			int len = chars.length;
			for (int i = maskStart; i < len; i = i + segment) {
				chars[i] = '*';
				if (i + 1 < len) {
					chars[i + 1] = '*';
				}
			}
			logBuilder.append(new String(chars));
		} catch (Exception e) {
			log.error(e);
		}
	}

	private boolean signVerify(DynamicObject[] outSuccessObjs) {
		return getSignOperateService().signVerify(operationKey, billEntityType, getOperationResult(), getOption(), outSuccessObjs);
	}

	private static ISignOperateService signOperateService;

	private ISignOperateService getSignOperateService() {
		if (signOperateService == null) {
			signOperateService = (ISignOperateService)TypesContainer.createInstance("kd.bos.ca.operate.SignOperateService");
		}
		return signOperateService;
	}

	/**
	 * 大批量执行新线程单独执行器
	 * 
	 * @param ids
	 * @param dataEntities
	 * @return
	 */
	@Deprecated
	protected OperationResult showBigDataProgressForm(Object[] ids, DynamicObject[] dataEntities) {
		// When the option "bos_bigdata_newthread" is set and the batch counts as split-page,
		// returns a result asking the client to open the big-data executor form with the entity,
		// key, ids and option; otherwise returns null.
		if (isBigDataNewThreadExecuter() && isSplitPage(dataEntities)) {
			InteractionContext interactionContext = new InteractionContext();
			interactionContext.setCustShowFormId("bos_bigdataopexecuter");
			interactionContext.getCustShowParameter().put("entitynumber", this.billEntityType.getName());
			interactionContext.getCustShowParameter().put("opkey", operationKey);
			interactionContext.getCustShowParameter().put("pkids", StringUtils.join(ids, ","));
			interactionContext.getCustShowParameter().put("operateoption", SerializationUtils.toJsonString(getOption().getVariables()));

			OperationResult opResult = createOperationResult();
			opResult.setSponsor("OpBigDataExecute");
			opResult.setInteractionContext(interactionContext);
			return opResult;
		}
		return null;
	}

	/**
	 * 二开扩展能否启用新线程批量操作执行器
	 * 
	 * @return
	 */
	@Deprecated
	protected boolean isBigDataNewThreadExecuter() {
		// Read from the option each time with a default of false.
		return Boolean.parseBoolean(getOption().getVariableValue("bos_bigdata_newthread", String.valueOf(false)));
	}

	/**
	 * Pushes the same split-page flag to plugins, business rules and the validation service; the
	 * last call builds the service if needed.
	 */
	protected void setSplitPageFlag(DynamicObject[] dataEntities) {
		boolean splitPage = isSplitPage(dataEntities);
		plugInProxy.setSplitPage(splitPage);
		opBizRuleService.setSplitPage(splitPage);
		getValidationService().setSplitPage(splitPage);
	}

	/**
	 * 子类实现是否从页面（单据列表）大批量操作
	 * 
	 * @param dataEntities
	 * @return
	 */
	protected boolean isSplitPage(DynamicObject[] dataEntities) {
		// Default hook: no batch counts as split-page, so the flag above is always false unless a
		// subclass overrides this.
		return false;
	}

	/**
	 * 设置执行进度tip，通过fill接口反馈给控制层
	 * 
	 * @param tip
	 */
	protected void setProgressTip(String tip) {
		// Sends the tip to the main progress through the shared progress proxy.
		progressProxy.feedbackMainProgress(tip);
	}

	/**
	 * The implementation is created by class name on first use and kept until the next initialize.
	 */
	protected IBizModifyDirtyManager getBizModifyDirtyManager() {
		if (bizModifyDirtyManager == null) {
			bizModifyDirtyManager = (IBizModifyDirtyManager)TypesContainer.createInstance("kd.bos.mservice.bizlog.BizModifyDirtyManager");
		}
		return bizModifyDirtyManager;
	}

	/**
	 * 释放意向锁
	 */
	private void releaseIntentLock() {
		// Acts only when the option holds "isOpenIntentLocks" with value true and this instance is
		// one of Submit, Save or Audit.
		OperateOption option = this.getOption();
		if (option != null && option.containsVariable("isOpenIntentLocks")) {
			String isOpenIntentLocks = option.getVariableValue("isOpenIntentLocks", "false");
			if (Boolean.parseBoolean(isOpenIntentLocks) && (this instanceof Submit || this instanceof Save || this instanceof Audit)) {
				this.doReleaseIntentLock();
			}
		}
	}


	/**
	 * Releases intent locks for the non-blank keys of the rows on the operation context, as one
	 * map from entity id to key set in a single batch call; with no rows nothing is released.
	 */
	private void doReleaseIntentLock() {
		final String log_MethodName = "releaseIntentLock()";
		this.getOperateLog().beginMothed(log_MethodName, null);
		try (DataMutex dataMutex = DataMutex.create()) { //1.释放意向锁

			HashMap<String, Set<String>> entityMap = new HashMap<>(16);//同批量保存，用此结构容器存储数据
			Set<String> objIdSet = new HashSet<>(16);

			String entityTypeId = operationContext.getEntityTypeId();
			DynamicObject[] dataEntities = operationContext.getDataEntities();
			// objId需要判空，不然后面出错
			if (dataEntities != null) {
				for (DynamicObject dataEntity : dataEntities) {
					Object pkValue = dataEntity.getPkValue();
					if (StringUtils.isNotBlank(pkValue)) {
						objIdSet.add(String.valueOf(pkValue));
					}
				}

				entityMap.put(entityTypeId, objIdSet);
				dataMutex.batchReleaseIntent(Arrays.asList(new Map[] { entityMap }));//释放意向锁
			}
		} catch (IOException e) {
			log.error("释放意向锁出错,error: %s", e.getMessage());
		}
		this.getOperateLog().endMothed(log_MethodName, null);
	}

	private boolean checkApiLogOpen() {

		// Defaults to open when the parameter cannot be read; when the map is loaded, only the
		// value "opLog" for "kapiloglevel" counts as open, so a missing key means closed.
		boolean open = true;
		try {
			// 平台底座 - 通用参数
			AppParam appParam = new AppParam();
			appParam.setAppId("W3NF+MX967M");
			appParam.setViewType("15");
			long rootOrgId = ServiceSvcFactory.getService(IParameterHelperService.class).getParamRootOrgId();
			appParam.setOrgId(rootOrgId);
			appParam.setActBookId(0L);
			Map<String, Object> paramMap = SystemParamServiceHelper.loadAppParameterFromCache(appParam);
			if (paramMap != null) {
				String result = (String) paramMap.getOrDefault("kapiloglevel", null);
				open = "opLog".equals(result);
			}
		} catch (Exception e) {
			log.error(e);
		}
		return open;
	}

	/**
	 * 处理自定义单据选择单据操作名称
	 * 
	 * @param dynamicObject
	 *            当前操作数据集
	 * @return
	 * @deprecated {@link #getOpLogName(DynamicObject)}
	 */
	@Deprecated
	protected String getLogOperateName(DynamicObject dynamicObject) {
		// Old hook; by default returns the same name as getOpName.
		return this.getOpName();
	}

	/**
	 * 自定义操作日志名称
	 * 
	 * @param dynamicObject
	 * @return
	 */
	protected MultiLangEnumBridge getOpLogName(DynamicObject dynamicObject) {
		// Hook for a per-row localized operation name; null keeps the default naming in writeLog.
		return null;
	}

	/**
	 * The "needlog" option always enables app logging. Otherwise it is off for a blank tenant, and
	 * off when the tenant's "difftableclose" setting (true when unset) is on and the request's
	 * operation type is not "MA". Example: tenant set, setting on, type "MA" gives true.
	 */
	private boolean isNeedApplog() {
        boolean isNeedLog = true;
        OperateOption option = getOption();
        if (!"true".equalsIgnoreCase(option.getVariableValue("needlog", "false"))
                && (StringUtils.isBlank(RequestContext.get().getTenantId())
                        || (SystemPropertyUtils.getBooleanExt(RequestContext.get().getTenantId(), "difftableclose",
                                Boolean.TRUE)) && !"MA".equals(RequestContext.get().getOperationType()))) {
            isNeedLog = false;
        }
        return isNeedLog;
    }
    
    /**
     * Same rule as isNeedApplog but using the tenant setting "auditlog.onlylogma", and a
     * plugin-declared monitored field also forces auditing on.
     */
    private boolean isNeedAuditlog() {
        boolean isNeedLog = true;
        OperateOption option = getOption();
        if (!"true".equalsIgnoreCase(option.getVariableValue("needlog", "false"))
                && (!getBizModifyDirtyManager().existMonitorFieldFromPlugin())
                && (StringUtils.isBlank(RequestContext.get().getTenantId())
                        || (SystemPropertyUtils.getBooleanExt(RequestContext.get().getTenantId(),
                                "auditlog.onlylogma", Boolean.TRUE)
                                && !"MA".equals(RequestContext.get().getOperationType())))) {
            isNeedLog = false;
        }
        return isNeedLog;
    }

}
