/*
 * Stand-in for the platform's RequestContext: the one request of this process, with the current
 * user, org, tenant, account, client and language; the host (example, tests) sets them.
 */
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {
	private static final RequestContext current = new RequestContext();

	private long currUserId = 1L;
	private String userName = "administrator";
	private long orgId = 1L;
	private String tenantId = "demo";
	private String accountId = "demo";
	private String client = "web";
	private String loginIP = "127.0.0.1";
	private String operationType = "";
	private Lang lang = Lang.zh_CN;

	public static RequestContext get() {
		return current;
	}

	public long getCurrUserId() {
		return currUserId;
	}

	public void setCurrUserId(long currUserId) {
		this.currUserId = currUserId;
	}

	public String getUserId() {
		return String.valueOf(currUserId);
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public long getOrgId() {
		return orgId;
	}

	public void setOrgId(long orgId) {
		this.orgId = orgId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getLoginIP() {
		return loginIP;
	}

	public String getOperationType() {
		return operationType;
	}

	public Lang getLang() {
		return lang;
	}

	public void setLang(Lang lang) {
		this.lang = lang;
	}
}
