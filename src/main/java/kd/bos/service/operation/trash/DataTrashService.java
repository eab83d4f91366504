/*
 * Moves deleted business records into the bos_trashdata recycle-bin entity and brings them back
 * later. trash reads the entity's delete-operation parameters to decide whether to archive at all,
 * then runs either a configured trash operation or trashDirectly, which feeds id batches to save.
 * save stores each record's head, with the first page of each entry collection, as compressed JSON
 * on a trash record, and writes every further page of a large entry collection as its own trash
 * entry row. restore reverses this path: invokeRestore runs a configured restoredata operation or
 * falls back to restoreDirectly. restoreDirectly deserializes the head, replays the stored pages
 * through restoreLargeDataDirectly, runs the entity's save operation and deletes the used trash
 * records inside one transaction. The only instance state is the operation-metadata cache, so an
 * instance from create() should be used for one flow rather than shared.
 */
package kd.bos.service.operation.trash;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DynamicObjectSerializationBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.OperationException;
import kd.bos.entity.operate.Operations;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.operation.DelParameter;
import kd.bos.orm.dataentity.DataManagerImplement;
import kd.bos.orm.datamanager.DataManagerUtils;
import kd.bos.orm.datamanager.IDataManager;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.util.StringUtils;

public class DataTrashService implements DataTrashViewService {

    /**
     * Page size for entry rows. save only pages out an entry collection whose loaded size reaches
     * this value, and each stored page row holds at most this many rows.
     */
    public static final int PAGE_SIZE = 5000;
    /**
     * Upper bound on the page index in save. Pages 1 to 999 are stored beyond the first page, so
     * about 5,000,000 rows per entry collection can be kept.
     */
    public static final int MAX_PAGE = 1000;
    /**
     * Length of the readable prefix kept in headdata and entrydata. The full compressed text
     * always goes to the matching _tag field.
     */
    public static final int MAX_SUMMARY_LEN = 200;
    public static final String BOS_TRASHDATA = "bos_trashdata";
    private static final Log logger = LogFactory.getLog(DataTrashService.class);
    /**
     * Option variable name under which invokeRestore passes the comma-joined trash record ids to
     * the restoredata operation.
     */
    public static final String RECYCLEIDS = "recycleids";
    /**
     * Operation type looked up in the entity's operation metadata. It also serves as the operation
     * key when that operation is invoked.
     */
    public static final String RESTOREDATA = "restoredata";
    public static final int BATCH_SIZE = 100;

    public static DataTrashService create() {
        return new DataTrashService();
    }

    /**
     * 删除回收站超过180天的数据
     */
    public void cleanExpiredData() {
        // 180 days matches the retention period promised in the delete prompt texts below.
        int days = 180;
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        Date date180DaysAgo = calendar.getTime();
        logger.info("delete {} days before data.", days);
        // Each round deletes at most top rows. The loop stops after a short round or after 10
        // rounds, so one call removes at most 100,000 expired trash records.
        int top = 10000;
        int max = 0;
        int size;
        do {
            size = DeleteServiceHelper.delete(BOS_TRASHDATA,
                    new QFilter[]{new QFilter("createtime", "<=", date180DaysAgo)},
                    top);
            // Example: 25,000 expired rows give rounds of 10000, 10000 and 5000. The third round
            // is short, so the loop ends after three rounds.
            max++;
        } while (size == top && max < 10);
    }

