/*
 * Stand-in for the platform's IAttachmentOperateService.
 */
package kd.bos.service.attachment;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;

public interface IAttachmentOperateService {

	void persistAttachments(OperateOption option, DynamicObject[] dataEntities);
}
