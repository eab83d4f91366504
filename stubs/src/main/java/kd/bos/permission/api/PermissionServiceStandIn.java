/*
 * Stand-in implementation of the platform's PermissionService: the rules are records of the
 * stand-in entities perm_datarule (user, entity, operation or blank for every operation, script,
 * message) and perm_funcgrant (user, entity, permission item), read from the store on each call.
 */
package kd.bos.permission.api;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.formula.BOSExpression;
import kd.bos.entity.formula.CalcExprParser;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.model.PermResult;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionServiceStandIn implements PermissionService {

	@Override
	public PermResult getSpecialDataPermScript(long userId, String appId, String entityNum, String opKey) {
		DynamicObject rule = findRule(userId, entityNum, opKey);
		if (rule == null) {
			return new PermResult(false, null, "");
		}
		return new PermResult(true, rule.getString("script"), getMessage(rule));
	}

	@Override
	public PermResult getSpecialDataPermFilter(long userId, String appId, String entityNum, String opKey) {
		DynamicObject rule = findRule(userId, entityNum, opKey);
		if (rule == null) {
			return new PermResult(false, null, "");
		}
		return new PermResult(true, new ScriptFilter(rule.getString("script"), EntityMetadataCache.getDataEntityType(entityNum)),
				getMessage(rule));
	}

	@Override
	public boolean hasFunctionPerm(long userId, String entityNum, String permItem) {
		return !QueryServiceHelper.query("perm_funcgrant", "id", new QFilter[] { new QFilter("userid", "=", userId),
				new QFilter("entity", "=", entityNum), new QFilter("permitem", "=", permItem) }).isEmpty();
	}

	/**
	 * The user's first rule on the entity for this operation or for every operation.
	 */
	private DynamicObject findRule(long userId, String entityNum, String opKey) {
		DynamicObjectCollection rules = QueryServiceHelper.query("perm_datarule", "operation,script,message",
				new QFilter[] { new QFilter("userid", "=", userId), new QFilter("entity", "=", entityNum) });
		for (DynamicObject rule : rules) {
			String operation = rule.getString("operation");
			if (StringUtils.isBlank(operation) || operation.equals(opKey)) {
				return rule;
			}
		}
		return null;
	}

	private String getMessage(DynamicObject rule) {
		String message = rule.getString("message");
		if (StringUtils.isBlank(message)) {
			message = ResManager.loadKDString("没有该数据的操作权限。", "PermissionService_0", "bos-permission");
		}
		return message;
	}

	/**
	 * A filter that holds for a stored row when the rule's script is true on it; a script field of
	 * an entry is asked for as "entry.field", so the store joins that entry's rows.
	 */
	private static class ScriptFilter extends QFilter {
		private BOSExpression expr;
		private List<String> names = new ArrayList<>();
		private List<String> vars = new ArrayList<>();

		ScriptFilter(String script, MainEntityType entityType) {
			super("id", "!=", null);
			expr = new BOSExpression(script);
			for (String var : expr.getVars()) {
				vars.add(var);
				names.add(qualify(var, entityType));
			}
		}

		private static String qualify(String var, DynamicObjectType type) {
			String field = var.split("\\.")[0];
			if (type.getProperties().containsKey(field)) {
				return var;
			}
			for (IDataEntityProperty prop : type.getProperties()) {
				if (prop instanceof ICollectionProperty
						&& ((DynamicObjectType) ((ICollectionProperty) prop).getItemType()).getProperties().containsKey(field)) {
					return prop.getName() + "." + var;
				}
			}
			return var;
		}

		@Override
		public List<String> getProperties() {
			return names;
		}

		@Override
		public boolean test(Function<String, Object> row) {
			Object value = CalcExprParser.getExpressionValue(expr, var -> {
				int index = vars.indexOf(var);
				return row.apply(index < 0 ? var : names.get(index));
			});
			return Boolean.TRUE.equals(value);
		}
	}
}