    /**
     * 分批次的，保存一批数据，防止一次导致内存压力过大
     *
     * @param pks        数据ID
     * @param entityType 实体类型
     * @param formId     保存的回收站是不是需要保存为默认显示的那个formId
     */
    private void save(Object[] pks, BillEntityType entityType, String formId, String deployAppId) {
        // Converts a batch of ids (trashDirectly passes at most 100) into trash records. Phase one
        // builds and saves one trash record per source record with its serialized head and
        // attachment entries. Phase two appends the large entry pages, saving after each page.
        Long start = System.currentTimeMillis();
        MainEntityType trashDataEntityType = EntityMetadataCache.getDataEntityType(BOS_TRASHDATA);
        //分批次的加载，每次5000条
        DynamicObject[] allData = readOnePage(pks, entityType);
        // Keys are the new trash records and values are the source records they archive.
        // Attachment handling and phase two both walk this pairing.
        Map<DynamicObject, DynamicObject> map = new HashMap<>(allData.length);
        //处理回收站主单
        for (DynamicObject data : allData) {
            DynamicObject trashData = new DynamicObject(trashDataEntityType);
            String number;
            String name;
            // Base data shows its number and name fields. Bills show only their bill number.
            // Either falls back to the primary key as text when the field is undefined or absent
            // from the entity.
            if (entityType instanceof BasedataEntityType) {
                String numberProperty = ((BasedataEntityType) entityType).getNumberProperty();
                if (StringUtils.isNotEmpty(numberProperty) && entityType.getProperties().containsKey(numberProperty)) {
                    number = data.getString(numberProperty);
                } else {
                    number = data.getPkValue().toString();
                }
                String nameProperty = ((BasedataEntityType) entityType).getNameProperty();
                if (StringUtils.isNotEmpty(nameProperty) && entityType.getProperties().containsKey(nameProperty)) {
                    name = data.getString(nameProperty);
                } else {
                    name = "";
                }
            } else {
                String billNo = entityType.getBillNo();
                if (StringUtils.isNotEmpty(billNo) && entityType.getProperties().containsKey(billNo)) {
                    number = data.getString(billNo);
                } else {
                    number = data.getPkValue().toString();
                }
                name = "";
            }
            if (null == number) {
                number = "";
            }
            if (null == name) {
                name = "";
            }
            // Truncates to the column sizes used here: 255 characters for number and 50 for name.
            // A value of exactly 255 characters is kept whole by substring(0, 255).
            trashData.set("number", number.length() >= 255 ? number.substring(0, 255) : number);
            trashData.set("name", name.length() >= 50 ? name.substring(0, 50) : name);
            // Every new trash record starts with status A and enabled. restoreDirectly later
            // deletes records that were restored successfully.
            trashData.set("status", "A");
            trashData.set("enable", "1");
            trashData.set("entityid_id", entityType.getName());
            trashData.set("formid", formId);
            // dataid holds the source primary key as text. rollback matches on this text form.
            trashData.set("dataid", data.getPkValue().toString());
            trashData.set("creator_id", RequestContext.get().getCurrUserId());
            if (StringUtils.isNotEmpty(deployAppId)) {
                trashData.set("deployapp_id", deployAppId);
            }
            //只保存一条记录，防止内存过大
            String headData = serialize(new Object[]{data}, entityType);
            trashData.set("headdata", headData.length() > MAX_SUMMARY_LEN ? headData.substring(0, MAX_SUMMARY_LEN) : headData);
            trashData.set("headdata_tag", headData);
            map.put(trashData, data);
        }
        //处理附件数据
        AttachmentRecoverManager attachmentRecoverManager = AttachmentRecoverManager.create(entityType.getName());
        attachmentRecoverManager.createAttachmentEntry(map);
        DynamicObject[] save = map.keySet().toArray(new DynamicObject[0]);
        //保存回收站主单数据
        BusinessDataWriter.save(trashDataEntityType, save);
        // commitSnapData marks the just-saved records as the stored state, so the per-page saves
        // in phase two write to the existing trash records.
        DataManagerImplement dataManagerImplement = new DataManagerImplement(trashDataEntityType);
        dataManagerImplement.commitSnapData(map.keySet().toArray(new DynamicObject[0]));
        //二次处理删除数据
        for (Map.Entry<DynamicObject, DynamicObject> kv : map.entrySet()) {
            DynamicObject trashData = kv.getKey();
            DynamicObject data = kv.getValue();
            // attachmentRows is captured by the lambda below so attachment fields found on
            // paged-out rows land on the same trash record.
            DynamicObjectCollection recycleRows = trashData.getDynamicObjectCollection("entryentity");
            DynamicObjectCollection attachmentRows = trashData.getDynamicObjectCollection("attachmententry");
            // The entry collection is emptied because phase two only ever holds the single page
            // row being written.
            recycleRows.clear();
            //对关联有附件的字段进行处理
            RefObject<Integer> seqCount = new RefObject<>(1);
            visitEntry(entityType, (entryType, collProp) -> {
                DynamicObjectCollection rows = data.getDynamicObjectCollection(collProp);
                // A collection smaller than one page was fully loaded and is already inside
                // headdata, so nothing more is stored for it.
                if (rows.size() < PAGE_SIZE) {
                    return;
                }
                // Page i covers rows i*5000 to i*5000+4999. Example: an entry with 12,000 rows
                // gives page 1 (rows 5000–9999, dataseq 2, seq 1) and page 2 (2,000 rows, dataseq
                // 3, seq 2). The short second page then ends the loop.
                for (int i = 1; i < MAX_PAGE; i++) {
                    // fetchEntryRows refills the same collection object with the requested window,
                    // so rows now holds only this page.
                    rows.fetchEntryRows(i * PAGE_SIZE, PAGE_SIZE);
                    if (rows.isEmpty()) {
                        break;
                    }
                    //把被办附件的实体给处理了
                    for (DynamicObject row : rows) {
                        attachmentRecoverManager.addAttachmentField(row.getDataEntityType(),
                                row,
                                attachmentRows);
                    }
                    //序列化，保存为分录记录
                    String rowsData = serialize(rows.toArray(), entryType);
                    DynamicObject recycleRow = recycleRows.addNew();
                    recycleRow.set("entrykey", collProp.getName());
                    // dataseq counts the in-memory first page as 1, so stored pages start at 2.
                    // seq is the running order that restoreLargeDataDirectly uses to fetch each
                    // row back.
                    recycleRow.set("dataseq", i + 1);
                    recycleRow.set("entrydata", rowsData.length() > MAX_SUMMARY_LEN ? rowsData.substring(0, MAX_SUMMARY_LEN) : rowsData);
                    recycleRow.set("entrydata_tag", rowsData);
                    recycleRow.set("seq", seqCount.getValue());
                    seqCount.setValue(seqCount.getValue() + 1);
                    //为了防止内存占的太高，这里要把数据立即保存一下
                    BusinessDataWriter.save(trashDataEntityType, new DynamicObject[]{trashData}, false);
                    recycleRows.clear();
                    //如果小于5000就不用处理了，
                    if (rows.size() < PAGE_SIZE) {
                        break;
                    }
                }
            });
        }
        Long end = System.currentTimeMillis();
        logger.info("save data {} - size: {}，cost：{} s", entityType.getName(), pks.length, (end - start) / 1000.0);
    }

