/*
 * Stand-in for the platform's BeforeSaveAuditLogArg: handed to the plugins before the changes of
 * one record become the content of its audit row.
 */
package kd.bos.entity.plugin.args;

import kd.bos.log.api.EntityModifyInfo;

public class BeforeSaveAuditLogArg {

	public BeforeSaveAuditLogArg(EntityModifyInfo entityModifyInfo) {
	}
}
