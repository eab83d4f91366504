package kd.bos.service.operation.validate;

import kd.bos.entity.validate.AbstractValidator;

public class DeleteEmptyIdValidator extends AbstractValidator {
}
