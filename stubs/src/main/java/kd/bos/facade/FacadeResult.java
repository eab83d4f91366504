/*
 * Stand-in for the platform's FacadeResult: the answer of an extension hook; a successful result
 * with code 6 tells the operation to stop.
 */
package kd.bos.facade;

public class FacadeResult {

	private boolean success;
	private int code;

	public FacadeResult(boolean success, int code) {
		this.success = success;
		this.code = code;
	}

	public boolean isSuccess() {
		return success;
	}

	public int getCode() {
		return code;
	}
}
