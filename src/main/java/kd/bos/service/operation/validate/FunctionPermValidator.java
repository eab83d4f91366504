/*
 * Function permission: when the operation names a permission item, a user granted that item
 * neither on the entity nor on its permission entity gets an error for each row.
 */
package kd.bos.service.operation.validate;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;

/**
 * 功能权限校验：操作配置了权限项时，当前用户没有该实体（或其权限实体）的此权限项授权，每行数据报错
 */
public class FunctionPermValidator extends AbstractValidator {

	/**
	 * Returns before any permission lookup when the context reports that the operation does not
	 * control function permission, so no row is refused.
	 */
	@Override
	public void validate() {
		// 操作未配置权限项，不做功能权限校验
		if (!this.validateContext.isControlFunction()) {
			return;
		}
		// The permission item is read from the operation's metadata under "permission" and is the
		// item checked on both the entity and the permission entity.
		String permItem = (String) this.validateContext.getOperateMetaMap().get("permission");
		String entityNum = this.validateContext.getEntityNumber();
		MainEntityType entityType = this.validateContext.getBillEntityType();
		long currUserId = RequestContext.get().getCurrUserId();
		PermissionService permServ = ServiceFactory.getService(PermissionService.class);
		// A grant on the entity itself is enough; when it is missing, the permission entity is
		// tried next.
		if (permServ.hasFunctionPerm(currUserId, entityNum, permItem)) {
			return;
		}
		String permEntityId = entityType.getPermissionEntityId();
		// A blank permission entity id skips the second lookup, so the grant on the entity alone
		// decides.
		if (StringUtils.isNotBlank(permEntityId) && permServ.hasFunctionPerm(currUserId, permEntityId, permItem)) {
			return;
		}
		// The text names the entity's display name and the operation name; it is built once and
		// the same message is added to every row.
		String msg = String.format(ResManager.loadKDString("没有“%1$s”的“%2$s”权限。", "FunctionPermValidator_0",
				"bos-mservice-operation", new Object[0]), entityType.getDisplayName().toString(), getOperationName());
		for (ExtendedDataEntity dataEntity : getDataEntities()) {
			addErrorMessage(dataEntity, msg);
		}
	}
}
