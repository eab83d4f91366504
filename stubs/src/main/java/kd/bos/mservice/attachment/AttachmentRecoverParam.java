/*
 * Stand-in for the platform's AttachmentRecoverParam: what one recover call asks the attachment
 * service to bring back for records of one entity.
 */
package kd.bos.mservice.attachment;

import java.util.List;

public class AttachmentRecoverParam {
	private final List<String> billPkIds;
	private final List<Long> attachmentPropIds;
	private final List<Long> attachmentPanelIds;

	public AttachmentRecoverParam(String entityNumber, List<String> billPkIds, List<String> entryPkIds,
			List<Long> attachmentPropIds, List<Long> attachmentPanelIds) {
		this.billPkIds = billPkIds;
		this.attachmentPropIds = attachmentPropIds;
		this.attachmentPanelIds = attachmentPanelIds;
	}

	public List<String> getBillPkIds() {
		return billPkIds;
	}

	public List<Long> getAttachmentPropIds() {
		return attachmentPropIds;
	}

	public List<Long> getAttachmentPanelIds() {
		return attachmentPanelIds;
	}
}
