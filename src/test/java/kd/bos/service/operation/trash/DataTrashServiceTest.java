/*
 * Tests delete with the recycle bin. Deleting a record through OperationServiceImpl removes it and
 * leaves a copy in BOS_TRASHDATA keyed by dataid, which trashOf finds by the pk as a string.
 * DataTrashService is then used directly to trash, restore, build view data, produce delete
 * prompts and toolbar items, and clean records older than 180 days. A large entry is paged in the
 * trash record and rebuilt on restore, and test_trashbill's configured restore operation takes
 * over. A failed delete or trash keeps the record and leaves no copy, and basedata a bill still
 * references cannot be deleted.
 */
package kd.bos.service.operation.trash;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.mservice.attachment.AttachmentRecoverParam;
import kd.bos.mservice.attachment.AttachmentServiceStandIn;
import kd.bos.mservice.attachment.IAttachmentService;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Delete with the recycle bin, the trash records, restore, the view and prompts, and cleaning.
 */
public class DataTrashServiceTest {
    private static final String BILL = "demo_bill";
    private static final String TESTBILL = "test_trashbill";
    /**
     * Made current once for the class. The trash record's creator_id is compared with it.
     */
    private static final long USER = 55L;

    private final OperationServiceImpl service = new OperationServiceImpl();
    private final DataTrashService trashService = DataTrashService.create();

    @BeforeAll
    static void setUser() {
        RequestContext.get().setCurrUserId(USER);
    }

    /**
     * Each row gets seq i and material "m"+i, so rows=2 gives (1, m1) and (2, m2), and restored
     * rows can be checked for content. Only demo_bill rows also get qty 1.
     */
    private DynamicObject newBill(String entity, String billNo, String status, int rows) {
        DynamicObject bill = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        bill.set("billno", billNo);
        bill.set("billstatus", status);
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");
        for (int i = 1; i <= rows; i++) {
            DynamicObject row = entries.addNew();
            row.set("seq", i);
            row.set("material", "m" + i);
            if (BILL.equals(entity)) {
                row.set("qty", BigDecimal.ONE);
            }
        }
        return bill;
    }

    private DynamicObject savedBill(String entity, String billNo, String status, int rows) {
        DynamicObject bill = newBill(entity, billNo, status, rows);
        assertTrue(service.localInvokeOperation("save", new DynamicObject[]{bill}, null).isSuccess());
        return bill;
    }

    private OperationResult delete(String entity, Object pk, OperateOption option) {
        return service.localInvokeOperation("delete", entity, new Object[]{pk}, option);
    }

    /**
     * Returns an empty array once the record is gone, which the tests use to check that it was
     * removed.
     */
    private static DynamicObject[] load(String entity, Object pk) {
        return BusinessDataReader.load(new Object[]{pk}, EntityMetadataCache.getDataEntityType(entity), false);
    }

    /**
     * The trash entity stores the source pk as a string in dataid. The first match is loaded in
     * full, or null is returned when there is no copy.
     */
    private static DynamicObject trashOf(Object pk) {
        DynamicObjectCollection rows = QueryServiceHelper.query(DataTrashService.BOS_TRASHDATA, "id",
                new QFilter[]{new QFilter("dataid", "=", String.valueOf(pk))});
        return rows.isEmpty() ? null : load(DataTrashService.BOS_TRASHDATA, rows.get(0).get("id"))[0];
    }

