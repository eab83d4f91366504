/*
 * Stand-in for the platform's AppLogInfo: one row of the operation log or of the audit log.
 */
package kd.bos.log.api;

import java.util.Date;

public class AppLogInfo {

	private Long userID;
	private String bizAppID;
	private String bizObjID;
	private Long orgID;
	private Date opTime;
	private String clientType;
	private String clientIP;
	private String opName;
	private String opDescription;
	private String status;
	private String modifyBillNo;
	private String modifyBillID;
	private String modifyFields;
	private String modifyContent;
	private String modifyContentTag;

	public void setUserID(Long userID) {
		this.userID = userID;
	}

	public String getBizAppID() {
		return bizAppID;
	}

	public void setBizAppID(String bizAppID) {
		this.bizAppID = bizAppID;
	}

	public String getBizObjID() {
		return bizObjID;
	}

	public void setBizObjID(String bizObjID) {
		this.bizObjID = bizObjID;
	}

	public Long getOrgID() {
		return orgID;
	}

	public void setOrgID(Long orgID) {
		this.orgID = orgID;
	}

	public void setOpTime(Date opTime) {
		this.opTime = opTime;
	}

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public String getClientIP() {
		return clientIP;
	}

	public void setClientIP(String clientIP) {
		this.clientIP = clientIP;
	}

	public void setOpName(String opName) {
		this.opName = opName;
	}

	public String getOpDescription() {
		return opDescription;
	}

	public void setOpDescription(String opDescription) {
		this.opDescription = opDescription;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getModifyBillNo() {
		return modifyBillNo;
	}

	public void setModifyBillNo(String modifyBillNo) {
		this.modifyBillNo = modifyBillNo;
	}

	public void setModifyBillID(String modifyBillID) {
		this.modifyBillID = modifyBillID;
	}

	public void setModifyFields(String modifyFields) {
		this.modifyFields = modifyFields;
	}

	public String getModifyContent() {
		return modifyContent;
	}

	public void setModifyContent(String modifyContent) {
		this.modifyContent = modifyContent;
	}

	public void setModifyContentTag(String modifyContentTag) {
		this.modifyContentTag = modifyContentTag;
	}

	@Override
	public String toString() {
		String row = String.format("entity=%s billno=%s op=%s desc=%s user=%s org=%s", bizObjID, modifyBillNo, opName, opDescription, userID, orgID);
		return modifyFields == null ? "oplog status=" + status + " " + row : "audit " + row + " fields=" + modifyFields + " content=" + modifyContent;
	}
}
