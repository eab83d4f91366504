/*
 * Records which attachments belong to each bill sent to the trash, and later asks the attachment
 * service to recover them. On trashing, createAttachmentEntry fills each trash record's
 * attachmententry collection with three kinds of rows: A for panel attachments found in
 * bos_attachment, B for attachment-field values, and C for keys of entry rows that hold attachment
 * fields. addAttachmentField walks nested entries recursively to find them. Before restore,
 * loadAttachmentIds must be called for each trash record; it reads those rows back into
 * attachmentIdMap, and restore gathers the ids for the given trash keys into one
 * AttachmentRecoverParam. An instance is tied to one entity number and keeps state between these
 * calls.
 */
package kd.bos.service.operation.trash;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.attachment.AttachmentRecoverParam;
import kd.bos.mservice.attachment.IAttachmentService;
import kd.bos.mservice.svc.attach.IAttachmentProp;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.QueryServiceHelper;

class AttachmentRecoverManager {
    private final static Log logger = LogFactory.getLog(AttachmentRecoverManager.class);
    /**
     * Maps a trash record key, as a string, to the bill id and the attachment ids read by
     * loadAttachmentIds; restore reads only keys present here.
     */
    private final Map<String, AttachmentId> attachmentIdMap = new HashMap<>(16);
    private final String entityNumber;

    public static AttachmentRecoverManager create(String entityNumber) {
        return new AttachmentRecoverManager(entityNumber);
    }

