/*
 * Plugin proxy of an operation's business rules: createOpBizRuleAction builds one action per
 * enabled entry of the operation's "bizRules" metadata ({"className", "enabled", "precondition"}),
 * in list order, each with its context and rule; the events then reach them as they
 * reach plugins.
 */
package kd.bos.service.operation;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.TypesContainer;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.bizrule.AbstractOpBizRuleAction;
import kd.bos.entity.operate.bizrule.OpBizRule;
import kd.bos.entity.plugin.IOperationServicePlugIn;
import kd.bos.entity.plugin.OperationServicePlugInProxy;

public class OpBizRuleServicePluginProxy extends OperationServicePlugInProxy {

	public OpBizRuleServicePluginProxy(List<IOperationServicePlugIn> plugIns) {
		for (IOperationServicePlugIn plugIn : plugIns) {
			registerPlugIn(plugIn);
		}
	}

	public void createOpBizRuleAction(MainEntityType entityType, Map<String, Object> operateMeta, OperateOption option) {
		List<Map<String, Object>> rules = (List<Map<String, Object>>) operateMeta.get("bizRules");
		if (rules == null) {
			return;
		}
		for (Map<String, Object> rule : rules) {
			if (!Boolean.FALSE.equals(rule.get("enabled"))) {
				AbstractOpBizRuleAction action = (AbstractOpBizRuleAction) TypesContainer.createInstance((String) rule.get("className"));
				action.setContext(entityType, operateMeta, option);
				action.setBizRule(new OpBizRule(rule));
				registerPlugIn(action);
			}
		}
	}
}
