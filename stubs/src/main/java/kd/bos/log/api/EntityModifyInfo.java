/*
 * Stand-in for the platform's EntityModifyInfo.
 */
package kd.bos.log.api;

public class EntityModifyInfo {
}
