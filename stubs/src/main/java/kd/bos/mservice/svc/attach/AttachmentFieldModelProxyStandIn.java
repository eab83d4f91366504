/*
 * Stand-in implementation of IAttachmentFieldModelProxy: attachments are never temporary here, so
 * its timeout validator finds nothing to refuse.
 */
package kd.bos.mservice.svc.attach;

import kd.bos.entity.validate.AbstractValidator;

public class AttachmentFieldModelProxyStandIn implements IAttachmentFieldModelProxy {

	@Override
	public Object newTempAttTimeOutValidator() {
		return new AbstractValidator() {
			@Override
			public void validate() {
			}
		};
	}
}
