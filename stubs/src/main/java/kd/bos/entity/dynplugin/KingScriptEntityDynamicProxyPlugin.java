/*
 * Stand-in for the platform's script proxy plugin: script plugins do not exist here, so
 * registering it does nothing.
 */
package kd.bos.entity.dynplugin;

public class KingScriptEntityDynamicProxyPlugin {

	public void register() {
	}
}
