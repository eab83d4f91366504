/*
 * Stand-in for the platform's IDataManager: reads records of one entity type.
 */
package kd.bos.orm.datamanager;

public interface IDataManager {

	void setSelectHeadOnly(boolean selectHeadOnly);

	Object[] read(Object[] pks);
}
