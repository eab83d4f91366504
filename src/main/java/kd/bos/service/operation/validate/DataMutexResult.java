/*
 * The outcome of asking for the data lock of one record: whether it was taken and, when not, the
 * message naming the user who holds it.
 */
package kd.bos.service.operation.validate;

/**
 * 数据互斥（网控）申请结果：是否成功，失败时的提示
 */
public class DataMutexResult {
	private boolean success;
	private String message;

	public DataMutexResult(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}
}
