/*
 * Stand-in for the platform's CalcExprParser: variables and values of expressions (see BOSExpression).
 */
package kd.bos.entity.formula;

import java.util.function.Function;

import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlException;

import kd.bos.entity.function.FunctionManage;
import kd.bos.entity.validate.ValidateExpressionContext;

public class CalcExprParser {

	public static String[] getExprVariables(String expr) {
		return new BOSExpression(expr).getVars().toArray(new String[0]);
	}

	/**
	 * The value on the context's current row; null when the expression is in error or fails.
	 */
	public static Object getExpressionValue(BOSExpression expr, ValidateExpressionContext context, FunctionManage funcLib) {
		return evaluate(expr, context);
	}

	/**
	 * The value with the variables read by name from plain values (e.g. a query row).
	 */
	public static Object getExpressionValue(BOSExpression expr, Function<String, Object> valueByName) {
		return evaluate(expr, new JexlContext() {
			@Override
			public Object get(String name) {
				return valueByName.apply(name);
			}

			@Override
			public void set(String name, Object value) {
			}

			@Override
			public boolean has(String name) {
				return true;
			}
		});
	}

	private static Object evaluate(BOSExpression expr, JexlContext context) {
		if (expr.isError()) {
			return null;
		}
		try {
			return expr.getScript().execute(context);
		} catch (JexlException e) {
			return null;
		}
	}
}
