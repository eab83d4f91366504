/*
 * Stand-in for the platform's IAttachmentProp.
 */
package kd.bos.mservice.svc.attach;

public interface IAttachmentProp {
}
