/*
 * Stand-in for the platform's AddValidatorsEventArgs.
 */
package kd.bos.entity.plugin;

public class AddValidatorsEventArgs {
}
