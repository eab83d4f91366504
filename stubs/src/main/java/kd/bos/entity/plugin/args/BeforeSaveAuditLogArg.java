/*
 * Stand-in for the platform's BeforeSaveAuditLogArg: the changes of one record before they become
 * the content of its audit row; a handler may edit them.
 */
package kd.bos.entity.plugin.args;

import kd.bos.log.api.EntityModifyInfo;

public class BeforeSaveAuditLogArg {

	private EntityModifyInfo entityModifyInfo;

	public BeforeSaveAuditLogArg(EntityModifyInfo entityModifyInfo) {
		this.entityModifyInfo = entityModifyInfo;
	}

	public EntityModifyInfo getEntityModifyInfo() {
		return entityModifyInfo;
	}
}
