/*
 * Stand-in for the platform's IAuditLogFieldExtPlugin.
 */
package kd.bos.entity.plugin;

public interface IAuditLogFieldExtPlugin {
}
