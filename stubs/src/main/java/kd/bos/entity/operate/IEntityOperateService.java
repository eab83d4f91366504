/*
 * Stand-in for the platform's IEntityOperateService.
 */
package kd.bos.entity.operate;

public interface IEntityOperateService {
}
