/*
 * Stand-in for the platform's DelParameter: the recycle-bin switches of a delete operation.
 */
package kd.bos.metadata.entity.operation;

public class DelParameter {
	private boolean enableTrashData;
	private boolean enableTrashView;
	private boolean enableRestoreData;

	public boolean isEnableTrashData() {
		return enableTrashData;
	}

	public void setEnableTrashData(boolean enableTrashData) {
		this.enableTrashData = enableTrashData;
	}

	public void setEnableTrashView(boolean enableTrashView) {
		this.enableTrashView = enableTrashView;
	}

	public void setEnableRestoreData(boolean enableRestoreData) {
		this.enableRestoreData = enableRestoreData;
	}
}
