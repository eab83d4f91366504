/*
 * Turns operation validation metadata into validator instances and runs them against a validation
 * context, gathering their failures into one result collection. buildValidators creates one
 * validator per enabled metadata row and expands rows that point to another operation into that
 * operation's own rules. validate fills in operation details a validator lacks, sorts the shared
 * validator list by priority in place and sets the languages that must be entered from bill
 * parameters. It then binds context and data rows to every validator before running any of them,
 * in that same order. A validator whose result repeats a message already recorded is not added at
 * all.
 */
package kd.bos.service.operation.validate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.formula.BOSExpression;
import kd.bos.entity.formula.CalcExprParser;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.operate.OperateLog;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.entity.validate.ValidateExpressionContext;
import kd.bos.entity.validate.ValidatePriorityComparator;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.lang.Lang;
import kd.bos.metadata.entity.validation.ValidationType;
import kd.bos.metadata.entity.validation.ValidationTypeLoader;
import kd.bos.metadata.entity.validation.ValidationTypes;
import kd.bos.param.ParameterReader;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 校验规则执行服务，用于管理校验规则和执行校验<br>
 * <strong>注意，本类中校验项可动态调整</strong>
 */
@ScriptDeprecated
@SdkPublic
public class ValidationService {

    /**
     * Span type shared by the whole run and by each per-validator span.
     */
    private static final String SPAN_TYPE_NAME = "opvalidate";

    /**
     * 操作功能权限校验时使用的校验上下文
     */
    private ValidateContext permessionEntityValidateContext;

    /**
     * Sorted in place by validate, so after a run its order is the priority order.
     */
    private List<AbstractValidator> validators = new ArrayList<>();

    /**
     * When true, doVaidate skips validators that do not support split-page mode.
     */
    private boolean splitPage;

    /**
     * 此map结构，map的key为源class，value为目标class
     */
    private static Map<String, String> mapperMap = new HashMap<String, String>();
    static {
        // Every class name resolved by getValidatorClass passes through this map, so this source
        // class is always replaced by the target.
        mapperMap.put("kd.bos.service.operation.validate.InProcessValidator",
            "kd.bos.workflow.facade.validate.InProcessValidator");
    }

    private OperateLog operateLog;

    /**
     * Used only to look up referenced operations; when blank, RefOtherOpValidate rows add no
     * validators.
     */
    private String entityId;

    /**
     * Loaded on the first ruleType lookup and kept for the life of this instance.
     */
    private ValidationTypes validationTypes;

    public ValidationService() {
        operateLog = OperateLog.get(false);
    }

    public ValidationService(String entityId) {
        this();
        this.entityId = entityId;
    }

    public List<AbstractValidator> getValidators() {
        return validators;
    }

    public boolean isSplitPage() {
        return splitPage;
    }

    public void setSplitPage(boolean splitPage) {
        this.splitPage = splitPage;
    }

    public ValidateContext getPermessionEntityValidateContext() {
        return permessionEntityValidateContext;
    }

    public void setPermessionEntityValidateContext(ValidateContext permessionEntityValidateContext) {
        this.permessionEntityValidateContext = permessionEntityValidateContext;
    }

    public OperateLog getOperateLog() {
        return operateLog;
    }

    public void setOperateLog(OperateLog operateLog) {
        this.operateLog = operateLog;
    }

    /**
     * Recursive: referenced operations are expanded with their own type, key and name. Each row
     * must hold a Boolean enabled value, since it is unboxed, and a levelId that is an index into
     * ErrorLevel.
     */
    public List<AbstractValidator> buildValidators(List<Map<String, Object>> validationMeta, String operateType,
        String operateKey, String operateName) {
        List<AbstractValidator> list = new ArrayList<>();
        for (Map<String, Object> validatorMap : validationMeta) {
            boolean enabled = (Boolean)validatorMap.get("enabled");
            if (!enabled) {
                continue;
            }

            // For a save operation this branch is not taken, and the row is resolved like any
            // other rule through its class or ruleType.
            if ("RefOtherOpValidate".equals(validatorMap.get("ruleType")) && !"save".equals(operateType)) {
                String opKey = (String)validatorMap.get("operationKey");
                if (StringUtils.isNotBlank(this.entityId) && StringUtils.isNotBlank(opKey)) {
                    Map<String, Object> refOpMeta = EntityMetadataCache.getDataEntityOperate(this.entityId, opKey);
                    if (refOpMeta.size() > 0) {
                        List<Map<String, Object>> refValidateMeta =
                            (List<Map<String, Object>>)refOpMeta.get("validations");
                        String refOpType = (String)refOpMeta.get("type");
                        if (refValidateMeta.size() > 0) {
                            // The name map is keyed by language, and the current language's entry
                            // becomes the operation name of the expanded validators.
                            String operationName =
                                ((Map<String, String>)refOpMeta.get("name")).get(Lang.get().name());
                            // The referenced operation's own RefOtherOpValidate rows are expanded
                            // again unless its type is save.
                            list.addAll(buildValidators(refValidateMeta, refOpType, opKey, operationName));
                        }
                    }
                }
                // The reference row itself never becomes a validator.
                continue;
            }

            String validatorClass = getValidatorClass(validatorMap);
            if (StringUtils.isBlank(validatorClass)) {
                continue;
            }
            AbstractValidator validator = TypesContainer.createInstance(validatorClass);
            validator.setValidation(validatorMap);
            validator.setOperateKey(operateKey);
            validator.setOperationName(operateName);
            validator.setOperateType(operateType);
            Object levelId = validatorMap.get("levelId");
            String errorLevelStr = levelId != null ? levelId.toString() : "";
            // levelId is read as an ordinal of ErrorLevel, so levelId 1 selects the second
            // constant. A missing levelId gives "" and parseInt throws, as does an index outside
            // the enum.
            ErrorLevel errorLevel = ErrorLevel.values()[Integer.parseInt(errorLevelStr)];
            validator.setErrorLevel(errorLevel);

            // A validator whose result is already unsuccessful straight after setup is left out.
            if (validator.getValidateResult().isSuccess()) {
                list.add(validator);
            }

        }
        return list;
    }

