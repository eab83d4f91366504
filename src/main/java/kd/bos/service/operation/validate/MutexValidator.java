package kd.bos.service.operation.validate;

public class MutexValidator {
}
