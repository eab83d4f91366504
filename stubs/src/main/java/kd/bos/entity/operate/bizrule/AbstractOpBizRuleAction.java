/*
 * Stand-in for the platform's AbstractOpBizRuleAction.
 */
package kd.bos.entity.operate.bizrule;

public class AbstractOpBizRuleAction {
}
