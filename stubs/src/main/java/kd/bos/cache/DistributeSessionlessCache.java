/*
 * Stand-in for the platform's DistributeSessionlessCache: sets of strings per key, kept in memory.
 */
package kd.bos.cache;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DistributeSessionlessCache {
	private final Map<String, Set<String>> sets = new ConcurrentHashMap<>();

	public void addSetValues(String key, String[] values) {
		sets.computeIfAbsent(key, k -> ConcurrentHashMap.newKeySet()).addAll(Arrays.asList(values));
	}

	public void removeSetValues(String key, String[] values) {
		Set<String> set = sets.get(key);
		if (set != null) {
			set.removeAll(Arrays.asList(values));
		}
	}

	public Set<String> getSetValues(String key) {
		Set<String> set = sets.get(key);
		return set == null ? Collections.<String>emptySet() : Collections.unmodifiableSet(set);
	}
}
