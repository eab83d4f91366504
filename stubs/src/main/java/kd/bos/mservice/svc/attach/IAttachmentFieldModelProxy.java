/*
 * Stand-in for the platform's IAttachmentFieldModelProxy.
 */
package kd.bos.mservice.svc.attach;

public interface IAttachmentFieldModelProxy {
}
