/*
 * Stand-in for the platform's ValidatePrefixArgs: a handler names the field whose value prefixes
 * the validation messages of a row.
 */
package kd.bos.entity.plugin.args;

public class ValidatePrefixArgs {

	private String propName;

	public String getPropName() {
		return propName;
	}
}
