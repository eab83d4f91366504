/*
 * Stand-in for the platform's KDAfterExecuteOperationException: a failure of an after-commit
 * handler, wrapped because the transaction has already committed.
 */
package kd.bos.entity.operate.interaction;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class KDAfterExecuteOperationException extends KDException {
	private static final long serialVersionUID = 1L;

	public KDAfterExecuteOperationException(ErrorCode errorCode, String message, Throwable cause) {
		super(cause, errorCode, message);
	}
}
