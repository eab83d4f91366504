/*
 * Stand-in for the platform's PermissionService.
 */
package kd.bos.permission.api;

public class PermissionService {
}
