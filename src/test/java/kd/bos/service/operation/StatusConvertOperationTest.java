/*
 * Exercises the bill-status operations submit, audit and unsubmit, mostly through
 * OperationServiceImpl and sometimes by running Submit and Audit services directly. Each test
 * reads the stored rows back with BusinessDataReader to check status codes A, B and C and the
 * stamped user and date fields. User 66 is saved and made current once for the class, so every
 * stamp can be compared with USER. Helpers build records, save them through the same service, and
 * turn saved objects into pk arrays for the entity-and-ids overload. Other tests cover the
 * workflow hand-off on unsubmit, status rollback when a hook throws, the form-view flag,
 * save-before-submit and the data version check.
 */
package kd.bos.service.operation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.instance.Instance;
import kd.bos.lang.Lang;
import kd.bos.service.ServiceFactory;
import kd.bos.workflow.api.IWorkflowService;
import kd.bos.workflow.api.WorkflowServiceStandIn;

/**
 * Submit, audit and unsubmit through OperationServiceImpl.
 */
public class StatusConvertOperationTest {
	private static final String BILL = "demo_bill";
	private static final String TESTBILL = "test_submitbill";
	/**
	 * Route for the raw SQL on the workflow job table.
	 */
	private static final DBRoute ROUTE = DBRoute.of("demo");
	/**
	 * Made current in setUser. Submitter, auditor and modifier values are compared with it.
	 */
	private static final long USER = 66L;

	private final OperationServiceImpl service = new OperationServiceImpl();

	@BeforeAll
	static void setUser() {
		// The user row is written straight through BusinessDataWriter, so that the submitter,
		// auditor and modifier references read back later resolve to an existing bos_user record.
		DynamicObjectType userType = EntityMetadataCache.getDataEntityType("bos_user");
		DynamicObject user = new DynamicObject(userType);
		user.set("id", USER);
		user.set("number", "u66");
		BusinessDataWriter.save(userType, new DynamicObject[] { user });
		// Set once for the class, so every operation below runs as user 66.
		RequestContext.get().setCurrUserId(USER);
	}

	/**
	 * Builds an unsaved record in status A. demo_basedata keeps its code in number and its status
	 * in status, while every other entity uses billno and billstatus; for example,
	 * newRecord("demo_basedata", "BD-1") sets number=BD-1 and status=A.
	 */
	private static DynamicObject newRecord(String entity, String billNo) {
		boolean basedata = "demo_basedata".equals(entity);
		DynamicObject obj = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
		obj.set(basedata ? "number" : "billno", billNo);
		obj.set(basedata ? "status" : "billstatus", "A");
		return obj;
	}

	/**
	 * The tests read getPkValue from the returned object after this call, so the save must fill
	 * the pk into the object itself.
	 */
	private DynamicObject saved(String entity, String billNo) {
		DynamicObject obj = newRecord(entity, billNo);
		assertTrue(service.localInvokeOperation("save", new DynamicObject[] { obj }, null).isSuccess());
		return obj;
	}

	/**
	 * Turns the objects into their pk values in the same order, so the operation works from the
	 * stored records by id rather than from these in-memory copies.
	 */
	private OperationResult run(String opKey, String entity, OperateOption option, DynamicObject... objs) {
		Object[] ids = new Object[objs.length];
		for (int i = 0; i < objs.length; i++) {
			ids[i] = objs[i].getPkValue();
		}
		return service.localInvokeOperation(opKey, entity, ids, option);
	}

	private static DynamicObject stored(String entity, Object pk) {
		// Only element 0 is returned, so a pk that loads nothing ends in
		// ArrayIndexOutOfBoundsException.
		return BusinessDataReader.load(new Object[] { pk }, EntityMetadataCache.getDataEntityType(entity), true)[0];
	}

