/*
 * Stand-in for the platform's IBizModifyDirtyManager.
 */
package kd.bos.log.api;

public interface IBizModifyDirtyManager {
}
