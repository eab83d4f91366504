/*
 * Checks bill fields for required input, text length and numeric range. It gathers each field's
 * own validators and then adds layout-level required checks chosen by the layout mode.
 * preparePropertys builds this set against the bill entity type only to collect the field keys the
 * validators need, and it turns off fromEdit so that later checkpoint filtering applies. validate
 * rebuilds the set against the sub entity type, runs each validator in order, and copies the
 * errors and prompt fields of failed results into this validator's own result. Three skip flags,
 * read lazily from the validation parameters, drop the matching field validators.
 */
package kd.bos.service.operation.validate;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.LayoutControlInfo;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.IValidatorHanlder;
import kd.bos.entity.validate.RequiredValidator;
import kd.bos.entity.validate.ScopeValidator;
import kd.bos.entity.validate.SingleFieldValidator;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.service.ServiceFactory;

/**
 * 字段的必录、文本长度及数值范围校验，并合并单据布局与单据类型布局的必录校验。
 */
public class MustInputValidator extends AbstractValidator {

    /**
     * 是否跳过必填校验
     */
    static final String PARAM_SKIP_MUST_INPUT = "SkipMustInput";
    /**
     * 是否跳过文本长度校验
     */
    static final String PARAM_SKIP_TEXT_LENGTH = "SkipTextLength";
    /**
     * 是否跳过数值范围校验
     */
    static final String PARAM_SKIP_DATA_SCAPE = "SkipDataScape";

    /**
     * Starts true and is only set false inside preparePropertys. While it is true, isCheckPoint
     * does not apply the checkpoint bit filter.
     */
    private boolean fromEdit = true;
    /**
     * Null means the parameter has not been read yet. After the first call to its getter, the
     * value is cached for the life of this instance.
     */
    private Boolean skipMustInput;
    private Boolean skipTextLength;
    private Boolean skipDataScape;

    /**
     * Gives false when there is no option. The variable defaults to "false", and
     * Boolean.parseBoolean treats anything other than a case-insensitive "true" as false.
     */
    private boolean isSkipBillNoValidator() {
        return getOption() != null && Boolean.parseBoolean(
                getOption().getVariableValue("skipbillnovalidator", String.valueOf(false)));
    }

    /**
     * 是否跳过必录校验,通过参数设置
     */
    private boolean isSkipMustInput() {
        if (this.skipMustInput == null) {
            Object param_SkipMustInput = getValidation().get(PARAM_SKIP_MUST_INPUT);
            // A missing or blank parameter counts as not skipping.
            if (StringUtils.isBlank(param_SkipMustInput)) {
                skipMustInput = false;
            } else {
                // Boolean.valueOf gives true for "true" or "TRUE" and false for any other text,
                // such as "yes".
                skipMustInput = Boolean.valueOf(param_SkipMustInput.toString());
            }
        }
        return skipMustInput;
    }

    /**
     * 是否跳过文本长度校验,通过参数设置
     */
    private boolean isSkipTextLength() {
        if (this.skipTextLength == null) {
            Object param_skipTextLength = getValidation().get(PARAM_SKIP_TEXT_LENGTH);
            if (StringUtils.isBlank(param_skipTextLength)) {
                skipTextLength = false;
            } else {
                skipTextLength = Boolean.valueOf(param_skipTextLength.toString());
            }
        }
        return skipTextLength;
    }

    /**
     * 是否跳过数值范围校验,通过参数设置
     */
    private boolean isSkipDataScape() {
        if (this.skipDataScape == null) {
            Object param_skipDataScape = getValidation().get(PARAM_SKIP_DATA_SCAPE);
            if (StringUtils.isBlank(param_skipDataScape)) {
                skipDataScape = false;
            } else {
                skipDataScape = Boolean.valueOf(param_skipDataScape.toString());
            }
        }
        return skipDataScape;
    }

