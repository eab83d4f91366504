package kd.bos.service.operation.trash;

import java.util.Arrays;

import kd.bos.data.BusinessDataWriter;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.KDBizException;

/**
 * Test plugin of test_trashbill: as restoredata it saves the records back and removes their trash
 * records itself; as delete or trash it fails after its write when the option "fail" + type is set.
 */
public class TrashTestPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        if (DataTrashService.RESTOREDATA.equals(operateMeta.get("type"))) {
            BusinessDataWriter.save(billEntityType, e.getDataEntities());
            Object[] trashIds = Arrays.stream(getOption().getVariableValue(DataTrashService.RECYCLEIDS).split(",")).map(Long::valueOf).toArray();
            BusinessDataWriter.delete(EntityMetadataCache.getDataEntityType(DataTrashService.BOS_TRASHDATA), trashIds);
        } else if (getOption().containsVariable("fail" + operateMeta.get("type"))) {
            throw new KDBizException(operateMeta.get("type") + " failed");
        }
    }
}
