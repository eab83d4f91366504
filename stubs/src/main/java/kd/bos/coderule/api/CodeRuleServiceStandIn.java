/*
 * Stand-in implementation of ICodeRuleService: the rules are the "codeRules" of the entity's
 * metadata; numbers handed back are kept per entity.
 */
package kd.bos.coderule.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;

public class CodeRuleServiceStandIn implements ICodeRuleService {
	private final Map<String, List<String>> recycledNumbers = new ConcurrentHashMap<>();

	@SuppressWarnings("unchecked")
	@Override
	public List<CodeRuleInfo> getAllCodeRuleByEntity(String entityNumber) {
		List<CodeRuleInfo> rules = new ArrayList<>();
		List<Map<String, Object>> ruleMetas = (List<Map<String, Object>>) EntityMetadataCache.getEntityMeta(entityNumber).get("codeRules");
		if (ruleMetas != null) {
			ObjectMapper mapper = new ObjectMapper();
			for (Map<String, Object> ruleMeta : ruleMetas) {
				rules.add(mapper.convertValue(ruleMeta, CodeRuleInfo.class));
			}
		}
		return rules;
	}

	@Override
	public void recycleBatchNumber(String entityNumber, DynamicObject[] dataEntities, String orgId, String[] numbers) {
		recycledNumbers.computeIfAbsent(entityNumber, k -> new ArrayList<>()).addAll(Arrays.asList(numbers));
	}
}
