/*
 * Stand-in for the platform's IAttachmentProp: marks the property of an attachment field. Its value
 * is a collection of rows whose fbasedataid_id holds the attachment id.
 */
package kd.bos.mservice.svc.attach;

public interface IAttachmentProp {
}
