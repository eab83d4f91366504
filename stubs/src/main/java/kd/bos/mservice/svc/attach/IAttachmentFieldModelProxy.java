/*
 * Stand-in for the platform's IAttachmentFieldModelProxy.
 */
package kd.bos.mservice.svc.attach;

public interface IAttachmentFieldModelProxy {

	/**
	 * The validator refusing temporary attachments that timed out (an AbstractValidator).
	 */
	Object newTempAttTimeOutValidator();
}