	private static List<Long> jobIds() {
		// Reads back only ids 901 to 903, the rows the unsubmit test inserts, in ascending order
		// so the result can be compared with a list.
		return DB.query(ROUTE, "select fid from t_wf_jobrecord where fid between 901 and 903 order by fid", rs -> {
			List<Long> ids = new ArrayList<>();
			while (rs.next()) {
				ids.add(rs.getLong(1));
			}
			return ids;
		});
	}

	@Test
	public void submitByIdsAndByDataStampsStatusSubmitterAndModifier() {
		// There are two paths here. byIds is saved first and submitted by pk, while byData is
		// never saved and is submitted as an object, so that submit must store it too.
		DynamicObject byIds = saved(BILL, "S-1");
		assertTrue(run("submit", BILL, null, byIds).isSuccess());
		DynamicObject byData = newRecord(BILL, "S-2");
		assertTrue(service.localInvokeOperation("submit", new DynamicObject[] { byData }, null).isSuccess());
		for (DynamicObject obj : new DynamicObject[] { byIds, byData }) {
			DynamicObject bill = stored(BILL, obj.getPkValue());
			assertEquals("B", bill.getString("billstatus"));
			// The submitter is checked both as a loaded reference and through its submitter_id
			// column, so both forms must hold the same user.
			assertEquals(USER, ((DynamicObject) bill.get("submitter")).getPkValue());
			assertEquals(USER, bill.getLong("submitter_id"));
			assertNotNull((Date) bill.get("submitdate"));
			assertEquals(USER, ((DynamicObject) bill.get("modifier")).getPkValue());
			assertNotNull((Date) bill.get("modifytime"));
		}
	}

	@Test
	public void auditStampsAuditorAndSetsBasedataStatus() {
		DynamicObject bill = saved(BILL, "AU-1");
		run("submit", BILL, null, bill);
		assertTrue(run("audit", BILL, null, bill).isSuccess());
		DynamicObject audited = stored(BILL, bill.getPkValue());
		assertEquals("C", audited.getString("billstatus"));
		assertEquals(USER, ((DynamicObject) audited.get("auditor")).getPkValue());
		assertNotNull((Date) audited.get("auditdate"));

		DynamicObject basedata = saved("demo_basedata", "BD-AU-1");
		assertTrue(run("audit", "demo_basedata", null, basedata).isSuccess());
		assertEquals("C", stored("demo_basedata", basedata.getPkValue()).getString("status"));
	}

	@Test
	public void unsubmitClearsSubmitterHandsInProcessToWorkflowAndDeletesNumericJobIds() {
		DynamicObject inProcess = saved(BILL, "U-1");
		DynamicObject other = saved(BILL, "U-2");
		// Both bills are submitted together first, so both are in status B before the unsubmit.
		run("submit", BILL, null, inProcess, other);
		// The table is created only when it does not exist yet.
		if (!DB.exitsTable(ROUTE, "t_wf_jobrecord")) {
			DB.execute(ROUTE, "create table t_wf_jobrecord (fid bigint)");
		}
		for (long id : new long[] { 901, 902, 903 }) {
			DB.execute(ROUTE, "insert into t_wf_jobrecord (fid) values (?)", new Object[] { id });
		}
		// The key joins the cluster name, account id, a fixed workflow segment and the entity
		// number. The unsubmit is expected to remove ids from the set stored under this exact key.
		String cacheKey = Instance.getClusterName() + '.' + RequestContext.get().getAccountId() + ".wf.withdrawDeleteBizJobIds." + BILL;
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("workflow", null);
		// Seeds the cache set with the same three ids inserted into the table, so both stores can
		// be compared after the unsubmit.
		cache.addSetValues(cacheKey, new String[] { "901", "902", "903" });

		OperateOption option = OperateOption.create();
		// Only inProcess is named as in process and other is not, so the workflow should receive
		// just one bill.
		option.setVariableValue(UnSubmit.INPROCESSPKS, String.valueOf(inProcess.getPkValue()));
		// a job id that is no number is skipped, not put into the SQL
		option.setVariableValue(UnSubmit.JOIDSINBIZDB, "901,902,1 or 1=1");
		assertTrue(run("unsubmit", BILL, option, inProcess, other).isSuccess());

		for (DynamicObject obj : new DynamicObject[] { inProcess, other }) {
			DynamicObject bill = stored(BILL, obj.getPkValue());
			assertEquals("A", bill.getString("billstatus"));
			// status A clears the submitter and the submit date
			assertNull(bill.get("submitter"));
			assertEquals(0L, bill.getLong("submitter_id"));
			assertNull(bill.get("submitdate"));
		}
		// The last recorded workflow unsubmit call holds the bills it was handed in slot 0 and the
		// operation key in slot 1.
		List<Object[]> calls = ((WorkflowServiceStandIn) ServiceFactory.getService(IWorkflowService.class)).getUnsubmits();
		Object[] call = calls.get(calls.size() - 1);
		DynamicObject[] handed = (DynamicObject[]) call[0];
		assertEquals(1, handed.length);
		assertEquals(inProcess.getPkValue(), handed[0].getPkValue());
		assertEquals("unsubmit", call[1]);
		// The option listed 901 and 902 out of the stored 901, 902 and 903, so both the table and
		// the cache set must be left with only 903.
		assertEquals(Collections.singletonList(903L), jobIds());
		assertEquals(Collections.singleton("903"), cache.getSetValues(cacheKey));
	}

