/*
 * Stand-in for the platform's BeforeSaveAuditLogArg.
 */
package kd.bos.entity.plugin.args;

public class BeforeSaveAuditLogArg {
}
