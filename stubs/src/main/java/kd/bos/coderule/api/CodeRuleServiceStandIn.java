/*
 * Stand-in implementation of ICodeRuleService: the rules are the "codeRules" of the entity's
 * metadata file (metadata/<entity>.json); numbers handed back are kept per entity.
 */
package kd.bos.coderule.api;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceStandIn implements ICodeRuleService {
	private final Map<String, List<String>> recycledNumbers = new ConcurrentHashMap<>();

	@Override
	public List<CodeRuleInfo> getAllCodeRuleByEntity(String entityNumber) {
		List<CodeRuleInfo> rules = new ArrayList<>();
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("metadata/" + entityNumber + ".json")) {
			if (in == null) {
				return rules;
			}
			ObjectMapper mapper = new ObjectMapper();
			for (JsonNode rule : mapper.readTree(in).path("codeRules")) {
				rules.add(mapper.treeToValue(rule, CodeRuleInfo.class));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return rules;
	}

	@Override
	public void recycleBatchNumber(String entityNumber, DynamicObject[] dataEntities, String orgId, String[] numbers) {
		recycledNumbers.computeIfAbsent(entityNumber, k -> new ArrayList<>()).addAll(Arrays.asList(numbers));
	}

	/**
	 * The numbers handed back for that entity so far.
	 */
	public List<String> getRecycledNumbers(String entityNumber) {
		return recycledNumbers.getOrDefault(entityNumber, new ArrayList<>());
	}
}
