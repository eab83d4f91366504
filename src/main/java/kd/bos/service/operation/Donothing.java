/*
 * Runs the operation pipeline with an executeOperate that does nothing.
 */
package kd.bos.service.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public class Donothing extends EntityOperateService {
   protected void executeOperate(DynamicObject[] objs) {
   }
}
