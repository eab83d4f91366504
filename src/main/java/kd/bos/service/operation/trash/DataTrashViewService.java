/*
 * The recycle-bin calls a host makes: moving records to the bin, viewing and restoring them, and
 * the delete-parameter driven list toolbar.
 */
package kd.bos.service.operation.trash;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.metadata.entity.operation.DelParameter;

public interface DataTrashViewService {

    OperationResult trash(String entityName, Object[] pks, OperateOption option);

    void restore(Object[] pks);

    DynamicObject getViewData(Object pk, RefObject<Boolean> existsLargeData);

    DelParameter getDelParameter(String entityName);

    void fillViewTrashItemBar(List<Object> items, String entityId);
}
