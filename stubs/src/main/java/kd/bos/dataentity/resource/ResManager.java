/*
 * Stand-in for the platform's ResManager.
 */
package kd.bos.dataentity.resource;

public class ResManager {
}