    private AttachmentRecoverManager(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    /**
     * Map keys are trash records and values are the bills being trashed. All bill keys go into one
     * bos_attachment query filtered by this entity number, so panel attachments are fetched in a
     * single query rather than one per bill.
     */
    public void createAttachmentEntry(Map<DynamicObject, DynamicObject> map) {
        // Clears the C-row set so that an entry key written during an earlier call does not
        // suppress its row in this call.
        entryPks.clear();
        String[] pks = new String[map.size()];
        int i = 0;
        for (DynamicObject value : map.values()) {
            pks[i++] = value.getPkValue().toString();
        }
        DynamicObjectCollection rows = QueryServiceHelper.query("bos_attachment", "id,finterid", new QFilter[]{
            new QFilter("finterid", "in", pks),
            new QFilter("fbilltype", "=", entityNumber)
        });
        Map<String, List<Object>> attachmentMap = new HashMap<>(16);
        for (DynamicObject row : rows) {
            // Groups attachment ids by finterid; for example, a bill with two panel attachments
            // yields one list of two ids.
            List<Object> list = attachmentMap.computeIfAbsent(row.getString("finterid"), k -> new ArrayList<>(16));
            list.add(row.get("id"));
        }

        for (Map.Entry<DynamicObject, DynamicObject> kv : map.entrySet()) {
            DynamicObject billData = kv.getValue();
            Object billId = billData.getPkValue();
            DynamicObjectCollection trashAttachmentRows = kv.getKey().getDynamicObjectCollection("attachmententry");
            // 附件面板的附件
            List<Object> attachmentIds = attachmentMap.get(billId.toString());
            if (attachmentIds != null) {
                for (Object attachmentId : attachmentIds) {
                    DynamicObject newRow = trashAttachmentRows.addNew();
                    newRow.set("attachid", attachmentId);
                    newRow.set("attachtype", "A");
                    // seq is the row count after adding, so rows are numbered 1, 2, 3 in insertion
                    // order across all three types.
                    newRow.set("seq", trashAttachmentRows.size());
                }
            }
            // 附件字段和分录的附件字段的附件
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
            addAttachmentField(dataEntityType, billData, trashAttachmentRows);
        }
    }

    private Set<String> entryPks = new HashSet<>(16);

    /**
     * Scans the given type's properties. Each attachment property has its values copied into B
     * rows, and each entry property is followed into every one of its rows with the entry's item
     * type, so attachment fields at any nesting depth are found. billData is the bill at the top
     * level and an entry row during recursion.
     */
    public void addAttachmentField(IDataEntityType entityType, DynamicObject billData, DynamicObjectCollection trashAttachmentRows) {
        for (IDataEntityProperty property : entityType.getProperties()) {
            if (property instanceof IAttachmentProp) {
                // 附件字段
                DynamicObjectCollection attachmentRows = (DynamicObjectCollection) property.getValue(billData);
                if (attachmentRows != null && !attachmentRows.isEmpty()) {
                    for (DynamicObject attachmentRow : attachmentRows) {
                        DynamicObject newRow = trashAttachmentRows.addNew();
                        // 记录单据id和附件的id关系
                        newRow.set("attachid", attachmentRow.get("fbasedataid_id"));
                        // 附件字段的附件
                        newRow.set("attachtype", "B");
                        newRow.set("seq", trashAttachmentRows.size());
                    }
                }
                // 分录中的附件字段
                String pk = String.valueOf(billData.getPkValue());
                // entityType is an EntryType only during recursion, so a C row records the entry
                // row's own key. entryPks.add returns false for a key already seen, so an entry
                // row with two attachment properties gets a single C row.
                if (entityType instanceof EntryType && entryPks.add(pk)) {
                    DynamicObject newRow = trashAttachmentRows.addNew();
                    newRow.set("attachid", pk);
                    // 分录id
                    newRow.set("attachtype", "C");
                    newRow.set("seq", trashAttachmentRows.size());
                }
            } else if (property instanceof EntryProp) {
                // 处理单据分录的数据
                DynamicObjectCollection rows = billData.getDynamicObjectCollection(property.getName());
                for (DynamicObject row : rows) {
                    addAttachmentField(((EntryProp) property).getItemType(), row, trashAttachmentRows);
                }
            }
        }
    }

    /**
     * Rebuilds this record's part of attachmentIdMap by routing each row on its type letter. Every
     * id is filed under the trash record's key, with the record's dataid as the bill id. Rows with
     * any other type letter are ignored.
     */
    public void loadAttachmentIds(DynamicObject trashData) {
        DynamicObjectCollection rows = trashData.getDynamicObjectCollection("attachmententry");
        rows.fetchEntryRows(0, 50000);
        for (DynamicObject row : rows) {
            String attachtype = row.getString("attachtype");
            if ("A".equals(attachtype)) {
                addAttachmentPanel(trashData.getPkValue().toString(), trashData.getString("dataid"), row.getLong("attachid"));
            } else if ("B".equals(attachtype)) {
                addAttachmentField(trashData.getPkValue().toString(), trashData.getString("dataid"), row.getLong("attachid"));
            } else if ("C".equals(attachtype)) {
                addEntryId(trashData.getPkValue().toString(), trashData.getString("dataid"), row.getString("attachid"));
            }
        }
    }

    /**
     * The first call for a trash record creates its AttachmentId, and later calls for that record
     * append to it. addEntryId and addAttachmentField below follow the same pattern for entry keys
     * and field ids.
     */
    private void addAttachmentPanel(String trashDataId, String billId, Long id) {
        AttachmentId attachmentId = attachmentIdMap.get(trashDataId);
        if (attachmentId == null) {
            attachmentId = new AttachmentId(billId);
            attachmentIdMap.put(trashDataId, attachmentId);
        }
        attachmentId.getAttachmentPanelIds().add(id);
    }

    private void addEntryId(String trashDataId, String billId, String id) {
        AttachmentId attachmentId = attachmentIdMap.get(trashDataId);
        if (attachmentId == null) {
            attachmentId = new AttachmentId(billId);
            attachmentIdMap.put(trashDataId, attachmentId);
        }
        attachmentId.getEntryIds().add(id);
    }

    private void addAttachmentField(String trashDataId, String billId, Long id) {
        AttachmentId attachmentId = attachmentIdMap.get(trashDataId);
        if (attachmentId == null) {
            attachmentId = new AttachmentId(billId);
            attachmentIdMap.put(trashDataId, attachmentId);
        }
        attachmentId.getAttachmentFieldIds().add(id);
    }

    /**
     * Ids from all the given trash keys are merged into flat lists, so the attachment service
     * receives one request. Keys with no loaded data are skipped; if none match, the request
     * carries empty lists.
     */
    public void restore(Object[] pks) {
        List<Long> fieldIds = new ArrayList<>(16);
        List<Long> panelIds = new ArrayList<>(16);
        List<String> billPks = new ArrayList<>(pks.length);
        List<String> entryPks = new ArrayList<>(16);
        for (Object pk : pks) {
            // pk.toString() must match the string form of the trash record key used by
            // loadAttachmentIds, or the record is skipped.
            AttachmentId attachmentId = attachmentIdMap.get(pk.toString());
            if (attachmentId != null) {
                billPks.add(attachmentId.getBillId());
                entryPks.addAll(attachmentId.getEntryIds());
                fieldIds.addAll(attachmentId.getAttachmentFieldIds());
                panelIds.addAll(attachmentId.getAttachmentPanelIds());
            }
        }
        AttachmentRecoverParam attachmentRecoverParam = new AttachmentRecoverParam(entityNumber, billPks,
                entryPks, fieldIds, panelIds);
        IAttachmentService attachmentService = ServiceFactory.getService(IAttachmentService.class);
        logger.info(" invoke recoverAttachments :billPKID:{} panelIDs:{},propIds:{} " , Arrays.deepToString(attachmentRecoverParam.getBillPkIds().toArray()),Arrays.deepToString(attachmentRecoverParam.getAttachmentPanelIds().toArray(new Long[0])),Arrays.deepToString(attachmentRecoverParam.getAttachmentPropIds().toArray(new Long[0])));
        attachmentService.recoverAttachments(attachmentRecoverParam);
    }


    /**
     * Holds what one trash record needs for recovery: the bill id plus panel (A), field (B) and
     * entry (C) ids, filled by the add methods and read by restore.
     */
    private static class AttachmentId {
        private final String billId;
        private final List<Long> attachmentPanelIds = new ArrayList<>(16);

        private final List<Long> attachmentFieldIds = new ArrayList<>(16);
        private final List<String> entryIds = new ArrayList<>(16);

        public List<String> getEntryIds() {
            return entryIds;
        }

        public AttachmentId(String billId) {
            this.billId = billId;
        }

        public String getBillId() {
            return billId;
        }

        public List<Long> getAttachmentPanelIds() {
            return attachmentPanelIds;
        }

        public List<Long> getAttachmentFieldIds() {
            return attachmentFieldIds;
        }
    }

}