    /**
     * An explicit class wins; otherwise ruleType is looked up among the loaded validation types,
     * and the result, possibly null, then goes through the class mapping.
     */
    private String getValidatorClass(Map<String, Object> validatorMap) {
        String validatorClass = (String)validatorMap.get("class");
        if (StringUtils.isBlank(validatorClass)) {
            String ruleType = (String)validatorMap.get("ruleType");
            if (StringUtils.isNotBlank(ruleType)) {
                if (this.validationTypes == null) {
                    this.validationTypes = ValidationTypeLoader.load();
                }
                ValidationType validationType = this.validationTypes.find(ruleType);
                if (validationType != null) {
                    validatorClass = validationType.getRunClass();
                }
            }
        }
        validatorClass = this.mapperValidatorCalss(validatorClass);
        return validatorClass;
    }

    /**
     * Returns the mapped class when one exists, otherwise the input unchanged, including null.
     */
    private String mapperValidatorCalss(String srcClass) {
        String target = mapperMap.get(srcClass);
        if (StringUtils.isNotEmpty(target)) {
            return target;
        }
        return srcClass;
    }

    public void addValidator(AbstractValidator validator) {
        validators.add(validator);
    }

    public void addAllValidator(List<AbstractValidator> validators) {
        this.validators.addAll(validators);
    }

