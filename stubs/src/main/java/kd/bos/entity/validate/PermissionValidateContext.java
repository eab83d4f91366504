/*
 * Stand-in for the platform's PermissionValidateContext.
 */
package kd.bos.entity.validate;

public class PermissionValidateContext {
}
