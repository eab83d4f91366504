/*
 * Delete check: a row without a primary key cannot be deleted and is refused.
 */
package kd.bos.service.operation.validate;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.util.StringUtils;

public class DeleteEmptyIdValidator extends AbstractValidator {
    /**
     * Number of ids a delete by ids was asked for. Such rows are loaded from the store and always
     * carry their key, so only rows handed over as data (idCount 0) are checked.
     */
    private int idCount;

    public void setIdCount(int idCount) {
        this.idCount = idCount;
    }

    @Override
    public void validate() {
        if (idCount > 0) {
            return;
        }
        for (ExtendedDataEntity row : getDataEntities()) {
            Object pk = row.getDataEntity().getPkValue();
            if (pk == null || StringUtils.isBlank(pk.toString()) || "0".equals(pk.toString())) {
                addErrorMessage(row, ResManager.loadKDString("数据没有主键，无法删除。", "DeleteEmptyIdValidator_0", "bos-mservice-operation"));
            }
        }
    }
}
