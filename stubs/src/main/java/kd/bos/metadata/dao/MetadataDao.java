/*
 * Stand-in for the platform's MetadataDao: the app that owns an entity, from its metadata ("appId").
 */
package kd.bos.metadata.dao;

import kd.bos.entity.EntityMetadataCache;

public class MetadataDao {

	public static String getAppNumberByEntityNumber(String entityNumber) {
		return EntityMetadataCache.getDataEntityType(entityNumber).getAppId();
	}
}
