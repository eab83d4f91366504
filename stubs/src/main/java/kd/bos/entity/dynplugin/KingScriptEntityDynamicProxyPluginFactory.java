/*
 * Stand-in for the platform's KingScriptEntityDynamicProxyPluginFactory.
 */
package kd.bos.entity.dynplugin;

public class KingScriptEntityDynamicProxyPluginFactory {
}
