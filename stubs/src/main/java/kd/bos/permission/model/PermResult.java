/*
 * Stand-in for the platform's PermResult: whether a permission rule was found, the rule's data
 * (a script or a filter) and its message.
 */
package kd.bos.permission.model;

public class PermResult {
	private boolean ok;
	private Object data;
	private String msg;

	public PermResult(boolean ok, Object data, String msg) {
		this.ok = ok;
		this.data = data;
		this.msg = msg;
	}

	public boolean isOk() {
		return ok;
	}

	public Object getData() {
		return data;
	}

	public String getMsg() {
		return msg;
	}
}
