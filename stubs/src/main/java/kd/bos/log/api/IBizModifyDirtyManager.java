/*
 * Stand-in for the platform's IBizModifyDirtyManager: knows, per record key, which monitored fields
 * a written record changed and builds the audit-log content from them.
 */
package kd.bos.log.api;

import kd.bos.dataentity.Tuple;
import kd.bos.log.api.dto.InitBizModifyDirtyManagerParam;

public interface IBizModifyDirtyManager {

	void init(InitBizModifyDirtyManagerParam param);

	boolean existMonitorFieldFromPlugin();

	String[] getModifyFieldsFullNameInMonitor(String pkValue);

	EntityModifyInfo getEntityModifyInfo(String pkValue);

	void buildContent(String pkValue, EntityModifyInfo entityModifyInfo);

	/**
	 * Summary (item1) and detailed tag (item2) of the content built for the record, or null.
	 */
	Tuple<String, String> getModifyContent(String pkValue);

	String getModifyFlag(String pkValue);
}
