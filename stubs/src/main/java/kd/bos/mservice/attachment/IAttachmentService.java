/*
 * Stand-in for the platform's IAttachmentService (the host's attachment service).
 */
package kd.bos.mservice.attachment;

public interface IAttachmentService {

	void recoverAttachments(AttachmentRecoverParam param);
}
