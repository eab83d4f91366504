/*
 * Stand-in for the platform's IDataManager.
 */
package kd.bos.orm.datamanager;

public interface IDataManager {
}
