/*
 * Stand-in for the platform's IAttachmentService.
 */
package kd.bos.mservice.attachment;

public interface IAttachmentService {
}
