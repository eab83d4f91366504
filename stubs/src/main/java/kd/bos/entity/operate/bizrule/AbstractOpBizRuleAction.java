/*
 * Stand-in for the platform's AbstractOpBizRuleAction: base of a business rule action; an operation
 * plugin that also holds the rule it was built from.
 */
package kd.bos.entity.operate.bizrule;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

public abstract class AbstractOpBizRuleAction extends AbstractOperationServicePlugIn {

	private OpBizRule bizRule;

	public OpBizRule getBizRule() {
		return bizRule;
	}

	public void setBizRule(OpBizRule bizRule) {
		this.bizRule = bizRule;
	}
}
