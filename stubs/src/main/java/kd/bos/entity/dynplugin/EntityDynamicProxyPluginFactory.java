/*
 * Stand-in for the platform's EntityDynamicProxyPluginFactory.
 */
package kd.bos.entity.dynplugin;

public class EntityDynamicProxyPluginFactory {
}
