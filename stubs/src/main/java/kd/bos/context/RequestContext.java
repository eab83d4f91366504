/*
 * Stand-in for the platform's RequestContext: the one request of this process, with the current
 * user, org, tenant, account, client and language; the host (example, tests) sets the user. The
 * user name is the name of the user's bos_user record (else the user id).
 */
package kd.bos.context;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class RequestContext {
	private static final RequestContext current = new RequestContext();

	private long currUserId = 1L;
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
		DynamicObjectCollection users = QueryServiceHelper.query("bos_user", "name",
				new QFilter[] { new QFilter("id", "=", currUserId) });
		String name = users.isEmpty() ? null : users.get(0).getString("name");
		return name == null || name.isEmpty() ? getUserId() : name;
	}

	public long getOrgId() {
		return orgId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getClient() {
		return client;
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
}
