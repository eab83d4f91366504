/*
 * Stand-in implementation of IAttachmentOperateService: attachments are stored records already
 * (no temporary upload area here), so there is nothing to persist.
 */
package kd.bos.service.attachment;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;

public class AttachmentOperateServiceStandIn implements IAttachmentOperateService {

	@Override
	public void persistAttachments(OperateOption option, DynamicObject[] dataEntities) {
	}
}
