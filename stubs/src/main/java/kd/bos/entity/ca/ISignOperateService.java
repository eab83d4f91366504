/*
 * Stand-in for the platform's ISignOperateService.
 */
package kd.bos.entity.ca;

public interface ISignOperateService {
}
