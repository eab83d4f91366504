/*
 * Stand-in for the platform's BOSExpression: an expression such as "billno = 'A-1' and amount > 100"
 * compiled with JEXL. A lone "=" means equality and "<>" inequality, so both are turned into the
 * JEXL operators first (text in quotes is left alone); "and", "or" and "not" are JEXL words already.
 */
package kd.bos.entity.formula;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlException;
import org.apache.commons.jexl3.JexlScript;

public class BOSExpression {
	static final JexlEngine ENGINE = new JexlBuilder().strict(false).silent(false).safe(true).cache(256).create();

	private String expr;
	private JexlScript script;
	private String errMessage;

	public BOSExpression(String expr) {
		this.expr = expr;
		try {
			script = ENGINE.createScript(toJexl(expr));
		} catch (JexlException e) {
			errMessage = e.getMessage();
		}
	}

	public String getExpr() {
		return expr;
	}

	public boolean isError() {
		return script == null;
	}

	public String getErrMessage() {
		return errMessage;
	}

	JexlScript getScript() {
		return script;
	}

	/**
	 * The variables JEXL reports, a dotted one joined by "."; empty when the expression is in error.
	 */
	public Set<String> getVars() {
		Set<String> vars = new LinkedHashSet<>();
		if (script != null) {
			for (List<String> var : script.getVariables()) {
				vars.add(String.join(".", var));
			}
		}
		return vars;
	}

	private static String toJexl(String expr) {
		StringBuilder sb = new StringBuilder(expr.length() + 8);
		char quote = 0;
		for (int i = 0; i < expr.length(); i++) {
			char c = expr.charAt(i);
			char prev = i > 0 ? expr.charAt(i - 1) : 0;
			char next = i + 1 < expr.length() ? expr.charAt(i + 1) : 0;
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				}
			} else if (c == '\'' || c == '"') {
				quote = c;
			} else if (c == '=' && "=!<>".indexOf(prev) < 0 && next != '=') {
				sb.append("==");
				continue;
			} else if (c == '<' && next == '>') {
				sb.append("!=");
				i++;
				continue;
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
