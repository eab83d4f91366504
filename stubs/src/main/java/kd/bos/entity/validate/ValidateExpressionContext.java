/*
 * Stand-in for the platform's ValidateExpressionContext: the variables of an expression are the
 * fields of the current row (and of its head), read through a RowDataModel.
 */
package kd.bos.entity.validate;

import org.apache.commons.jexl3.JexlContext;

import kd.bos.entity.formula.RowDataModel;

public class ValidateExpressionContext implements JexlContext {
	private RowDataModel rowDataModel;
	private ValidateContext validateContext;

	public ValidateExpressionContext(RowDataModel rowDataModel, ValidateContext validateContext) {
		this.rowDataModel = rowDataModel;
		this.validateContext = validateContext;
	}

	public RowDataModel getRowDataModel() {
		return rowDataModel;
	}

	@Override
	public Object get(String name) {
		return rowDataModel.getValue(name);
	}

	@Override
	public void set(String name, Object value) {
		// expressions only read the row
	}

	@Override
	public boolean has(String name) {
		return rowDataModel.containsKey(name);
	}
}