    /**
     * Validators that are not single-field validators are always kept. Single-field ones are
     * dropped by a matching skip flag or, outside edit, by the checkpoint bit.
     */
    private boolean isCheckPoint(AbstractValidator validator) {
        if (!(validator instanceof SingleFieldValidator)) {
            return true;
        }

        SingleFieldValidator fieldValidator = (SingleFieldValidator) validator;

        // 根据参数判断是否跳过
        if (isSkipMustInput() && fieldValidator instanceof RequiredValidator) {
            return false;
        }
        // 根据参数判断是否跳过
        if (isSkipTextLength() && fieldValidator instanceof ScopeValidator
                && fieldValidator.getvProperty() instanceof TextProp) {
            // Text length is skipped only for ScopeValidator on a TextProp. A ScopeValidator on a
            // DecimalProp falls through to the numeric-range flag below.
            return false;
        }
        // 根据参数判断是否跳过
        if (isSkipDataScape() && fieldValidator instanceof ScopeValidator
                && fieldValidator.getvProperty() instanceof DecimalProp) {
            return false;
        }

        // 非编辑场景下，跳过未设置该校验点的校验器
        if (!fromEdit && (fieldValidator.getCheckPoint() & 2) != 2) {
            // Needs bit 2 of the checkpoint. For example, checkpoint 6 (binary 110) is kept, while
            // 5 (binary 101) is dropped here.
            return false;
        }

        return true;
    }

    @Override
    public Set<String> preparePropertys() {
        Set<String> set = super.preparePropertys();
        // Set before the validators are built, because buildFieldDefaultValidators calls
        // isCheckPoint, which reads this flag.
        this.fromEdit = false;

        // Without a context or a bill entity type, only the parent's property set is returned.
        if (validateContext != null && validateContext.getBillEntityType() != null) {
            MainEntityType mainType = getValidateContext().getBillEntityType();
            /** 获取单据的字段的校验器集合 */
            List<AbstractValidator> requiredValidators = buildFieldDefaultValidators(mainType);

            // Bill-type layout mode uses only the bill-type required check. Otherwise the layout
            // check is always added, and the bill-type check is added after it when layout scheme
            // plus bill type has priority.
            if (LayoutControlInfo.isBillTypeLayout()) { // 单据类型布局
                BillTypeRequiredValidator billTypeRequiredValidator = new BillTypeRequiredValidator();
                requiredValidators.add(billTypeRequiredValidator);
            } else {
                BillLayoutRequiredValidator layoutValidator = new BillLayoutRequiredValidator();
                requiredValidators.add(layoutValidator);// 默认布局方案单据布局
                if (LayoutControlInfo.isPriorityByLayoutSchemeAndBillType()) {
                    BillTypeRequiredValidator billTypeRequiredValidator = new BillTypeRequiredValidator();
                    requiredValidators.add(billTypeRequiredValidator);
                }
            }

            // Each validator gets the context before its own preparePropertys runs, and the field
            // keys of all of them are merged into one set.
            for (AbstractValidator v : requiredValidators) {
                v.setValidateContext(validateContext);
                Set<String> fieldKeys = v.preparePropertys();
                set.addAll(fieldKeys);
            }
        }
        return set;
    }

    @Override
    public void validate() {
        List<AbstractValidator> requiredValidators;
        // Builds against the sub entity type, whereas preparePropertys used the bill entity type.
        MainEntityType subMainType = validateContext.getSubEntityType();
        /** 获取单据的字段的校验器集合 */
        requiredValidators = buildFieldDefaultValidators(subMainType);

        if (LayoutControlInfo.isBillTypeLayout()) { // 单据类型布局
            BillTypeRequiredValidator billTypeRequiredValidator = new BillTypeRequiredValidator();
            requiredValidators.add(billTypeRequiredValidator);
        } else {
            BillLayoutRequiredValidator layoutValidator = new BillLayoutRequiredValidator();
            requiredValidators.add(layoutValidator);// 默认布局方案单据布局
            if (LayoutControlInfo.isPriorityByLayoutSchemeAndBillType()) {
                BillTypeRequiredValidator billTypeRequiredValidator = new BillTypeRequiredValidator();
                requiredValidators.add(billTypeRequiredValidator);
            }
        }
        // Holds the entities that the layout validator could not match to a layout scheme. It
        // stays null until that validator has run.
        List<ExtendedDataEntity> unmatchLayoutSchemeExtendedDataEntities = null;
        for (AbstractValidator v : requiredValidators) {
            ValidationService.setValidateContext(getValidateContext(), v);
            // A validator with no data entities after the context is applied is skipped, so it
            // adds no errors.
            if (v.getDataEntities() == null || v.getDataEntities().length == 0) { // 校验的数据为空，则不进行校验
                continue;
            }
            // This relies on list order: the layout validator was added before the bill-type one,
            // so the unmatched list is already filled when the bill-type validator is reached. If
            // nothing was unmatched, the bill-type check does not run.
            if (LayoutControlInfo.isPriorityByLayoutSchemeAndBillType()
                    && v instanceof BillTypeRequiredValidator) { // 优先单据布局方案 + 单据类型布局时，未匹配单据布局方案时需要进行单据类型布局校验
                if (unmatchLayoutSchemeExtendedDataEntities == null
                        || unmatchLayoutSchemeExtendedDataEntities.isEmpty()) { // 不需要进行匹配单据类型时不进行校验
                    continue;
                }
                // Narrows the bill-type check to the unmatched entities only. For example, with 5
                // entities of which 2 are unmatched, only those 2 are checked here.
                v.setDataEntities(unmatchLayoutSchemeExtendedDataEntities.toArray(new ExtendedDataEntity[unmatchLayoutSchemeExtendedDataEntities.size()]));
            }
            v.validate();
            if (LayoutControlInfo.isPriorityByLayoutSchemeAndBillType()
                    && v instanceof BillLayoutRequiredValidator) {
                // Read after validate, because the unmatched list is produced by running the
                // layout check.
                unmatchLayoutSchemeExtendedDataEntities = ((BillLayoutRequiredValidator) v).getUnmatchLayoutSchemeExtendedDataEntities();
            }
            ValidateResult res = v.getValidateResult();
            // Only failed results are merged into this validator's result, together with their
            // prompt fields. The source's prompt field collection is then emptied.
            if (!res.isSuccess()) {
                for (OperateErrorInfo operateInfo : res.getAllErrorInfo()) {
                    validateResult.addErrorInfo(operateInfo);
                }
                validateResult.addPromptField(res.getPromptField());
                res.getPromptField().clear();
            }
        }
    }

