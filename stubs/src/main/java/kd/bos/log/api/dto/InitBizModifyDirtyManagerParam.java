/*
 * Stand-in for the platform's InitBizModifyDirtyManagerParam.
 */
package kd.bos.log.api.dto;

public class InitBizModifyDirtyManagerParam {
}
