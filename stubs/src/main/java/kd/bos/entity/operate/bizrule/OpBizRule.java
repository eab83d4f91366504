/*
 * Stand-in for the platform's business rule of an operation: one entry of the operation's
 * "bizRules" metadata, with its precondition.
 */
package kd.bos.entity.operate.bizrule;

import java.util.Map;

public class OpBizRule {

	private Map<String, Object> rule;

	public OpBizRule(Map<String, Object> rule) {
		this.rule = rule;
	}

	public String getPrecondition() {
		return (String) rule.get("precondition");
	}
}