    /**
     * The returned text keeps a %d placeholder for the caller to fill with the number of selected
     * records. Which of the two texts is returned depends only on EnableTrashData.
     */
    public String getListDelTipMsg(String entityId) {
        DelParameter delParameter = getDelParameter(entityId);
        if (delParameter.isEnableTrashData()) {
            return ResManager.loadKDString("删除选中的%d张单据后，180天内可在回收站找回已删除的数据，注意：部分数据可能恢复不成功。是否确认删除？", "DataTrashService_0", "bos-mservice-operation");
        } else {
            return ResManager.loadKDString("删除选中的%d张单据后将无法恢复，是否确认删除？", "DataTrashService_1", "bos-mservice-operation");
        }
    }

    @Override
    public void fillViewTrashItemBar(List<Object> items, String entityId) {
        DelParameter delParameter = getDelParameter(entityId);
        if (delParameter.isEnableTrashData()) {
            return;
        }
        for (Object item : items) {
            if (!(item instanceof Map)) {
                continue;
            }
            Map<String, Object> toolBarItem = (Map<String, Object>) item;
            String id = (String) toolBarItem.get("id");
            String opk = (String) toolBarItem.get("opk");
            if ("delete".equals(opk) || "tbldel".equals(id)) {
                List<Map<String, Object>> toolBarItems = (List<Map<String, Object>>) toolBarItem.get("items");
                if (toolBarItems != null) {
                    toolBarItems.removeIf(barItem -> "viewtrash".equals(barItem.get("operationKey")));
                    if (toolBarItems.isEmpty()) {
                        toolBarItem.remove("items");
                    }
                }
                break;
            }
        }

    }

    /**
     * Single-record form of getListDelTipMsg, chosen by the same EnableTrashData flag.
     */
    public String getBillDelTipMsg(String entityId) {
        DelParameter delParameter = getDelParameter(entityId);
        if (delParameter.isEnableTrashData()) {
            return ResManager.loadKDString("删除该记录后，180天内可在回收站找回已删除的数据，注意：部分数据可能恢复不成功。是否确认删除？", "DataTrashService_2", "bos-mservice-operation");
        } else {
            return ResManager.loadKDString("删除该记录后将无法恢复，\r\n确定删除？", "DataTrashService_3", "bos-mservice-operation");
        }
    }

    @Override
    public void restore(Object[] pks) {
        if (pks == null || pks.length == 0) {
            return;
        }
        DynamicObject[] trashData = readHead(pks, EntityMetadataCache.getDataEntityType(BOS_TRASHDATA), false);
        if (trashData == null || trashData.length == 0) {
            return;
        }
        String entityid = trashData[0].getString("entityid_id");
        invokeRestore(entityid, trashData);
    }

    /**
     * Reads only the head fields of the given records. Entry collections such as entryentity are
     * fetched later page by page with fetchEntryRows. References are loaded only when requested.
     */
    private DynamicObject[] readHead(Object[] pks, IDataEntityType type, boolean loadReferenceData) {
        IDataManager dataManager = DataManagerUtils.getDataManager(type);
        dataManager.setSelectHeadOnly(true);
        Object[] data = dataManager.read(pks);
        DynamicObject[] heads = new DynamicObject[data.length];
        for (int i = 0; i < data.length; i++) {
            heads[i] = (DynamicObject) data[i];
        }
        if (loadReferenceData) {
            BusinessDataReader.loadRefence(heads, type);
        }
        return heads;
    }

    private DynamicObject[] readOnePage(Object[] pks, DynamicObjectType type) {
        // Entry rows are read starting at offset 0 with at most PAGE_SIZE rows per collection. The
        // paging loop in save depends on this limit.
        return BusinessDataReader.load(pks, type, true, 0, PAGE_SIZE);
    }

    /**
     * Operation metadata cached per instance under the key "entityId|operationType". The HashMap
     * is not synchronized, so an instance is not meant to be shared between threads.
     */
    private final Map<String, Map<String, Object>> mapOperationCache = new HashMap<>(16);

    /**
     * Returns the first operation map of the entity whose "type" equals operationType, or null
     * when none matches. Example: ("bd_x", "delete") is cached under "bd_x|delete".
     */
    private Map<String, Object> getOperateMeta(String entityId, String operationType) {
        String key = entityId + "|" + operationType;
        Map<String, Object> operateMeta = mapOperationCache.get(key);
        if (operateMeta != null) {
            return operateMeta;
        }
        List<Map<String, Object>> dataEntityOperate = EntityMetadataCache.getDataEntityOperate(entityId);
        for (Map<String, Object> map : dataEntityOperate) {
            if (map.get("type").equals(operationType)) {
                mapOperationCache.put(key, map);
                return map;
            }
        }
        mapOperationCache.put(key, null);
        return null;
    }