    /**
     * 收集实体及其分录中各字段的默认校验器
     */
    private List<AbstractValidator> buildFieldDefaultValidators(IDataEntityType entityType) {
        // Walks the entity's properties and recurses into entry properties, so the fields of
        // nested entries are covered. Each kept validator is configured with the current operation
        // settings.
        List<AbstractValidator> defaultValidators = new ArrayList<AbstractValidator>();
        // 是否单据编号字段
        String billNoPropName = getValidateContext().getBillEntityType() instanceof BillEntityType
                ? ((BillEntityType) getValidateContext().getBillEntityType()).getBillNo() : null;
        // billNoPropName is null when the bill entity type is not a BillEntityType, so the
        // bill-number branch below never matches.
        for (IDataEntityProperty prop : entityType.getProperties()) {
            if (prop instanceof IValidatorHanlder) {
                IValidatorHanlder validatorHanlder = (IValidatorHanlder) prop;
                List<AbstractValidator> validators = validatorHanlder.getValidators();
                for (AbstractValidator validator : validators) {
                    if (!isCheckPoint(validator)) {
                        continue;
                    }
                    /** 单据编号字段校验 */
                    if (validator instanceof RequiredValidator
                            && StringUtils.equals(billNoPropName, prop.getName())
                            && isSkipBillNoValidator()) {
                        // The bill-number required check is dropped only when the skip option is
                        // true and the bill entity has at least one code rule. With no rules, the
                        // check is kept.
                        ICodeRuleService codeRuleService = ServiceFactory.getService(ICodeRuleService.class);
                        List<CodeRuleInfo> rules = codeRuleService
                                .getAllCodeRuleByEntity(getValidateContext().getBillEntityType().getName());
                        if (!rules.isEmpty()) {
                            continue;
                        }
                    }
                    // These setters change the validator objects returned by the property's
                    // getValidators. The entity key is the current entity type's name, so for an
                    // entry it is the entry's name.
                    validator.setEntityKey(entityType.getName());
                    validator.setOperateKey(validateContext.getOperateKey());
                    validator.setOperateType(validateContext.getOperateType());
                    validator.setOperationName(validateContext.getOperateName());
                    validator.setValidation(getValidation());
                    validator.setErrorLevel(getErrorLevl());
                    defaultValidators.add(validator);
                }
            }
            if (prop instanceof EntryProp) {
                // 分录
                IDataEntityType refItemType = ((ICollectionProperty) prop).getItemType();
                // The recursion passes the entry's item type, so every level of nested entries is
                // collected into the same list.
                defaultValidators.addAll(buildFieldDefaultValidators(refItemType));
            }
        }
        return defaultValidators;
    }
}
