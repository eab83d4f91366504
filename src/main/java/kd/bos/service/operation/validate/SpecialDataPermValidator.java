/*
 * Decides, for the current user and operation, which bills fall outside the special data
 * permission and gives each such bill a fatal error. initializeConfiguration splits the bills into
 * two groups. Bills with a usable primary key, once preparePropertys has cleared needCalcExpr, are
 * checked by a database query against the permission filter. All other bills are checked by
 * evaluating the permission script as an expression, row by row. For that script path it also
 * parses the script, verifies its fields and sets entityKey, so the caller then supplies rows of
 * that entity as dataEntities to validate.
 */
package kd.bos.service.operation.validate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.formula.BOSExpression;
import kd.bos.entity.formula.CalcExprParser;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidateExpressionContext;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.model.PermResult;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 数据权限表达式校验，有使用到字段的，以该字段的数据实体为最小数据行进行处理，无使用到字段的，以主数据实体为最小数据行进行处理
 */
public class SpecialDataPermValidator extends AbstractValidator {
	private static Log log = LogFactory.getLog(SpecialDataPermValidator.class);
	/**
	 * Bills with no usable key, or every bill while needCalcExpr is still true; they are judged by
	 * evaluating the permission script.
	 */
	private List<ExtendedDataEntity> scriptCheckList = new ArrayList<>(8);

	/**
	 * Usable primary keys, later passed as an "in" filter on id so one query covers all of them.
	 */
	private List<Object> pkIds = new ArrayList<>(8);
	private String appId = null;
	/**
	 * Keys are removed when the query returns them as permitted; whatever remains at the end
	 * receives an error.
	 */
	private Map<Object, ExtendedDataEntity> pkIdAndDyObjMap = new HashMap<>(8);
	/**
	 * 校验失败信息
	 */
	private StringBuilder errorInfo = new StringBuilder();
	private String entityNum = null;
	private String opKey = null;
	/**
	 * 权限数据规则脚本
	 */
	private String dataRuleScript = "";

	/**
	 * 是否跳过特殊数据权限校验，选项值key为skipCheckSpecialDataPermission并且value为true时跳过，null、""、非法字符串均按照false处理
	 */
	private boolean skipSpecDataPerm = false;

	/**
	 * 表达式字符串
	 */
	private String express = null;
	/**
	 * Parsed only while still null, so a second initializeConfiguration on the same instance keeps
	 * the first parsed script.
	 */
	private BOSExpression expr = null;
	/**
	 * Stays true until preparePropertys runs; while true, even bills with a valid key go to the
	 * script path.
	 */
	private boolean needCalcExpr = true;

	/**
	 * 子分录为空数据
	 */
	private boolean subEntityEmptyData = false;

	/**
	 * Clearing the flag here lets initializeConfiguration send bills with a usable key to the
	 * query path.
	 */
	@Override
	public Set<String> preparePropertys() {
		// 调用过该方法后，有有效主键的数据改为按主键过滤校验
		needCalcExpr = false;
		return super.preparePropertys();
	}

