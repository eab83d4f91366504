/*
 * Stand-in for the platform's KingScriptEntityDynamicProxyPlugin.
 */
package kd.bos.entity.dynplugin;

public class KingScriptEntityDynamicProxyPlugin {
}
