/*
 * Stand-in for the platform's AttachmentRecoverParam: what one recover call asks the attachment
 * service to bring back for records of one entity.
 */
package kd.bos.mservice.attachment;

import java.util.List;

public class AttachmentRecoverParam {
	private final String entityNumber;
	private final List<String> billPkIds;
	private final List<String> entryPkIds;
	private final List<Long> attachmentPropIds;
	private final List<Long> attachmentPanelIds;

	public AttachmentRecoverParam(String entityNumber, List<String> billPkIds, List<String> entryPkIds,
			List<Long> attachmentPropIds, List<Long> attachmentPanelIds) {
		this.entityNumber = entityNumber;
		this.billPkIds = billPkIds;
		this.entryPkIds = entryPkIds;
		this.attachmentPropIds = attachmentPropIds;
		this.attachmentPanelIds = attachmentPanelIds;
	}

	public String getEntityNumber() {
		return entityNumber;
	}

	public List<String> getBillPkIds() {
		return billPkIds;
	}

	public List<String> getEntryPkIds() {
		return entryPkIds;
	}

	public List<Long> getAttachmentPropIds() {
		return attachmentPropIds;
	}

	public List<Long> getAttachmentPanelIds() {
		return attachmentPanelIds;
	}
}
