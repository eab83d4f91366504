/*
 * Stand-in for the platform's IAuditLogFieldExtPlugin: extension plugins naming extra monitored
 * fields of the audit log. No such extension exists here (PluginProxy lists none).
 */
package kd.bos.entity.plugin;

public interface IAuditLogFieldExtPlugin {
}
