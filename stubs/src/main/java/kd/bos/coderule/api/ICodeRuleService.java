/*
 * Stand-in for the platform's ICodeRuleService.
 */
package kd.bos.coderule.api;

public interface ICodeRuleService {
}
