/*
 * Stand-in for the platform's MultiLangEnumBridge: a resource text kept with its id and project,
 * loaded through ResManager when asked.
 */
package kd.bos.dataentity.resource.promptenum;

import kd.bos.dataentity.resource.ResManager;

public class MultiLangEnumBridge {
	private String description;
	private String resourceID;
	private String systemType;

	public MultiLangEnumBridge(String description, String resourceID, String systemType) {
		this.description = description;
		this.resourceID = resourceID;
		this.systemType = systemType;
	}

	public String loadKDString() {
		return ResManager.loadKDString(description, resourceID, systemType);
	}
}