	@Test
	public void rejectedStatusHookRestoresOldStatus() throws Exception {
		DynamicObject bill = saved(BILL, "R-1");
		// An anonymous Submit whose post-status hook throws, so the status change has to be
		// undone.
		Submit submit = new Submit() {
			@Override
			protected void afterUpdateBillStatus(DynamicObject[] objs) {
				throw new KDBizException("rejected");
			}
		};
		// Run directly, outside OperationServiceImpl, in the same order as Donothing: option
		// first, then initialize with type, key and data, then excute.
		submit.setOption(OperateOption.create());
		submit.initialize(EntityMetadataCache.getDataEntityType(BILL), "submit", new DynamicObject[] { bill });
		assertThrows(KDBizException.class, () -> submit.excute(new DynamicObject[] { bill }));
		// After the exception, both the caller's object and the stored row must hold A again.
		assertEquals("A", bill.getString("billstatus"));
		assertEquals("A", stored(BILL, bill.getPkValue()).getString("billstatus"));

		// the test bill's C has no status item: the old status comes back all the same
		DynamicObject testBill = saved(TESTBILL, "R-2");
		Audit audit = new Audit() {
			@Override
			protected void afterUpdateBillStatus(DynamicObject[] objs) {
				throw new KDBizException("rejected");
			}
		};
		audit.setOption(OperateOption.create());
		audit.initialize(EntityMetadataCache.getDataEntityType(TESTBILL), "audit", new DynamicObject[] { testBill });
		assertThrows(KDBizException.class, () -> audit.excute(new DynamicObject[] { testBill }));
		assertEquals("A", testBill.getString("billstatus"));
	}

	@Test
	public void failedSubmitKeepsStoredStatusUnlessFromFormView() {
		// Each pass saves a fresh F-1 bill, and only the bos_fromFormViewOp flag differs between
		// them.
		for (String formView : new String[] { "false", "true" }) {
			DynamicObject bill = saved(BILL, "F-1");
			// the caller holds another status than the stored A, and a bill number the required check refuses
			bill.set("billstatus", "C");
			bill.set("billno", "");
			OperateOption option = OperateOption.create();
			option.setVariableValue("bos_fromFormViewOp", formView);
			assertFalse(service.localInvokeOperation("submit", new DynamicObject[] { bill }, option).isSuccess());
			// With the flag false, the failed submit replaces the caller's C with the stored A.
			// With the flag true, the caller's C is left as it was.
			assertEquals("true".equals(formView) ? "C" : "A", bill.getString("billstatus"));
		}
	}