    /**
     * An empty validator list yields an empty collection without touching the context.
     */
    public ValidateResultCollection validate(ValidateContext validateContext) {
        if (this.validators.isEmpty()) {
            return new ValidateResultCollection();
        }
        String entityNumber = validateContext.getEntityNumber();
        String operateKey = validateContext.getOperateKey();
        String operateName = validateContext.getOperateName();
        String operateType = validateContext.getOperateType();
        try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "ValidationService.validate")) {
            // Sorting happens before defaults are filled and before any binding, so
            // initializeConfiguration and validate both run in priority order.
            validators.sort(new ValidatePriorityComparator());
            for (AbstractValidator validator : validators) {
                // Only blank values are filled, so a validator built from a referenced operation
                // keeps that operation's key and name.
                if (StringUtils.isBlank(validator.getOperationName())) {
                    validator.setOperationName(operateName);
                }
                if (StringUtils.isBlank(validator.getOperateType())) {
                    validator.setOperateType(operateType);
                }
                if (StringUtils.isBlank(validator.getOperateKey())) {
                    validator.setOperateKey(operateKey);
                }
                // Without an entity key the validator would get no data rows, so main-entity rows
                // are the default.
                if (StringUtils.isBlank(validator.getEntityKey())) {
                    validator.setEntityKey(entityNumber);
                }
            }

            DynamicObject billParam = ParameterReader.getBillParameter(validateContext.getEntityNumber());
            if (billParam != null) {
                String mustLanStr = billParam.getString("mul_lan_input_setting");
                if (StringUtils.isNotBlank(mustLanStr)) {
                    // Empty pieces are dropped, for example "zh_CN,,en_US" gives the list zh_CN,
                    // en_US.
                    String[] mustLang = mustLanStr.split(",");
                    List<String> mustLanList = new ArrayList<>(5);
                    for (String lan : mustLang) {
                        if (!StringUtils.isEmpty(lan)) {
                            mustLanList.add(lan);
                        }
                    }
                    validateContext.setMustInputLang(mustLanList);
                }
            }

            return validate(validateContext, validators);
        }
    }

    /**
     * Results go into the context's own collection, which is created and stored there when
     * missing, so callers reading the context see them.
     */
    private ValidateResultCollection validate(ValidateContext validateContext, List<AbstractValidator> validators) {
        getOperateLog().beginMothed("ValidationService.validate(validateContext, validators)", null);
        getOperateLog().beginMothed("ValidationService.setValidateContext(validateContext, validators)", null);
        ValidateResultCollection validateResults = validateContext.getValidateResults();
        if (validateResults == null) {
            validateResults = new ValidateResultCollection();
            validateContext.setValidateResults(validateResults);
        }
        // All validators are bound before any runs, so every initializeConfiguration finishes
        // before the first validate call.
        for (AbstractValidator validator : validators) {
            if (validator instanceof FunctionPermValidator) {
                // Function permission validators use the separate permission context when one was
                // set, otherwise the shared one.
                setValidateContext(
                    permessionEntityValidateContext != null ? permessionEntityValidateContext : validateContext,
                    validator);
            } else {
                setValidateContext(validateContext, validator);
            }
        }
        getOperateLog().endMothed("ValidationService.setValidateContext(validateContext, validators)", null);
        getOperateLog().beginMothed("ValidationService.doVaidate(validator, validateResults)", null);
        // Each option counts as set only for the text "true" in any letter case; either one skips
        // all warning-level validators.
        boolean ignoreInteraction = Boolean.parseBoolean(validateContext.getOption().getVariableValue("ignoreinteraction", String.valueOf(Boolean.FALSE)));
        boolean ignoreWarn = Boolean.parseBoolean(validateContext.getOption().getVariableValue("ignorewarn", String.valueOf(Boolean.FALSE)));
        for (AbstractValidator validator : validators) {
            // 忽略交互或忽略警告时，跳过警告级别的校验器
            if (ignoreInteraction || ignoreWarn) {
                if (validator.getErrorLevl() == ErrorLevel.Warning) {
                    continue;
                }
            }
            try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME,
                validator.getClass().getName() + "validate")) {
                if (span.isRealtime()) {
                    // The tag is added only for realtime spans.
                    span.addLocaleTag("validation", validator.getValidation());
                }
                doVaidate(validator, validateResults);
            }
        }
        getOperateLog().endMothed("ValidationService.doVaidate(validator, validateResults)", null);
        getOperateLog().endMothed("ValidationService.validate(validateContext, validators)", null);
        return validateResults;
    }

    /**
     * The order matters: initializeConfiguration runs before rows are fetched, so a validator may
     * change its entity key there, as SpecialDataPermValidator does, and receive rows of that
     * entity.
     */
    static void setValidateContext(ValidateContext validateContext, AbstractValidator validator) {
        ExtendedDataEntitySet entitySet = validateContext.getExtendedDataEntitySet();
        validator.setValidateContext(validateContext);
        validator.setExtendedDataEntitySet(entitySet);
        validator.initializeConfiguration();
        if (StringUtils.isBlank(validator.getEntityKey())) {
            // 没有实体标识时不设置数据行
            return;
        }
        ExtendedDataEntity[] array = entitySet.FindByEntityKey(validator.getEntityKey());
        // 按前置条件表达式过滤数据行
        BOSExpression preConditin = validator.getPreConditionExpr();
        // Only rows for which the precondition evaluates to true are kept; a null or false result
        // drops the row.
        if (array != null && preConditin != null && preConditin.getExpr() != null) {
            RowDataModel rowModel = new RowDataModel(validator.getEntityKey(), validateContext.getSubEntityType());
            ValidateExpressionContext expContext = new ValidateExpressionContext(rowModel, validateContext);
            List<ExtendedDataEntity> passRows = new ArrayList<>();
            for (ExtendedDataEntity row : array) {
                expContext.getRowDataModel().setRowContext(row.getDataEntity(), row.getRowIndex());
                Object pass = CalcExprParser.getExpressionValue(preConditin, expContext, validateContext.getFuncLib());
                if (pass != null && (boolean)pass) {
                    passRows.add(row);
                }
            }

            array = passRows.toArray(new ExtendedDataEntity[passRows.size()]);
        }

        // With no rows left, neither setDataEntities nor initialize is called on this pass.
        if (array == null || array.length == 0) {
            return;
        }
        validator.setDataEntities(array);
        validator.initialize();
    }

    /**
     * Runs one validator unless it has no rows or split-page mode excludes it, then records its
     * result unless it repeats a known message.
     */
    private void doVaidate(AbstractValidator validator, ValidateResultCollection validateResults) {
        if (validator.getDataEntities() == null || validator.getDataEntities().length == 0) {
            return;
        }
        if (splitPage && !validator.isSupportSplitPageMode()) {
            return;
        }
        String validateName = String.format("%s.validate()", validator.getClass().getName());
        getOperateLog().beginMothed(validateName, null);
        validator.validate();
        ValidateResult res = validator.getValidateResult();
        if (!res.isSuccess()) {
            boolean isExist = false;
            List<String> errMsgs = new ArrayList<>();
            // Gathers every message recorded so far by earlier validators.
            for (ValidateResult rs : validateResults.getValidateErrors()) {
                for (OperateErrorInfo operInfo : rs.getAllErrorInfo()) {
                    String errMsg = operInfo.getMessage();
                    errMsgs.add(errMsg);
                }
            }
            for (OperateErrorInfo operInfo : res.getAllErrorInfo()) {
                String errMsg = operInfo.getMessage();
                // A single repeated message suppresses the whole result. Example: an earlier
                // validator reported A and this one reports A and B, so nothing from this one is
                // added.
                if (errMsgs.contains(errMsg)) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                validateResults.addValidateError(validator.getOperationName(), res);
            }
        }
        getOperateLog().endMothed(validateName, null);
    }
}
