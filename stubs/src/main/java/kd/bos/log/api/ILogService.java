/*
 * Stand-in for the platform's ILogService.
 */
package kd.bos.log.api;

public interface ILogService {
}
