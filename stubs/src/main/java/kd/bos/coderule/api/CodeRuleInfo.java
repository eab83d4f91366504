/*
 * Stand-in for the platform's CodeRuleInfo: one code rule of an entity, as its metadata declares it
 * ("codeRules": [{"number": ..., "name": ...}]).
 */
package kd.bos.coderule.api;

public class CodeRuleInfo {
	private String number;
	private String name;

	public void setNumber(String number) {
		this.number = number;
	}

	public void setName(String name) {
		this.name = name;
	}
}
