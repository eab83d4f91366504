/*
 * Stand-in for the platform's IImageOperateService.
 */
package kd.bos.service.image;

public interface IImageOperateService {
}