    /**
     * 执行恢复操作
     *
     * @param entityName 实体名称
     * @param trashDatas 回收站数据
     */
    private void invokeRestore(String entityName, DynamicObject[] trashDatas) {
        // A configured restoredata operation takes over the whole restore. Otherwise
        // restoreDirectly writes the data back with the entity's save operation.
        Map<String, Object> restoredata = getOperateMeta(entityName, RESTOREDATA);
        if (restoredata == null) {
            //没有配置恢复操作，直接恢复
            restoreDirectly(trashDatas);
        } else {
            //如果同时激活了2套操作，那么就会有点冲突，需要业务方去写回滚操作
            OperateOption option = OperateOption.create();
            String[] ids = new String[trashDatas.length];
            for (int i = 0; i < trashDatas.length; i++) {
                ids[i] = trashDatas[i].getPkValue().toString();
            }
            // The restore operation receives the trash record ids, for example "11,12,13", in the
            // recycleids variable. This lets it find or remove the matching trash records itself.
            option.setVariableValue(RECYCLEIDS, String.join(",", ids));
            //反序列化数据，这样能拿出来正确的数据，给予业务处理
            BillEntityType dataEntityType = (BillEntityType) EntityMetadataCache.getDataEntityType(entityName);
            DynamicObject[] restoreDatas = new DynamicObject[trashDatas.length];
            int i = 0;
            for (DynamicObject trashData : trashDatas) {
                restoreDatas[i] = deserializePreserveChanges(trashData.getString("headdata_tag"), dataEntityType)[0];
                i++;
            }
            OperationResult operationResult = new OperationServiceImpl().localInvokeOperation(RESTOREDATA, restoreDatas, option);
            if (!operationResult.isSuccess()) {
                logger.error("restore data error:{}", operationResult.getAllErrorOrValidateInfo().toString());
                // A failed restore operation is logged and raised as a RuntimeException carrying
                // all error and validation infos.
                throw new RuntimeException(String.format("restore data error %s", operationResult.getAllErrorOrValidateInfo().toString()));
            }
        }
    }

    /**
     * 执行保存数据的操作
     *
     * @param entityid 实体名称
     * @param data     数据
     * @return 执行结果
     */
    private OperationResult doInvokeSaveOperation(String entityid, DynamicObject[] data, String deployAppId) {
        // webapitag_of_datasource and needlog are always set. currbizappid is added only for a
        // non-empty deploy app id, which is the id recorded on the trash record by save.
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("webapitag_of_datasource", "true");
        operateOption.setVariableValue("needlog", "true");
        if (StringUtils.isNotEmpty(deployAppId)) {
            operateOption.setVariableValue("currbizappid", deployAppId);
        }
        Operations operations = EntityMetadataCache.getDataEntityOperations(entityid);
        // Uses the entity's own save operation key when one is defined, otherwise the literal
        // "save".
        return OperationServiceHelper.executeOperate(operations.getSave() == null ? "save" : operations.getSave(), entityid, data, operateOption);
    }

