/*
 * Moves the operation's entities to trash in place of the parent's execution step: it collects
 * their primary keys in array order and passes them, with the bill entity name and the option, to
 * DataTrashService.trashDirectly.
 */
package kd.bos.service.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.service.operation.trash.DataTrashService;

public class Trash extends EntityOperateService{

    public static final int PAGE_SIZE = 5000;
    public static final int MAX_PAGE = 1000;
    public static final int MAX_SUMMARY_LEN = 200;

    @Override
    protected void executeOperate(DynamicObject[] objs) {
        DataTrashService dataTrashService = DataTrashService.create();

        Object[] pks = new Object[objs.length];
        for (int i = 0, len = objs.length; i < len; i++) {
            pks[i] = objs[i].getPkValue();
        }
        dataTrashService.trashDirectly(getBillEntityType().getName(), pks, getOption());
    }

}
