/*
 * Stand-in for the platform's DynamicObjectParamUtils.
 */
package kd.bos.dataentity;

public class DynamicObjectParamUtils {
}
