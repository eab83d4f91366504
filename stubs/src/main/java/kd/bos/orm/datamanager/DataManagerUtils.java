/*
 * Stand-in for the platform's DataManagerUtils.
 */
package kd.bos.orm.datamanager;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.dataentity.DataManagerImplement;

public class DataManagerUtils {

	public static IDataManager getDataManager(IDataEntityType type) {
		return new DataManagerImplement(type);
	}
}
