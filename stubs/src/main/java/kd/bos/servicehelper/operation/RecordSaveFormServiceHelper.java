/*
 * Stand-in for the platform's RecordSaveFormServiceHelper.
 */
package kd.bos.servicehelper.operation;

public class RecordSaveFormServiceHelper {
}