	@Test
	public void saveBeforeSubmitSubmitsOnlyWhatSaved() {
		// Neither record is saved beforehand. bos_opensubmitwithsave has the submit save them
		// first.
		DynamicObject good = newRecord(TESTBILL, "SV-1");
		DynamicObject noNumber = newRecord(TESTBILL, null);
		OperateOption option = OperateOption.create();
		option.setVariableValue("bos_opensubmitwithsave", "true");
		// The overall result is not asserted. The outcome is read from the stored and in-memory
		// status of each record instead.
		service.localInvokeOperation("submit", new DynamicObject[] { good, noNumber }, option);
		assertEquals("B", stored(TESTBILL, good.getPkValue()).getString("billstatus"));
		// the record the save refused is left out of the submit
		assertEquals("A", noNumber.getString("billstatus"));
	}

	@Test
	public void checkFormDataVersionRefusesRowChangedSinceRead() {
		DynamicObject changed = saved(TESTBILL, "V-1");
		DynamicObject unchanged = saved(TESTBILL, "V-2");
		// someone else saves V-1 after it was read
		DynamicObject other = stored(TESTBILL, changed.getPkValue());
		other.set("modifytime", new Date());
		BusinessDataWriter.save(other.getDataEntityType(), new DynamicObject[] { other });

		// Both the stale and the current object are submitted. The version check must refuse only
		// the stale one and record a validate error for it.
		OperationResult result = service.localInvokeOperation("submit", new DynamicObject[] { changed, unchanged }, null);
		assertEquals(Collections.singletonList(unchanged.getPkValue()), result.getSuccessPkIds());
		assertFalse(result.getValidateResult().getValidateErrors().isEmpty());
		assertEquals("A", stored(TESTBILL, changed.getPkValue()).getString("billstatus"));
		assertEquals("B", stored(TESTBILL, unchanged.getPkValue()).getString("billstatus"));
	}

	@Test
	public void submitOptionsFillLanguagesAndEntrySummaryAndBasedataMasterId() {
		// An unsaved record with a name in the current language only, and two entry amounts, 3 and
		// 4.5.
		DynamicObject bill = newRecord(TESTBILL, "P-1");
		LocaleString name = new LocaleString();
		name.put(Lang.get().name(), "名称");
		bill.set("name", name);
		for (String amount : new String[] { "3", "4.5" }) {
			bill.getDynamicObjectCollection("entryentity").addNew().set("amount", new BigDecimal(amount));
		}
		OperateOption option = OperateOption.create();
		// The first variable has the empty language slots of name filled from the given one. The
		// second has the entry amounts summed into the head.
		option.setVariableValue("mulilangtext.emptyfill.enable", "true");
		option.setVariableValue("updateEntrySummaryEnable", "true");
		assertTrue(service.localInvokeOperation("submit", new DynamicObject[] { bill }, option).isSuccess());
		DynamicObject stored = stored(TESTBILL, bill.getPkValue());
		// Worked example: 3 + 4.5 = 7.5 in amountsum. compareTo is used so that a differing scale,
		// such as 7.50, still matches.
		assertEquals(0, new BigDecimal("7.5").compareTo(stored.getBigDecimal("amountsum")));
		// After the fill, name must hold three equal values.
		assertEquals(Arrays.asList("名称", "名称", "名称"), new ArrayList<>(((LocaleString) stored.get("name")).values()));

		DynamicObject basedata = saved("demo_basedata", "BD-M-1");
		assertTrue(run("submit", "demo_basedata", null, basedata).isSuccess());
		// After submit, the basedata masterid must equal the record's own pk.
		assertEquals(((Long) basedata.getPkValue()).longValue(), stored("demo_basedata", basedata.getPkValue()).getLong("masterid"));
	}
}
