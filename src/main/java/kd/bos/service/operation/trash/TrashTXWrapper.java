/*
 * Runs work that writes both a business entity and bos_trashdata, opening a separate new
 * transaction only when the two types route to different databases. invokeTransaction commits on
 * success, marks rollback and rethrows on failure, and always closes the wrapper. When the route
 * keys match, every method does nothing and the work runs in the caller's transaction.
 */
package kd.bos.service.operation.trash;

import java.util.function.Consumer;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;

class TrashTXWrapper implements AutoCloseable {
    private TXHandle handle = null;
    private boolean rollback = false;

    private TrashTXWrapper(DynamicObjectType entityType, DynamicObjectType trashData) {
        if (!entityType.getDBRouteKey().equals(trashData.getDBRouteKey())) {
            handle = TX.requiresNew();
        }
    }

    public void markRollback() {
        if (handle == null) {
            return;
        }
        handle.markRollback();
        rollback = true;
    }

    public void commit() {
        if (handle == null) {
            return;
        }
        // Once markRollback has run, commit is skipped and close only closes the handle.
        if (!rollback) {
            handle.commit();
        }
    }

    @Override
    public void close() {
        if (handle == null) {
            return;
        }
        handle.close();
    }

    public static void invokeTransaction(DynamicObjectType entityType, Consumer<TrashTXWrapper> consumer) {
        try (TrashTXWrapper tx = new TrashTXWrapper(entityType, EntityMetadataCache.getDataEntityType("bos_trashdata"))) {
            try {
                consumer.accept(tx);
                tx.commit();
            } catch (Exception ex) {
                tx.markRollback();
                throw ex;
            }
        }
    }
}
