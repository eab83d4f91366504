/*
 * Stand-in for the platform's AppParam: which application's parameters are asked for.
 */
package kd.bos.entity.param;

public class AppParam {

	private String appId;
	private String viewType;
	private long orgId;
	private long actBookId;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setViewType(String viewType) {
		this.viewType = viewType;
	}

	public void setOrgId(long orgId) {
		this.orgId = orgId;
	}

	public void setActBookId(long actBookId) {
		this.actBookId = actBookId;
	}
}
