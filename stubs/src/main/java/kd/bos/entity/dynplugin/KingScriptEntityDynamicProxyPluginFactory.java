/*
 * Stand-in for the platform's KingScriptEntityDynamicProxyPluginFactory: a plain factory of the
 * do-nothing script proxy plugin.
 */
package kd.bos.entity.dynplugin;

import java.util.List;
import java.util.Map;

public class KingScriptEntityDynamicProxyPluginFactory {

	public static KingScriptEntityDynamicProxyPlugin create(PluginObject pluginObject) {
		return new KingScriptEntityDynamicProxyPlugin();
	}

	public static class PluginObject {

		public static PluginObject createOperatePluginProxy(List<Map<String, Object>> plugins, String entityId, String operationKey) {
			return new PluginObject();
		}
	}
}
