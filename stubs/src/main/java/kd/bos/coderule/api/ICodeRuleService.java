/*
 * Stand-in for the platform's ICodeRuleService: code rules of entities and the numbers handed back.
 */
package kd.bos.coderule.api;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public interface ICodeRuleService {

	List<CodeRuleInfo> getAllCodeRuleByEntity(String entityNumber);

	/**
	 * Hands back the numbers of those records (numbers[i] belongs to dataEntities[i]) for reuse.
	 */
	void recycleBatchNumber(String entityNumber, DynamicObject[] dataEntities, String orgId, String[] numbers);
}
