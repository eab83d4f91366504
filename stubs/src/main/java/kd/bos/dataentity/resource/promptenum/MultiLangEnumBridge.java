/*
 * Stand-in for the platform's MultiLangEnumBridge.
 */
package kd.bos.dataentity.resource.promptenum;

public class MultiLangEnumBridge {
}