	@Override
	public void initializeConfiguration() {
		super.initializeConfiguration();
		// Boolean.parseBoolean yields true only for the text "true" in any letter case, so a
		// missing or malformed option leaves the check on.
		skipSpecDataPerm = Boolean.parseBoolean(getOption().getVariableValue(
				"skipCheckSpecialDataPermission", String.valueOf(Boolean.FALSE)));
		if (skipSpecDataPerm) {
			return;
		}
		if (!this.validateContext.isControlFunction()) {
			log.info(
					"this.validateContext.isControlFunction() is false, skip SpecialDataPerm Check.");
			return;
		}
		// Null when the option is absent; the value is passed unchanged to both permission service
		// calls.
		appId = getOption().getVariableValue("SpecialDataPerm_CurrentAppId", null);
		entityNum = this.validateContext.getEntityNumber();
		opKey = this.getOperateKey();
		ExtendedDataEntity[] billDataEntities = this.getExtendedDataEntitySet()
				.FindByEntityKey(entityNum);

		// 遍历主体数据实体，获取数据主键ID，以及ID与数据对象的映射关系
		for (ExtendedDataEntity dataEntity : billDataEntities) {
			Object pkId = dataEntity.getBillPkId();
			// 没有有效主键的数据（如新增数据）按表达式校验，主键为0也视为无效主键
			boolean isValidPkId = false;
			// Only Long and String keys can be valid; a Long 0, a blank String or a key of any
			// other type sends the bill to the script path.
			if (pkId instanceof Long) {
				Long pkIdLong = (Long) pkId;
				isValidPkId = pkId != null && pkIdLong != 0L;
			} else if (pkId instanceof String) {
				String pkIdStr = (String) pkId;
				isValidPkId = pkId != null && StringUtils.isNotBlank(pkIdStr);
			}
			if (!needCalcExpr && isValidPkId) {
				pkIds.add(pkId);
				pkIdAndDyObjMap.put(pkId, dataEntity);
			} else {
				scriptCheckList.add(dataEntity);
			}
		}

		MainEntityType mainType = this.validateContext.getSubEntityType();
		// 表达式引用字段处理，必须有数据行数据去赋值表达式使用到的字段
		if (!CollectionUtils.isEmpty(this.scriptCheckList)) {
			// The script is fetched only when at least one bill needs it.
			PermissionService permServ = ServiceFactory.getService(PermissionService.class);
			long currUserId = RequestContext.get().getCurrUserId();
			PermResult permScritpResult = permServ.getSpecialDataPermScript(currUserId, appId,
					entityNum, opKey);
			// On a null or failed result dataRuleScript stays empty and errorInfo stays empty, and
			// validate then treats the empty script as unrestricted.
			if (permScritpResult != null && permScritpResult.isOk()) {
				// 拿到权限规则，得到表达式的权限过滤关键信息
				dataRuleScript = (String) permScritpResult.getData();
				errorInfo.append(permScritpResult.getMsg());
			}

			// A syntax error aborts the whole operation with a message naming the bill type, the
			// operation and the script.
			if (expr == null) {
				express = dataRuleScript;
				expr = new BOSExpression(express);
				if (expr.isError()) {
					throw new KDBizException(buildSyntaxErrMessage(expr.getErrMessage()));
				}
			}
			// Collects the fields the expression reads and the entries and sub-entries they belong
			// to, so the row level can be chosen below.
			FieldChecker fieldChecker = new FieldChecker(getValidateContext().getSubEntityType());
			fieldChecker.check(expr.getVars());
			// 表达式存在字段错误
			if (fieldChecker.isNotExistsFields()) {
				throw new KDBizException(buildSyntaxErrMessage(String.format(
						ResManager.loadKDString("字段%s不存在", "SpecialDataPermValidator_1",
								"bos-mservice-operation", new Object[0]),
						StringUtils.join(fieldChecker.getNotExistsFields().toArray(), ","))));
			}
			// 表达式跨了多个分录或者字段和分录交叉使用
			if (fieldChecker.isOverEntry()) {
				throw new KDBizException(buildSyntaxErrMessage(String.format(
						ResManager.loadKDString("字段不允许来自于多个单据体(%s)",
								"SpecialDataPermValidator_2", "bos-mservice-operation",
								new Object[0]),
						fieldChecker.getOverEntryNames("+"))));
			}
			// 根据字段解析结果确定数据行实体，优先子分录，其次分录，否则主实体
			Set<SubEntryType> subEntrys = fieldChecker.getSubEntrys();
			Set<EntryType> entrys = fieldChecker.getEntrys();
			if (!subEntrys.isEmpty()) {
				// entityKey is the inherited key that ValidationService.setValidateContext uses,
				// right after this method, to fetch the rows handed to validate.
				entityKey = subEntrys.iterator().next().getName();
				ExtendedDataEntity[] subArray = getExtendedDataEntitySet()
						.FindByEntityKey(entityKey);
				// 子分录为空时，用分录代替
				if (subArray == null || subArray.length == 0) {
					subEntityEmptyData = true;
					if (!entrys.isEmpty()) {
						entityKey = entrys.iterator().next().getName();
						ExtendedDataEntity[] array = getExtendedDataEntitySet()
								.FindByEntityKey(entityKey);
						// 分录也为空时，用主实体代替
						if (array == null || array.length == 0) {
							entityKey = mainType.getName();
						}
					}
				}
			} else if (!entrys.isEmpty()) {
				entityKey = entrys.iterator().next().getName();
				// 分录为空数据时，用主实体代替
				ExtendedDataEntity[] array = getExtendedDataEntitySet().FindByEntityKey(entityKey);
				if (array == null || array.length == 0) {
					// The flag makes validate deny every row that is evaluated against the main
					// entity instead.
					subEntityEmptyData = true;
					entityKey = mainType.getName();
				}
			} else {
				// With no fields referenced, the script is evaluated once per bill.
				entityKey = mainType.getName();
			}
		}
	}

