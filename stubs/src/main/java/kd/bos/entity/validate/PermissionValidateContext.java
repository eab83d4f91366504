/*
 * Stand-in for the platform's PermissionValidateContext: a validation context whose entity is the
 * one the permissions are checked against (option "permissionentityid").
 */
package kd.bos.entity.validate;

import java.util.List;
import java.util.Map;

import kd.bos.entity.ExtendedDataEntitySet;

public class PermissionValidateContext extends ValidateContext {

	public PermissionValidateContext(List<Map<String, Object>> validations, String permissionEntityId,
			String operateKey, ExtendedDataEntitySet extendedDataEntitySet) {
		super(validations, permissionEntityId, operateKey, extendedDataEntitySet);
	}
}
