/*
 * Runs save and check operations on test_pluginbill through OperationServiceImpl and asserts on
 * the events that Plugin, Rule and Task append to the shared EVENTS list, together with result
 * flags, stored amounts and log rows. Per save, the option variable "pluginmode" makes the plugin
 * cancel, raise an interaction or fail inside the transaction, which drives the failing runs.
 * EVENTS is cleared before each test and again in tests that first save a bill, so assertions see
 * only the run under test.
 */
package kd.bos.service.operation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.IOperationTask;
import kd.bos.entity.operate.OperationContext;
import kd.bos.entity.operate.OperationException;
import kd.bos.entity.operate.bizrule.AbstractOpBizRuleAction;
import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.entity.operate.interaction.KDInteractionException;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.InitOperationArgs;
import kd.bos.entity.plugin.args.ReturnOperationArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;
import kd.bos.exception.KDBizException;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.LogServiceStandIn;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.log.AduitLogServiceHelper;

/**
 * Plugins and business rules named in the metadata (test_pluginbill), operation tasks, the
 * operation and audit logs, and the edge cases of a run by ids.
 */
public class OperationPluginLogTest {
	private static final String BILL = "test_pluginbill";
	/**
	 * Static and synchronized so that the plugin, rule and task instances created by the service
	 * append to the same list the tests read.
	 */
	static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());

	private final OperationServiceImpl service = new OperationServiceImpl();

	@BeforeEach
	void clear() {
		// The list is static and outlives each test, so it must be emptied here or earlier events
		// would break the order assertions.
		EVENTS.clear();
	}

	/** Records its events; the option "pluginmode" makes it cancel, ask or fail inside the transaction. */
	public static class Plugin extends AbstractOperationServicePlugIn {
		private String mode() {
			// An unset variable yields "", which matches no mode, so the plugin only records
			// events.
			return getOption().getVariableValue("pluginmode", "");
		}

		public void initialize(InitOperationArgs e) {
			EVENTS.add("p:init");
		}

		public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
			EVENTS.add("p:before");
			if ("cancel".equals(mode())) {
				// Cancelling here stops the run before the rule's before event and before the
				// transaction begins, and the result's message becomes the cancel message.
				e.cancel = true;
				e.setCancelMessage("plugin cancelled");
			} else if ("ask".equals(mode())) {
				InteractionContext ctx = new InteractionContext();
				ctx.getCustShowParameter().put("formid", "plugin_confirm");
				// The exception's sponsor and context reach the caller on the result: getSponsor()
				// gives "pluginask" and the custom show parameter keeps formid.
				throw new KDInteractionException("pluginask", ctx);
			}
		}

		public void beginOperationTransaction(BeginOperationTransactionArgs e) {
			EVENTS.add("p:begin");
		}

		public void endOperationTransaction(EndOperationTransactionArgs e) {
			EVENTS.add("p:end");
			if ("fail".equals(mode())) {
				// Thrown after "p:end" is recorded, so the write of this run is rolled back and
				// both rollback events follow.
				throw new OperationException(e.getDataEntities()[0].getPkValue(), "plugin", "plugin failed");
			}
		}

		public void rollbackOperation(RollbackOperationArgs e) {
			EVENTS.add("p:rollback");
		}

		public void afterExecuteOperationTransaction(AfterOperationArgs e) {
			EVENTS.add("p:after");
		}

		public void returnOperation(ReturnOperationArgs e) {
			// Records true when the result the plugin holds is the same object as the one in the
			// arguments; the first test expects "p:return:true".
			EVENTS.add("p:return:" + (getOperationResult() == e.getOperationResult()));
		}
	}

	public static class Rule extends AbstractOpBizRuleAction {
		public void initialize(InitOperationArgs e) {
			// The precondition text comes from the rule's metadata; the first test expects "qty >
			// 0".
			EVENTS.add("r:init:" + getBizRule().getPrecondition());
		}

		public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
			EVENTS.add("r:before");
		}

		public void endOperationTransaction(EndOperationTransactionArgs e) {
			EVENTS.add("r:end");
		}

		public void rollbackOperation(RollbackOperationArgs e) {
			EVENTS.add("r:rollback");
		}

		public void afterExecuteOperationTransaction(AfterOperationArgs e) {
			// the precondition's field is loaded on runs by ids
			for (DynamicObject row : e.getDataEntities()) {
				// One event per row, true when the row's type has the qty field; runs by ids must
				// still load it for the precondition.
				EVENTS.add("r:after:" + row.getDataEntityType().getProperties().containsKey("qty"));
			}
		}
	}

	public static class Task implements IOperationTask {
		public void execute(OperationContext context, DynamicObject[] dataEntities, OperationResult result) {
			// Only runs of this bill are recorded, so tasks run for other entities leave EVENTS
			// unchanged.
			if (BILL.equals(context.getEntityTypeId())) {
				// For a save of one bill this gives "task:save:1".
				EVENTS.add("task:" + context.getOperationKey() + ":" + dataEntities.length);
			}
		}
	}

	/**
	 * The same object is saved again in later steps, and its primary key is read after the first
	 * save.
	 */
	private static DynamicObject newBill(String billNo, int amount) {
		DynamicObject obj = new DynamicObject(EntityMetadataCache.getDataEntityType(BILL));
		obj.set("billno", billNo);
		obj.set("billstatus", "A");
		obj.set("amount", new BigDecimal(amount));
		return obj;
	}

	private OperationResult save(DynamicObject obj, String... vars) {
		OperateOption option = OperateOption.create();
		// vars are name/value pairs, so save(bill, "pluginmode", "fail") sets one option variable.
		for (int i = 0; i < vars.length; i += 2) {
			option.setVariableValue(vars[i], vars[i + 1]);
		}
		return service.localInvokeOperation("save", new DynamicObject[] { obj }, option);
	}

	private static BigDecimal storedAmount(Object pk) {
		MainEntityType type = EntityMetadataCache.getDataEntityType(BILL);
		// Reads the amount from the store instead of the object in hand, so it shows only what was
		// committed.
		return BusinessDataReader.load(new Object[] { pk }, type, Boolean.FALSE)[0].getBigDecimal("amount");
	}

	@Test
	void pluginsAndRulesOfTheMetadataGetEveryEventInOrder() {
		OperationResult result = save(newBill("P-1", 5));

		assertTrue(result.isSuccess());
		// The plugin runs before the rule at init and before, the rule ends and finishes before
		// the plugin, the task runs after the after events and the return event comes last.
		assertEquals(Arrays.asList("p:init", "r:init:qty > 0", "p:before", "r:before", "p:begin", "r:end", "p:end",
				"r:after:true", "p:after", "task:save:1", "p:return:true"), EVENTS);
	}

	@Test
	void cancellingPluginStopsTheRunBeforeTheTransaction() {
		DynamicObject bill = newBill("P-2", 5);
		OperationResult result = save(bill, "pluginmode", "cancel");

		assertFalse(result.isSuccess());
		assertEquals("plugin cancelled", result.getMessage());
		assertFalse(EVENTS.contains("r:before"));
		assertFalse(EVENTS.contains("p:begin"));
		assertTrue(result.getSuccessPkIds().isEmpty());
	}

	@Test
	void interactionIsReturnedOnTheResult() {
		OperationResult result = save(newBill("P-3", 5), "pluginmode", "ask");

		assertFalse(result.isSuccess());
		assertEquals("pluginask", result.getSponsor());
		assertEquals("plugin_confirm", result.getInteractionContext().getCustShowParameter().get("formid"));
		assertFalse(EVENTS.contains("p:begin"));
	}

	@Test
	void failureInsideTheTransactionRollsBackTheWrite() {
		DynamicObject bill = newBill("P-4", 10);
		save(bill);
		bill.set("amount", new BigDecimal(30));
		EVENTS.clear();

		OperationResult result = save(bill, "pluginmode", "fail");

		assertFalse(result.isSuccess());
		assertEquals("plugin failed", result.getAllErrorInfo().get(0).getMessage());
		assertTrue(result.getSuccessPkIds().isEmpty());
		// compareTo ignores scale, so a stored 10.00 still equals 10; the failed run's 30 was not
		// kept.
		assertEquals(0, new BigDecimal(10).compareTo(storedAmount(bill.getPkValue())));
		// The rule's rollback must come before the plugin's rollback.
		assertTrue(EVENTS.indexOf("r:rollback") >= 0 && EVENTS.indexOf("r:rollback") < EVENTS.indexOf("p:rollback"));
	}

	@Test
	void idsThatDoNotExistAreReported() {
		DynamicObject bill = newBill("P-5", 5);
		save(bill);
		EVENTS.clear();

		// One saved id and one unknown id: only the saved one succeeds and the result reports one
		// missing record.
		OperationResult result = service.localInvokeOperation("check", BILL, new Object[] { bill.getPkValue(), 987654321L }, null);

		assertEquals(Collections.singletonList(bill.getPkValue()), result.getSuccessPkIds());
		assertEquals("有1条数据不存在。", result.getAllErrorOrValidateInfo().get(0).getMessage());
		assertTrue(EVENTS.contains("r:after:true"));
		// When no id exists at all, the call throws instead of returning a result.
		KDBizException ex = assertThrows(KDBizException.class, () -> service.localInvokeOperation("check", BILL, new Object[] { 987654322L }, null));
		assertTrue(ex.getMessage().contains("数据已不存在，请刷新页面。"));
	}

	@Test
	void onlyvalidateAndArchiveRouteWriteNothing() {
		DynamicObject bill = newBill("P-6", 10);
		save(bill);
		bill.set("amount", new BigDecimal(40));

		// onlyvalidate runs the checks but writes nothing, so no primary key succeeds.
		assertTrue(save(bill, "onlyvalidate", "true").getSuccessPkIds().isEmpty());
		KDBizException ex = assertThrows(KDBizException.class, () -> save(bill, "routeKey", "demo", "ArchiveKey", "a1"));
		assertTrue(ex.getMessage().contains("归档库不允许操作数据"));
		// Neither run stored the in-memory 40, so the committed amount is still 10.
		assertEquals(0, new BigDecimal(10).compareTo(storedAmount(bill.getPkValue())));
	}

	@Test
	void needlogWritesOperationAndAuditRows() {
		// The rows that the log service and the audit helper collect are read and cleared so that
		// only this test's rows are counted.
		List<AppLogInfo> opLogs = ((LogServiceStandIn) ServiceFactory.getService(ILogService.class)).getLogs();
		List<AppLogInfo> auditLogs = AduitLogServiceHelper.getLogs();
		opLogs.clear();
		auditLogs.clear();
		DynamicObject bill = newBill("L-1", 10);
		save(bill);
		// A save without needlog writes no operation log.
		assertTrue(opLogs.isEmpty());

		bill.set("amount", new BigDecimal(20));
		bill.set("qty", 3);
		save(bill, "needlog", "true");
		save(bill, "needlog", "true", "pluginmode", "fail");

		// Both needlog saves log, the successful one with status 1 and the failed one with status
		// 0.
		assertEquals(2, opLogs.size());
		assertTrue(opLogs.get(0).toString().startsWith("oplog status=1 "));
		assertEquals("L-1", opLogs.get(0).getModifyBillNo());
		assertTrue(opLogs.get(1).toString().startsWith("oplog status=0 "));
		// Only the successful run leaves an audit row, naming amount and its change from 10 to 20.
		assertEquals(1, auditLogs.size());
		assertTrue(auditLogs.get(0).toString().contains(" fields=,amount, "));
		assertEquals("金额：10 -> 20", auditLogs.get(0).getModifyContent());
	}
}
