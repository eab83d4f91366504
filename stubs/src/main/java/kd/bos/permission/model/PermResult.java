/*
 * Stand-in for the platform's PermResult.
 */
package kd.bos.permission.model;

public class PermResult {
}
