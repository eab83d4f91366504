/*
 * Stand-in for the platform's CodeRuleInfo.
 */
package kd.bos.coderule.api;

public class CodeRuleInfo {
}