    /**
     * @param trashData   每一条数据
     * @param entryKeySeqMap 大分录和序号
     */
    private DynamicObject restoreLargeDataDirectly(DynamicObject trashData, Map<String, List<Integer>> entryKeySeqMap) {
        // Restores one trash record. Without stored pages it returns the deserialized head for a
        // later batch save in restoreDirectly. With pages it saves the record fully here and
        // returns null, so the caller queues that trash record for deletion directly.
        String entityid = trashData.getString("entityid_id");
        EntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityid);
        DynamicObject headData = deserializePreserveChanges(trashData.getString("headdata_tag"), dataEntityType)[0];
        if (entryKeySeqMap == null || entryKeySeqMap.isEmpty()) {
            return headData;
        }
        //执行save操作
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("webapitag_of_datasource", "true");
        operateOption.setVariableValue("needlog", "true");
        Operations operations = EntityMetadataCache.getDataEntityOperations(entityid);
        // The first save operation creates the record with its head and first-page entries. A
        // failure stops the restore and its message becomes the exception text.
        OperationResult operationResult = OperationServiceHelper.executeOperate(operations.getSave() == null ? "save" : operations.getSave(), entityid, new DynamicObject[]{headData}, operateOption);
        if (!operationResult.isSuccess()) {
            throw new RuntimeException(operationResult.getMessage());
        }
        //清除分录数据
        visitEntry(dataEntityType, (entryKey, entryProp) -> {
            DynamicObjectCollection dynamicObjectCollection = headData.getDynamicObjectCollection(entryProp);
            dynamicObjectCollection.clear();
        });
        //保存数据，这样的话就没有大分录数据了
        DataManagerImplement dataManagerImplement = new DataManagerImplement(dataEntityType);
        dataManagerImplement.commitSnapData(new Object[]{headData});
        //读取完整数据,然后一行行的处理
        DynamicObjectCollection recycleEntryRows = trashData.getDynamicObjectCollection("entryentity");
        // entryKeySeqMap comes from getEntrySeqMap, grouped by entrykey and ordered by seq. Seq n
        // is fetched from recycle row position n-1, so seq 1 is the first stored page.
        for (Map.Entry<String, List<Integer>> kv : entryKeySeqMap.entrySet()) {
            for (int i = 0; i < kv.getValue().size(); i++) {
                // A missing row at that position is skipped rather than treated as an error.
                recycleEntryRows.fetchEntryRows(kv.getValue().get(i) - 1, 1);
                if (recycleEntryRows.isEmpty()) {
                    continue;
                }
                //取出大分录数据
                DynamicObject recycleEntryRow = recycleEntryRows.get(0);
                //取出大分录的名称，里面有动态实体类型，分录的序号
                String entrykey = recycleEntryRow.getString("entrykey");
                //得到分录数据
                DynamicObjectCollection dynamicObjectCollection = headData.getDynamicObjectCollection(entrykey);
                dynamicObjectCollection.clear();
                //反序列化大分录的数据
                DynamicObject[] entryData = deserializePreserveChanges(recycleEntryRow.getString("entrydata_tag"), dynamicObjectCollection.getDynamicObjectType());
                //增加数据，然后保存数据,因为每次保存数据，每次一个大分录，这样不会导致内存满
                dynamicObjectCollection.addAll(Arrays.asList(entryData));
                //保存数据
                BusinessDataWriter.save(dataEntityType, new DynamicObject[]{headData}, false);
                //随后清除引用，防止暴涨
                dynamicObjectCollection.clear();
            }
        }
        //大分录恢复后再执行一次保存操作
        operationResult = OperationServiceHelper.executeOperate(operations.getSave() == null ? "save" : operations.getSave(), entityid, new Object[]{headData.getPkValue()}, operateOption);
        if (!operationResult.isSuccess()) {
            throw new RuntimeException(operationResult.getMessage());
        }
        return null;
    }

    /**
     * 返回 { id:{ entryKey:[seq, ...] } }
     */
    private Map<Long, Map<String, List<Integer>>> getEntrySeqMap(Object[] pks) {
        // Lists every stored page row of the given trash records, sorted by seq so each list below
        // is in ascending order. Records without page rows do not appear in the result.
        DynamicObjectCollection query = QueryServiceHelper.query(BOS_TRASHDATA,
                "id, entryentity.entrykey,entryentity.seq",
                new QFilter[]{new QFilter("id", "in", pks), new QFilter("entryentity.seq", ">=", 0L)},
                "entryentity.seq");
        Map<Long, Map<String, List<Integer>>> map = new HashMap<>(16);
        for (DynamicObject row : query) {
            Long id = row.getLong("id");
            int seq = row.getInt("entryentity.seq");
            // Example: rows (7, "entry1", 1), (7, "entry1", 2) and (7, "entry2", 3) give {7:
            // {entry1: [1, 2], entry2: [3]}}.
            Map<String, List<Integer>> entryKeySeqMap = map.computeIfAbsent(id, o -> new HashMap<>(16));
            List<Integer> seqs = entryKeySeqMap.computeIfAbsent(row.getString("entryentity.entrykey"), o -> new ArrayList<>(16));
            seqs.add(seq);
        }
        return map;
    }

    /**
     * Restores without any configured restoredata operation, starting from trash record ids.
     */
    public void restoreDirectly(Object[] pks) {
        MainEntityType trashDataType = EntityMetadataCache.getDataEntityType(BOS_TRASHDATA);
        DynamicObject[] trashData = readHead(pks, trashDataType, false);
        restoreDirectly(trashData);
    }

    /**
     * 直接进行恢复，不要执行操作
     *
     * @param trashDatas 回收站数据
     */
    public void restoreDirectly(DynamicObject[] trashDatas) {
        // Expects a non-empty array of trash records that all belong to the entity of the first
        // one.
        String entityid = trashDatas[0].getString("entityid_id");
        EntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityid);
        Object[] pks = new Object[trashDatas.length];
        for (int i = 0; i < trashDatas.length; i++) {
            pks[i] = trashDatas[i].getPkValue();
        }
        AttachmentRecoverManager attachmentRecoverManager = AttachmentRecoverManager.create(entityid);
        //运行在一个事务里面，这样出错了，会回滚之前的操作
        OperationResult result;
        // Restores, merged save results and trash-record deletion share one required transaction
        // named after the entity's extend name.
        try (TXHandle tx = TX.required(dataEntityType.getExtendName() + ".recover")) {
            try {
                Long start = System.currentTimeMillis();
                Map<Long, Map<String, List<Integer>>> map = getEntrySeqMap(pks);
                List<DynamicObject> toSaveList = new ArrayList<>(16);
                List<Object> toDeletePK = new ArrayList<>(16);
                // pkMap maps each restored business primary key back to its trash record id. After
                // the save it shows which trash records may be deleted.
                Map<Object, Long> pkMap = new HashMap<>(16);
                // Distinct deploy app ids across the batch. The save operation is run once for the
                // whole list under each id.
                Set<String> deployAppId = new HashSet<>(16);
                for (DynamicObject trashData : trashDatas) {
                    deployAppId.add(trashData.getString("deployapp_id"));
                    // Attachment ids are collected per trash record before any restore, for use
                    // when attachmentRecoverManager.restore runs below.
                    attachmentRecoverManager.loadAttachmentIds(trashData);
                    Long pkValue = (Long) trashData.getPkValue();
                    DynamicObject saveData = restoreLargeDataDirectly(trashData, map.get(pkValue));
                    if (saveData != null) {
                        pkMap.put(saveData.getPkValue(), pkValue);
                        toSaveList.add(saveData);
                    } else {
                        toDeletePK.add(pkValue);
                    }
                }
                result = null;
                if (!toSaveList.isEmpty()) {
                    // Results are merged as follows: success is true only if every run succeeded,
                    // success ids are combined, and errors and validation errors of failed runs
                    // are appended to the first result.
                    for (String s : deployAppId) {
                        OperationResult newResult = doInvokeSaveOperation(entityid, toSaveList.toArray(new DynamicObject[0]), s);
                        if (result == null) {
                            result = newResult;
                        } else {
                            if (result.isSuccess()) {
                                result.setSuccess(newResult.isSuccess());
                            }
                            result.getSuccessPkIds().addAll(newResult.getSuccessPkIds());
                            if (!newResult.isSuccess()) {
                                result.getAllErrorInfo().addAll(newResult.getAllErrorInfo());
                                result.getValidateResult().getValidateErrors().addAll(newResult.getValidateResult().getValidateErrors());
                            }
                        }
                    }
                    if (result != null) {
                        // Only trash records whose restored record appears among the success ids
                        // are deleted. Failed ones stay in the recycle bin.
                        for (Object successPkId : result.getSuccessPkIds()) {
                            if (pkMap.containsKey(successPkId)) {
                                toDeletePK.add(pkMap.get(successPkId));
                            }
                        }
                    }
                }

                // Attachments are recovered and the used trash records deleted for all successful
                // records, including those already saved by restoreLargeDataDirectly.
                TrashTXWrapper.invokeTransaction(dataEntityType, txWrapper -> {
                    //删除附件数据，删除数据
                    attachmentRecoverManager.restore(toDeletePK.toArray());
                    BusinessDataWriter.delete(EntityMetadataCache.getDataEntityType(BOS_TRASHDATA), toDeletePK.toArray());
                });

                Long end = System.currentTimeMillis();
                logger.info("restore data {} - {}，cost：{} s",
                        entityid, trashDatas[0].getString("number"), (end - start) / 1000.0);
                // The transaction is committed in both branches. A failed save result is then
                // raised as NotifyOperationException with all error and validation infos.
                if (result == null || result.isSuccess()) {
                    tx.commit();
                } else {
                    logger.error("{}", result);
                    tx.commit();
                    throw new NotifyOperationException(result.getAllErrorOrValidateInfo().toString());
                }
            } catch (NotifyOperationException e) {
                logger.error("restore data Exception.", e);
                throw e;
            } catch (RuntimeException e) {
                tx.markRollback();
                logger.error("restore data Exception.", e);
                throw e;
            }
        }
    }

    @Override
    public DynamicObject getViewData(Object pk, RefObject<Boolean> existsLargeData) {
        DynamicObject trashData = BusinessDataReader.loadHead(pk, EntityMetadataCache.getDataEntityType(BOS_TRASHDATA));
        String entityid = trashData.getString("entityid_id");
        EntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityid);
        DynamicObject headData = deserializePreserveChanges(trashData.getString("headdata_tag"), dataEntityType)[0];
        headData.getDataEntityState().setFromDatabase(true);
        Map<String, List<Integer>> entryKeySeqMap = getEntrySeqMap(new Object[]{pk}).get((Long) pk);
        if (existsLargeData != null) {
            existsLargeData.setValue(entryKeySeqMap != null && !entryKeySeqMap.isEmpty());
        }
        visitEntry(dataEntityType, (entryType, colProp) -> {
            DynamicObjectCollection rows = headData.getDynamicObjectCollection(colProp);
            if (rows != null) {
                for (DynamicObject row : rows) {
                    row.getDataEntityState().setFromDatabase(true);
                }
            }
        });
        headData.set("id", null);
        return headData;
    }

    private void visitEntry(EntityType entityType, BiConsumer<EntryType, EntryProp> consumer) {
        // Calls consumer for each entry collection property of the entity whose item type is an
        // EntryType with a non-empty alias. Other collections are skipped.
        for (IDataEntityProperty property : entityType.getProperties()) {
            if (property instanceof ICollectionProperty) {
                ICollectionProperty collProp = (ICollectionProperty) property;
                if (collProp.getItemType() instanceof EntryType) {
                    if (StringUtils.isNotEmpty(collProp.getItemType().getAlias())) {
                        consumer.accept((EntryType) collProp.getItemType(), (EntryProp) property);
                    }
                }
            }
        }
    }

    /**
     * 序列化数据，并压缩编码
     */
    private String serialize(Object[] result, DynamicObjectType dataType) {
        // Each object is serialized to its own JSON string with non-database properties included
        // and full locale values. The string array is then turned into JSON and passed through
        // StringCompressor. deserializePreserveChanges reverses exactly these steps.
        DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(dataType);
        binder.setOnlyDbProperty(false);
        DcJsonSerializer jsonSerializer = new DcJsonSerializer(binder);
        jsonSerializer.setSerializeComplexProperty(false);
        jsonSerializer.setIsLocaleValueFull(true);
        String[] jsonItems = new String[result.length];
        for (int i = 0; i < jsonItems.length; i++) {
            jsonItems[i] = jsonSerializer.serializeToString(result[i], null);
        }
        String jsonStr = SerializationUtils.toJsonString(jsonItems);
        return StringCompressor.compressAndEncode(jsonStr);

    }

    /**
     * For each locale collection that holds at least one row of the exact class DynamicObject,
     * rows of any other class are removed. Collections without such a row are left unchanged.
     */
    private void clearLocaleProperty(DynamicObjectType dataType, DynamicObject data) {
        for (IDataEntityProperty property : dataType.getProperties()) {
            if (property instanceof DynamicLocaleProperty) {
                DynamicObjectCollection dynamicObjectCollection = data.getDynamicObjectCollection(property);
                if (dynamicObjectCollection != null) {
                    boolean exist = false;
                    for (DynamicObject row : dynamicObjectCollection) {
                        if (row.getClass() == DynamicObject.class) {
                            exist = true;
                            break;
                        }
                    }
                    if (exist) {
                        dynamicObjectCollection.removeIf(o -> o.getClass() != DynamicObject.class);
                    }
                }
            }
            // A collection property (an entry or sub-entry) is walked recursively with the
            // collection's item type.
            if (property instanceof ICollectionProperty) {
                DynamicObjectCollection dynamicObjectCollection = data.getDynamicObjectCollection(property);
                if (dynamicObjectCollection != null) {
                    for (DynamicObject row : dynamicObjectCollection) {
                        clearLocaleProperty(dynamicObjectCollection.getDynamicObjectType(), row);
                    }
                }
            }
        }
    }

    /**
     * 反序列化，保留数据的变更状态
     */
    private DynamicObject[] deserializePreserveChanges(String comressed, DynamicObjectType dataType) {
        // The mirror of serialize, with the same binder and locale settings: decode and
        // decompress, split the JSON array, then deserialize each item.
        DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(dataType, true);
        binder.setOnlyDbProperty(false);
        DcJsonSerializer jsonSerializer = new DcJsonSerializer(binder);
        jsonSerializer.setIsLocaleValueFull(true);
        comressed = StringCompressor.decodeAndDecompress(comressed);
        List<String> items = SerializationUtils.fromJsonStringToList(comressed, String.class);
        DynamicObject[] result = new DynamicObject[items.size()];
        for (int i = 0; i < items.size(); i++) {
            DynamicObject obj = (DynamicObject) jsonSerializer.deserializeFromString(items.get(i), null);
            //清理多语言数据，已存在完整多语言行时滤掉其他行
            clearLocaleProperty(dataType, obj);
            //回退单据状态
            restoreStatus(dataType, obj);
            result[i] = obj;
        }
        // References are loaded once for the whole result array rather than per object.
        BusinessDataReader.loadRefence(result, dataType);
        return result;
    }

    /**
     * 恢复单据状态，当前状态不是A且状态项中有A时，改为A
     */
    private void restoreStatus(DynamicObjectType dataType, DynamicObject dataObj) {
        // Only bills with a defined status field of type BillStatusProp are changed. Example: a
        // record deleted in status C whose status items include A, B and C comes back as A.
        // Without an A item it keeps C.
        if (!(dataType instanceof BillEntityType)) {
            return;
        }
        String billStatus = ((BillEntityType) dataType).getBillStatus();
        if (StringUtils.isBlank(billStatus)) {
            return;
        }
        DynamicProperty statusProp = dataType.getProperty(billStatus);
        if (!(statusProp instanceof BillStatusProp)) {
            return;
        }
        Object currentValue = statusProp.getValue(dataObj);
        if ("A".equals(currentValue)) {
            return;
        }
        // 检查"A"是否在有效状态项中
        List<BillStatusProp.StatusItemPro> statusItems = ((BillStatusProp) statusProp).getStatusItems();
        boolean hasStatusA = statusItems.stream()
                .anyMatch(item -> "A".equals(item.getStatusKey()));
        if (hasStatusA) {
            // setValueFast writes the value directly on the object.
            statusProp.setValueFast(dataObj, "A");
            logger.info("Bill status restored to 'A': entityType={}, statusField={}",
                    dataType.getName(), billStatus);
        }
    }

    @Override
    public DelParameter getDelParameter(String entityName) {
        Map<String, Object> delete = getOperateMeta(entityName, "delete");
        DelParameter delParameter = new DelParameter();
        if (delete == null) {
            return delParameter;
        }
        Map<String, Object> parameter = (Map<String, Object>) delete.get("parameter");
        if (parameter == null) {
            return delParameter;
        }
        delParameter.setEnableTrashData(Boolean.TRUE.equals(parameter.get("EnableTrashData")));
        delParameter.setEnableTrashView(Boolean.TRUE.equals(parameter.get("EnableTrashView")));
        delParameter.setEnableRestoreData(Boolean.TRUE.equals(parameter.get("EnableRestoreData")));
        return delParameter;
    }

    /**
     * 执行回收站操作
     *
     * @param entityName 具体的实体类型
     * @param pks        数据ID
     * @param option     参数
     */
    @Override
    public OperationResult trash(String entityName, Object[] pks, OperateOption option) {
        // The success result lists all pks. It is returned unchanged when trash data is disabled
        // or when bos_trashdata itself is deleted, so trash records are never archived again.
        OperationResult operationResult = createSuccessOperationResult(pks);
        DelParameter delParameter = getDelParameter(entityName);
        if (delParameter == null || !delParameter.isEnableTrashData()) {
            return operationResult;
        }
        RefObject<String> refObject = new RefObject<>(entityName);
        // trash_formid overrides the form id stored on the trash record. It defaults to the entity
        // name.
        option.tryGetVariableValue("trash_formid", refObject);
        RefObject<OperationResult> refResult = new RefObject<>(operationResult);
        if (!entityName.equals(BOS_TRASHDATA)) {
            // The archive runs inside TrashTXWrapper's transaction for the entity. A configured
            // trash operation replaces the default result with its own. trashDirectly keeps the
            // default success result.
            TrashTXWrapper.invokeTransaction(EntityMetadataCache.getDataEntityType(entityName), txWrapper -> {
                Map<String, Object> trash = getOperateMeta(entityName, "trash");
                if (trash == null) {
                    trashDirectly(entityName, pks, option);
                } else {
                    OperationResult o = new OperationServiceImpl().localInvokeOperation("trash", entityName, pks, option);
                    refResult.setValue(o);
                }
            });
        }
        return refResult.getValue();
    }

    private static OperationResult createSuccessOperationResult(Object[] pks) {
        OperationResult operationResult = new OperationResult();
        operationResult.setSuccess(true);
        operationResult.setSuccessPkIds(Arrays.asList(pks));
        return operationResult;
    }

    /**
     * The exception carries the primary key of the last error info, or "" when there are none, and
     * a message combining the result message with all infos.
     */
    private void throwOperationException(OperationResult operationResult) {
        List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
        String pk = "";
        for (IOperateInfo operateInfo : allErrorOrValidateInfo) {
            pk = String.valueOf(operateInfo.getPkValue());
        }
        OperationException operationException = new OperationException(pk, "", "");
        operationException.setTitle(operationResult.getMessage());
        operationException.setMessage(String.format("%s-%s", operationResult.getMessage(), allErrorOrValidateInfo.isEmpty() ? "" : allErrorOrValidateInfo.toString()));
        throw operationException;
    }

    /**
     * 直接执行移动到回收站操作，每批100条保存
     *
     * @param entityName ，实体名称
     * @param pks        数据ID
     * @param option     参数
     */
    public void trashDirectly(String entityName, Object[] pks, OperateOption option) {
        // Only bill entity types are archived. Other entity types return without writing anything.
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityName);
        if (!(dataEntityType instanceof BillEntityType)) {
            return;
        }
        RefObject<String> refObject = new RefObject<>(entityName);
        option.tryGetVariableValue("trash_formid", refObject);
        logger.info("trash formid:{} entityid {}, pks size {},options:{} ", refObject.getValue(), entityName, pks.length,option.toString());
        // Batches of BATCH_SIZE. Example: 250 pks give save calls with 100, 100 and 50 ids.
        // currbizappid, when set, becomes the deploy app id recorded on the trash records.
        for (int i = 0; i < pks.length; i += BATCH_SIZE) {
            Object[] newPks = new Object[Math.min(pks.length - i, BATCH_SIZE)];
            System.arraycopy(pks, i, newPks, 0, newPks.length);
            save(newPks, (BillEntityType) dataEntityType, refObject.getValue(),
                    option.containsVariable("currbizappid") ? option.getVariableValue("currbizappid") : "");
        }
    }

    /**
     * 删除数据的时候有报错，那么删除回收站里面已经添加的记录，那么需要回滚处理
     *
     * @param entityName 实体类型
     * @param pks        操作的pk
     */
    public void rollback(String entityName, Object[] pks) {
        // Removes the trash records for the given source records, matched by dataid as text and by
        // entity id. bos_trashdata itself is never archived, so it is skipped.
        if (!entityName.equals(BOS_TRASHDATA)) {
            String[] dataIds = new String[pks.length];
            for (int i = 0; i < pks.length; i++) {
                dataIds[i] = String.valueOf(pks[i]);
            }
            TrashTXWrapper.invokeTransaction(EntityMetadataCache.getDataEntityType(entityName), txWrapper ->
                    BusinessDataWriter.delete(BOS_TRASHDATA,
                            new QFilter[]{
                                    new QFilter("dataid","in", dataIds),
                                    new QFilter("entityid", "=", entityName)}));
        }
    }
}