    /**
     * Joins the result message with every error or validate message, so a text check finds the
     * reason wherever the operation put it. A null message becomes "null".
     */
    private static String messages(OperationResult result) {
        StringBuilder sb = new StringBuilder(String.valueOf(result.getMessage()));
        for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
            sb.append(info.getMessage());
        }
        return sb.toString();
    }

    @Test
    void deleteCopiesRecordIntoTrash() {
        DynamicObject bill = savedBill(BILL, "T5-1", "A", 2);
        assertTrue(delete(BILL, bill.getPkValue(), null).isSuccess());
        assertEquals(0, load(BILL, bill.getPkValue()).length);
        assertEquals("T5-1", trashOf(bill.getPkValue()).getString("number"));
    }

    @Test
    void trashRecordHoldsHeadAndAttachments() {
        DynamicObject bill = newBill(BILL, "T8-1", "A", 1);
        // An attachment field row pointing at 800. The bos_attachment row saved below for the same
        // bill supplies the other kind of attachment.
        bill.getDynamicObjectCollection("attachmentfield").addNew().set("fbasedataid_id", 800L);
        assertTrue(service.localInvokeOperation("save", new DynamicObject[]{bill}, null).isSuccess());
        MainEntityType attachmentType = EntityMetadataCache.getDataEntityType("bos_attachment");
        DynamicObject attachment = new DynamicObject(attachmentType);
        // finterid holds the bill pk as a string and fbilltype holds the entity number, which
        // links the attachment row to this bill.
        attachment.set("finterid", String.valueOf(bill.getPkValue()));
        attachment.set("fbilltype", BILL);
        BusinessDataWriter.save(attachmentType, new DynamicObject[]{attachment});

        // Trash is called directly, without the delete operation.
        assertTrue(trashService.trash(BILL, new Object[]{bill.getPkValue()}, OperateOption.create()).isSuccess());
        DynamicObject trash = trashOf(bill.getPkValue());
        assertEquals("T8-1", trash.getString("number"));
        assertEquals(BILL, trash.getString("formid"));
        assertEquals(BILL, trash.getString("entityid_id"));
        assertEquals(USER, trash.getLong("creator_id"));
        // headdata_tag is decompressed back into text that must hold both the bill number and the
        // entry material m1. headdata must be a prefix of it.
        String head = StringCompressor.decodeAndDecompress(trash.getString("headdata_tag"));
        assertTrue(head.contains("T8-1") && head.contains("m1"));
        assertTrue(trash.getString("headdata_tag").startsWith(trash.getString("headdata")));
        Map<String, String> attachments = new HashMap<>();
        for (DynamicObject row : trash.getDynamicObjectCollection("attachmententry")) {
            attachments.put(row.getString("attachtype"), row.getString("attachid"));
        }
        // Attachment type A maps to the bos_attachment row's pk, and type B maps to the field
        // value 800.
        assertEquals(String.valueOf(attachment.getPkValue()), attachments.get("A"));
        assertEquals("800", attachments.get("B"));
    }

    @Test
    void restoreBringsRecordBackInStatusA() {
        DynamicObject bill = newBill(BILL, "T9-1", "A", 3);
        bill.getDynamicObjectCollection("attachmentfield").addNew().set("fbasedataid_id", 900L);
        assertTrue(service.localInvokeOperation("save", new DynamicObject[]{bill}, null).isSuccess());
        Object pk = bill.getPkValue();
        // Submitted to B before the delete, so the restore can be seen to bring the status back to
        // A.
        assertTrue(service.localInvokeOperation("submit", BILL, new Object[]{pk}, null).isSuccess());
        assertEquals("B", load(BILL, pk)[0].getString("billstatus"));
        assertTrue(delete(BILL, pk, null).isSuccess());

        // restore takes the pks of trash records, not the bill's pk.
        trashService.restore(new Object[]{trashOf(pk).getPkValue()});
        DynamicObject restored = load(BILL, pk)[0];
        assertEquals("A", restored.getString("billstatus"));
        assertEquals("T9-1", restored.getString("billno"));
        DynamicObjectCollection rows = restored.getDynamicObjectCollection("entryentity");
        assertEquals(3, rows.size());
        assertEquals(0, BigDecimal.ONE.compareTo(rows.get(2).getBigDecimal("qty")));
        assertNull(trashOf(pk));
        // The last recovery request sent to the attachment service names the bill pk as a string
        // and the attachment field id 900.
        List<AttachmentRecoverParam> recovered = ((AttachmentServiceStandIn) ServiceFactory.getService(IAttachmentService.class)).getRecovered();
        AttachmentRecoverParam param = recovered.get(recovered.size() - 1);
        assertEquals(Arrays.asList(String.valueOf(pk)), param.getBillPkIds());
        assertEquals(Arrays.asList(900L), param.getAttachmentPropIds());
    }

    @Test
    void viewDataAndPrompts() {
        DynamicObject bill = savedBill(BILL, "T10-1", "A", 2);
        assertTrue(delete(BILL, bill.getPkValue(), null).isSuccess());
        RefObject<Boolean> large = new RefObject<>();
        // The view is rebuilt from the trash record without a pk, and large is set false because
        // the two-row entry was not paged.
        DynamicObject view = trashService.getViewData(trashOf(bill.getPkValue()).getPkValue(), large);
        assertNull(view.getPkValue());
        assertEquals("T10-1", view.getString("billno"));
        assertEquals(2, view.getDynamicObjectCollection("entryentity").size());
        assertFalse(large.getValue());

        // For demo_bill, both the list prompt and the bill prompt contain the 180-day text.
        // demo_basedata gets a different text in both.
        assertTrue(trashService.getListDelTipMsg(BILL).contains("180天"));
        assertTrue(trashService.getBillDelTipMsg(BILL).contains("180天"));
        assertTrue(trashService.getListDelTipMsg("demo_basedata").contains("无法恢复"));
        assertTrue(trashService.getBillDelTipMsg("demo_basedata").contains("无法恢复"));
        // For demo_bill the toolbar is left exactly as built. For demo_basedata the viewtrash
        // sub-item is removed while the delete item stays.
        List<Object> billItems = toolBar();
        trashService.fillViewTrashItemBar(billItems, BILL);
        assertEquals(toolBar(), billItems);
        List<Object> basedataItems = toolBar();
        trashService.fillViewTrashItemBar(basedataItems, "demo_basedata");
        assertFalse(basedataItems.toString().contains("viewtrash"));
        assertTrue(basedataItems.toString().contains("opk=delete"));
    }

    /**
     * One delete item with opk=delete, whose items list holds a single viewtrash item. New mutable
     * lists are built on each call, so each fill starts from the same bar.
     */
    private static List<Object> toolBar() {
        Map<String, Object> viewTrash = new HashMap<>();
        viewTrash.put("operationKey", "viewtrash");
        Map<String, Object> delete = new HashMap<>();
        delete.put("opk", "delete");
        delete.put("items", new ArrayList<>(Arrays.asList(viewTrash)));
        return new ArrayList<>(Arrays.asList(delete));
    }

    @Test
    void cleanDeletesOnlyRecordsOlderThan180Days() {
        DynamicObject old = savedBill(BILL, "T11-1", "A", 1);
        DynamicObject young = savedBill(BILL, "T11-2", "A", 1);
        assertTrue(delete(BILL, old.getPkValue(), null).isSuccess());
        assertTrue(delete(BILL, young.getPkValue(), null).isSuccess());
        DynamicObject oldTrash = trashOf(old.getPkValue());
        Calendar calendar = Calendar.getInstance();
        // Worked example: old is set 181 days back, and young, after adding 2 days, 179 days back,
        // one on each side of the 180-day limit.
        calendar.add(Calendar.DAY_OF_YEAR, -181);
        oldTrash.set("createtime", calendar.getTime());
        BusinessDataWriter.save(oldTrash.getDataEntityType(), new DynamicObject[]{oldTrash});
        DynamicObject youngTrash = trashOf(young.getPkValue());
        calendar.add(Calendar.DAY_OF_YEAR, 2);
        youngTrash.set("createtime", calendar.getTime());
        BusinessDataWriter.save(youngTrash.getDataEntityType(), new DynamicObject[]{youngTrash});

        trashService.cleanExpiredData();
        assertNull(trashOf(old.getPkValue()));
        assertEquals("T11-2", trashOf(young.getPkValue()).getString("number"));
    }

    @Test
    void largeEntryIsStoredAndRestoredPageByPage() {
        // 12000 rows, with a sub-entry remark on the last one, so the trash record has to page the
        // entry.
        DynamicObject bill = newBill(BILL, "T-LARGE", "A", 12000);
        bill.getDynamicObjectCollection("entryentity").get(11999).getDynamicObjectCollection("subentryentity").addNew().set("remark", "last");
        assertTrue(service.localInvokeOperation("save", new DynamicObject[]{bill}, null).isSuccess());
        Object pk = bill.getPkValue();
        assertTrue(delete(BILL, pk, null).isSuccess());
        DynamicObject trash = trashOf(pk);
        DynamicObjectCollection pages = trash.getDynamicObjectCollection("entryentity");
        // The trash entry holds two page rows, the second with dataseq 3. The view returns 5000
        // entry rows and reports large as true.
        assertEquals(2, pages.size());
        assertEquals(3, pages.get(1).getInt("dataseq"));
        RefObject<Boolean> large = new RefObject<>();
        assertEquals(5000, trashService.getViewData(trash.getPkValue(), large).getDynamicObjectCollection("entryentity").size());
        assertTrue(large.getValue());

        trashService.restore(new Object[]{trash.getPkValue()});
        DynamicObjectCollection rows = load(BILL, pk)[0].getDynamicObjectCollection("entryentity");
        // Restore rebuilds all 12000 rows. Each row's material still matches its seq and every seq
        // is distinct, so no row was lost or doubled.
        assertEquals(12000, rows.size());
        for (int i = 0; i < rows.size(); i++) {
            assertEquals("m" + rows.get(i).getInt("seq"), rows.get(i).getString("material"));
        }
        assertEquals(12000, rows.stream().map(row -> row.getInt("seq")).distinct().count());
        DynamicObject last = rows.stream().filter(row -> row.getInt("seq") == 12000).findFirst().get();
        assertEquals("last", last.getDynamicObjectCollection("subentryentity").get(0).getString("remark"));
        assertNull(trashOf(pk));
    }

    @Test
    void configuredRestoreOperationTakesOver() {
        // Saved in status B. The restore configured for test_trashbill brings it back in A with
        // both rows, and the copy is gone.
        DynamicObject bill = newBill(TESTBILL, "T-R1", "B", 2);
        assertTrue(service.localInvokeOperation("save", new DynamicObject[]{bill}, null).isSuccess());
        Object pk = bill.getPkValue();
        assertTrue(delete(TESTBILL, pk, null).isSuccess());
        trashService.restore(new Object[]{trashOf(pk).getPkValue()});
        DynamicObject restored = load(TESTBILL, pk)[0];
        assertEquals("A", restored.getString("billstatus"));
        assertEquals(2, restored.getDynamicObjectCollection("entryentity").size());
        assertNull(trashOf(pk));
    }

    @Test
    void failedDeleteOrTrashKeepsRecordWithoutTrashCopy() {
        // Each pass sets faildelete or failtrash, and the delete must throw "delete failed" or
        // "trash failed" respectively. The record is kept and no trash copy is left.
        for (String type : new String[]{"delete", "trash"}) {
            DynamicObject bill = savedBill(TESTBILL, "T-F-" + type, "A", 1);
            OperateOption option = OperateOption.create();
            option.setVariableValue("fail" + type, "true");
            KDBizException e = assertThrows(KDBizException.class, () -> delete(TESTBILL, bill.getPkValue(), option));
            assertEquals(type + " failed", e.getMessage());
            assertEquals(1, load(TESTBILL, bill.getPkValue()).length);
            assertNull(trashOf(bill.getPkValue()));
        }
    }

    /**
     * Counts t_bd_refstatus rows for a demo_basedata pk, which fdataid holds as a string.
     */
    private static int refStatusRows(Object pk) {
        return DB.query(DBRoute.of("demo"), "select count(*) from t_bd_refstatus where fentityid = ? and fdataid = ?",
                new Object[]{"demo_basedata", String.valueOf(pk)}, rs -> rs.next() ? rs.getInt(1) : 0);
    }

    @Test
    void deleteRefusesReferencedBasedataAndRowsWithoutKey() {
        MainEntityType basedataType = EntityMetadataCache.getDataEntityType("demo_basedata");
        DynamicObject used = new DynamicObject(basedataType);
        used.set("number", "C-USED");
        DynamicObject free = new DynamicObject(basedataType);
        free.set("number", "C-FREE");
        assertTrue(service.localInvokeOperation("save", new DynamicObject[]{used, free}, null).isSuccess());
        DynamicObject bill = newBill(BILL, "T-REF", "A", 1);
        // The bill references used through its customer field.
        bill.set("customer", used);
        assertTrue(service.localInvokeOperation("save", new DynamicObject[]{bill}, null).isSuccess());

        OperationResult result = delete("demo_basedata", used.getPkValue(), null);
        assertFalse(result.isSuccess());
        // The refusal is checked by its text, which is also printed as the assertion message if
        // the check fails.
        assertTrue(messages(result).contains("演示单据"), messages(result));
        assertEquals(1, load("demo_basedata", used.getPkValue()).length);
        // Auditing free gives it one refstatus row. Its successful delete removes both the record
        // and that row.
        assertTrue(service.localInvokeOperation("audit", "demo_basedata", new Object[]{free.getPkValue()}, null).isSuccess());
        assertEquals(1, refStatusRows(free.getPkValue()));
        assertTrue(delete("demo_basedata", free.getPkValue(), null).isSuccess());
        assertEquals(0, load("demo_basedata", free.getPkValue()).length);
        assertEquals(0, refStatusRows(free.getPkValue()));

        // A bill that was built but never saved has no pk, so deleting it by object is refused
        // with a message that is checked by its text.
        OperationResult noKey = service.localInvokeOperation("delete", new DynamicObject[]{newBill(BILL, "T-NOKEY", "A", 0)}, null);
        assertFalse(noKey.isSuccess());
        assertTrue(messages(noKey).contains("没有主键"), messages(noKey));
    }
}
