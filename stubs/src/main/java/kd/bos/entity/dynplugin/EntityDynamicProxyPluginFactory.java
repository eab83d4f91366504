/*
 * Stand-in for the platform's EntityDynamicProxyPluginFactory: the entry of the dynamic (script)
 * proxy plugin appended to an operation's plugin list. Script plugins do not exist here, so the
 * entry is disabled and no plugin is created for it.
 */
package kd.bos.entity.dynplugin;

import java.util.HashMap;
import java.util.Map;

public class EntityDynamicProxyPluginFactory {

	public static Map<String, Object> getProxyPlugin(String type) {
		Map<String, Object> plugin = new HashMap<>();
		plugin.put("type", type);
		plugin.put("enabled", Boolean.FALSE);
		return plugin;
	}
}
