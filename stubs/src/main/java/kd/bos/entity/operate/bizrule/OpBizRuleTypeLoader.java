/*
 * Stand-in for the platform's OpBizRuleTypeLoader.
 */
package kd.bos.entity.operate.bizrule;

public class OpBizRuleTypeLoader {
}
