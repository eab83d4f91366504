/*
 * Unchecked exception that carries only a message, used to report an operation problem.
 */
package kd.bos.service.operation.trash;

/**
 * 用来提示操作的异常类。
 */
public class NotifyOperationException extends RuntimeException {

    public NotifyOperationException(String message) {
        super(message);
    }
}
