/*
 * Stand-in for the platform's PermissionService: special data rules and function grants of users.
 */
package kd.bos.permission.api;

import kd.bos.permission.model.PermResult;

public interface PermissionService {
	/**
	 * The user's special data rule for the entity and operation: ok with the script as data and
	 * the rule's message; not ok when there is no rule (no restriction).
	 */
	PermResult getSpecialDataPermScript(long userId, String appId, String entityNum, String opKey);

	/**
	 * The same rule as a QFilter that the store evaluates with the rule's script.
	 */
	PermResult getSpecialDataPermFilter(long userId, String appId, String entityNum, String opKey);

	/**
	 * Whether the user is granted the permission item on the entity.
	 */
	boolean hasFunctionPerm(long userId, String entityNum, String permItem);
}
