package kd.bos.service.operation.validate;

import kd.bos.entity.validate.AbstractValidator;

public class BaseDataDeleteValidator extends AbstractValidator {
}
