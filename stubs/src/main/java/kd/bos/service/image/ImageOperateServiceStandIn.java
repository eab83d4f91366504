/*
 * Stand-in implementation of IImageOperateService: there is no image store here, so there is
 * nothing to remove.
 */
package kd.bos.service.image;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;

public class ImageOperateServiceStandIn implements IImageOperateService {

	@Override
	public void removeImage(OperateOption option, DynamicObject[] dataEntities) {
	}
}