	/**
	 * Judges the bills on the script path row by row, grouping rows by their bill, then checks the
	 * bills on the query path with one query.
	 */
	@Override
	public void validate() {
		if (skipSpecDataPerm) {
			return;
		}
		// 仅用于管控函数功能
		if (!this.validateContext.isControlFunction()) {
			return;
		}
		// 如果数据对象为空，直接返回，不做后续校验
		if (this.dataEntities == null || this.dataEntities.length == 0) {
			return;
		}
		if (!CollectionUtils.isEmpty(this.scriptCheckList)) {
			Set<DynamicObject> notValidMainDataEntitySet = new HashSet<>();
			Set<DynamicObject> validMainDataEntitySet = new HashSet<>();
			for (ExtendedDataEntity dataEntity : this.dataEntities) {
				EntityType entityType = (EntityType) dataEntity.getDataEntity().getDataEntityType();
				EntityType mainType = entityType;
				DynamicObject mainDynamicObject = dataEntity.getDataEntity();
				// Climbs from an entry or sub-entry row to its bill object, so all rows of one
				// bill are counted together.
				while (mainType.getParent() != null) {
					mainType = (EntityType) mainType.getParent();
					mainDynamicObject = (DynamicObject) mainDynamicObject.getParent();
				}
				boolean validateResult = false;
				// The fixed texts "1=1" and "1!=1" are decided without evaluating the expression.
				if (StringUtils.isEmpty(dataRuleScript)) {
					// 数据范围为空，无限制
					validateResult = true;
				} else if ("1=1".equals(dataRuleScript)) {
					validateResult = true;
				} else if ("1!=1".equals(dataRuleScript)) {
					// 无数据权限，返回false
					validateResult = false;
				} else {
					// 行上下文
					RowDataModel rowModel = new RowDataModel(entityType.getName(),
							(MainEntityType) mainType);
					ValidateExpressionContext expContext = new ValidateExpressionContext(rowModel,
							getValidateContext());
					expContext.getRowDataModel().setRowContext(dataEntity.getDataEntity(),
							dataEntity.getRowIndex());
					Object exprValue = null;
					// 子分录或分录无数据而改用主实体数据行时，直接视为无权限
					if (subEntityEmptyData && entityType.getName().equals(entityNum)) {
						exprValue = Boolean.FALSE;
					} else {
						exprValue = CalcExprParser.getExpressionValue(expr, expContext,
								getValidateContext().getFuncLib());
					}
					// A null result counts as outside the permitted range.
					if (exprValue != null) {
						validateResult = (boolean) exprValue;
					} else {
						// 默认范围外，就是False
						validateResult = false;
					}
				}
				// 同一主数据只要有一行通过即视为有权限，否则记为无权限
				if (validateResult) {
					validMainDataEntitySet.add(mainDynamicObject);
					notValidMainDataEntitySet.remove(mainDynamicObject);
				} else if (!validMainDataEntitySet.contains(mainDynamicObject)) {
					notValidMainDataEntitySet.add(mainDynamicObject);
				}
			}
			// 所有数据校验完毕后，遍历主实体数据，包含在禁止数据集合内的加入校验失败，不包含的允许操作
			ExtendedDataEntity[] mainDataEntities = this.getExtendedDataEntitySet()
					.FindByEntityKey(this.entityNum);
			// Errors are attached to the bill-level entries, not to the rows, and carry the
			// message returned with the script.
			for (ExtendedDataEntity mainDataEntity : mainDataEntities) {
				if (notValidMainDataEntitySet.contains(mainDataEntity.getDataEntity())) {
					addFatalErrorMessage(mainDataEntity, errorInfo.toString());
				}
			}
		}
		// ID校验
		if (!CollectionUtils.isEmpty(this.pkIds)) {
			// Started again so the message from the script path is not repeated in front of the
			// filter message.
			errorInfo = new StringBuilder();
			PermissionService permServ = ServiceFactory.getService(PermissionService.class);
			long currUserId = RequestContext.get().getCurrUserId();
			QFilter specialDataPermFilter = null;
			PermResult permQFilterResult = permServ.getSpecialDataPermFilter(currUserId, appId,
					entityNum, opKey);
			if (permQFilterResult != null && permQFilterResult.isOk()) {
				specialDataPermFilter = (QFilter) permQFilterResult.getData();
				errorInfo.append(permQFilterResult.getMsg());
			}
			// When no filter could be obtained, no bill on the query path receives an error.
			if (specialDataPermFilter != null) {
				List<QFilter> allFilterList = new ArrayList<>();
				allFilterList.add(specialDataPermFilter);
				allFilterList.add(new QFilter("id", "in", pkIds));
				// The query returns only ids that satisfy both the permission filter and the key
				// list, that is, the permitted bills.
				DynamicObjectCollection doc = QueryServiceHelper.query(entityNum, "id",
						allFilterList.toArray(new QFilter[0]));
				for (DynamicObject dObj : doc) {
					if (dObj == null) {
						continue;
					}
					Object pkId = dObj.get("id");
					if (pkId == null) {
						continue;
					}
					// 有权限的数据从映射中移除
					pkIdAndDyObjMap.remove(pkId);
				}
				// 剩余为不可操作数据
				for (ExtendedDataEntity extDataEntity : pkIdAndDyObjMap.values()) {
					addFatalErrorMessage(extDataEntity, errorInfo.toString());
				}
			}
		}
	}

	/**
	 * Formats a syntax error as bill display name, operation name, script text and detail; express
	 * is the script kept by initializeConfiguration.
	 */
	private String buildSyntaxErrMessage(String errContext) {
		return String.format(ResManager.loadKDString("%1$s-%2$s，表达式(%3$s)：%4$s",
				"SpecialDataPermValidator_4", "bos-mservice-operation", new Object[0]),
				getValidateContext().getBillEntityType().getDisplayName().toString(),
				getOperationName(), express, errContext);
	}
}
