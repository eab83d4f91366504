/*
 * Stand-in for the platform's PluginProxy: the extension plugins of an extension point. No
 * extension is installed here, so every point lists none.
 */
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;

public class PluginProxy<T> {

	private List<T> plugins = new ArrayList<>();

	public static <T> PluginProxy<T> create(Class<T> pluginClass, String extensionPoint) {
		return new PluginProxy<>();
	}

	public List<T> getPlugins() {
		return plugins;
	}
}
