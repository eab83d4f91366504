/*
 * Stand-in for the platform's AttachmentRecoverParam.
 */
package kd.bos.mservice.attachment;

public class AttachmentRecoverParam {
}
