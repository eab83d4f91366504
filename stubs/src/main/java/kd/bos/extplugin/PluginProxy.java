/*
 * Stand-in for the platform's PluginProxy.
 */
package kd.bos.extplugin;

public class PluginProxy<T> {
}
