/*
 * Drives operations of test_permbill through localInvokeOperation and checks how they are refused.
 * Special data rules (perm_datarule records) refuse new and stored bills with the rule's message,
 * and bad rule scripts throw instead. Operations that name a permission item need a perm_funcgrant
 * record. A DataMutex lock held by another user refuses the record, and the run's own lock is gone
 * afterwards. The helpers write grants, rules and users straight into the store and switch the
 * current user on the shared RequestContext. Bills are created as ADMIN, so each test then
 * switches to its own users, whose rules and grants touch no other test.
 */
package kd.bos.service.operation.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.mutex.DataMutex;
import kd.bos.service.operation.OperationServiceImpl;

/**
 * Special data permission, function permission and data locks through OperationServiceImpl; rules
 * and grants are records of perm_datarule and perm_funcgrant, each test with its own users.
 */
public class PermissionMutexTest {
	private static final String BILL = "test_permbill";
	/**
	 * Gets the save grant once in grantAdmin and carries no rule, so stored() can always create
	 * bills as this user.
	 */
	private static final long ADMIN = 100L;

	private final OperationServiceImpl service = new OperationServiceImpl();

	@BeforeAll
	static void grantAdmin() {
		// Must run before any test, because stored() saves as ADMIN and save names a permission
		// item.
		grant(ADMIN, "save");
	}

	private static void user(long id) {
		// Every permission, rule and lock check after this call is judged for this user until the
		// next call.
		RequestContext.get().setCurrUserId(id);
	}

	/**
	 * keyValues alternate property name and value, e.g. store("bos_user", "id", 104L, "number",
	 * "u104", "name", "u104") gives one bos_user record; an odd count fails at keyValues[i + 1].
	 */
	private static void store(String entity, Object... keyValues) {
		DynamicObjectType type = EntityMetadataCache.getDataEntityType(entity);
		DynamicObject obj = new DynamicObject(type);
		for (int i = 0; i < keyValues.length; i += 2) {
			obj.set((String) keyValues[i], keyValues[i + 1]);
		}
		// Written through BusinessDataWriter rather than an operation, so no permission, rule or
		// lock applies to these setup records.
		BusinessDataWriter.save(type, new DynamicObject[] { obj });
	}

	/**
	 * Lets the user run operations of BILL whose permission item is item.
	 */
	private static void grant(long userId, String item) {
		store("perm_funcgrant", "userid", userId, "entity", BILL, "permitem", item);
	}

	/**
	 * The user's bills must meet script under opKey, else they are refused with message.
	 */
	private static void rule(long userId, String opKey, String script, String message) {
		store("perm_datarule", "userid", userId, "entity", BILL, "operation", opKey, "script", script, "message", message);
	}

	/**
	 * An unsaved bill with one entryentity row per qty: bill("E-1", 1, 1, 10) has amount 1 and
	 * rows with qty 1 and 10; no qtys gives no rows.
	 */
	private static DynamicObject bill(String billNo, int amount, int... qtys) {
		DynamicObject obj = new DynamicObject(EntityMetadataCache.getDataEntityType(BILL));
		obj.set("billno", billNo);
		obj.set("amount", new BigDecimal(amount));
		for (int qty : qtys) {
			obj.getDynamicObjectCollection("entryentity").addNew().set("qty", new BigDecimal(qty));
		}
		return obj;
	}

	private OperationResult save(OperateOption option, DynamicObject... objs) {
		return service.localInvokeOperation("save", objs, option);
	}

	/**
	 * Leaves ADMIN as the current user, so callers switch user afterwards; the key is read after
	 * the save has assigned it.
	 */
	private Object stored(String billNo, int amount) {
		user(ADMIN);
		DynamicObject obj = bill(billNo, amount);
		assertTrue(save(null, obj).isSuccess());
		return obj.getPkValue();
	}

	private OperationResult run(String opKey, Object... ids) {
		// Passes only keys, so the service loads the records from the store itself.
		return service.localInvokeOperation(opKey, BILL, ids, null);
	}

	private static String messages(OperationResult result) {
		// Joins every error and validate message with a newline, so tests can use contains on the
		// whole text.
		StringBuilder sb = new StringBuilder();
		for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
			sb.append(info.getMessage()).append('\n');
		}
		return sb.toString();
	}

	@Test
	void specialDataRuleRefusesNewAndStoredRecords() {
		Object small = stored("P-1", 50);
		Object big = stored("P-2", 500);
		user(101);
		grant(101, "save");
		grant(101, "check");
		rule(101, "save", "amount > 100", "只能保存大额单据");
		// P-3 has amount 60, which fails amount > 100, so nothing is saved and the rule's message
		// is reported; P-4 with 600 passes.
		OperationResult result = save(null, bill("P-3", 60));
		assertTrue(result.getSuccessPkIds().isEmpty());
		assertTrue(messages(result).contains("只能保存大额单据"));
		assertTrue(save(null, bill("P-4", 600)).isSuccess());
		// stored records are judged by the rule's filter in the store
		rule(101, "check", "amount >= 500", "只能检查大额单据");
		// small (50) fails amount >= 500 and big (500) meets it, so only big is in the success
		// list.
		result = run("check", small, big);
		assertEquals(Collections.singletonList(big), result.getSuccessPkIds());
		assertTrue(messages(result).contains("只能检查大额单据"));
	}

	@Test
	void scriptOnEntryFieldsAndSkipOption() {
		user(105);
		// The save grant is needed as well, otherwise function permission would refuse before the
		// rule is judged.
		grant(105, "save");
		rule(105, "save", "qty > 5", "数量不足");
		// one entry row inside the rule is enough for the bill
		assertTrue(save(null, bill("E-1", 1, 1, 10)).isSuccess());
		assertTrue(messages(save(null, bill("E-2", 1, 1, 2))).contains("数量不足"));
		// no entry rows: judged on the head, outside the rule
		assertTrue(messages(save(null, bill("E-3", 1))).contains("数量不足"));
		// a rule on entry and sub-entry fields: without sub-entry rows the entry rows are judged
		user(109);
		grant(109, "save");
		// E-5 passes through its row with qty 10; E-6's rows (1, 2) meet neither part, so it is
		// refused.
		rule(109, "save", "qty > 5 or remark = 'x'", "数量不足");
		assertTrue(save(null, bill("E-5", 1, 1, 10)).isSuccess());
		assertTrue(messages(save(null, bill("E-6", 1, 1, 2))).contains("数量不足"));
		OperateOption option = OperateOption.create();
		// E-4 fails the rule just as E-6 does, yet with this variable it is saved.
		option.setVariableValue("skipCheckSpecialDataPermission", "true");
		assertTrue(save(option, bill("E-4", 1, 1, 2)).isSuccess());
	}

	@Test
	void badScriptStopsTheOperation() {
		// Each case holds a user id, a rule script and a text the exception message must contain:
		// an incomplete expression, an unknown field, and fields from two entries. A separate user
		// per case keeps earlier rules from stacking.
		String[][] cases = { { "106", "amount >", "表达式(amount >)" }, { "107", "price > 1", "字段price不存在" },
				{ "108", "qty > 1 and note = 'a'", "字段不允许来自于多个单据体(entryentity+entryentity2)" } };
		for (String[] c : cases) {
			long userId = Long.parseLong(c[0]);
			user(userId);
			grant(userId, "save");
			rule(userId, "save", c[1], "x");
			// A bad script ends localInvokeOperation with an exception instead of a refused
			// result.
			KDBizException e = assertThrows(KDBizException.class, () -> save(null, bill("S-" + c[0], 1, 1)));
			// The second argument shows the real message when the check fails.
			assertTrue(e.getMessage().contains(c[2]), e.getMessage());
		}
	}

	@Test
	void functionPermissionNeedsGrant() {
		Object id = stored("F-1", 10);
		// User 102 holds no grant at all, so check is refused with a message naming the bill and
		// the item.
		user(102);
		OperationResult result = run("check", id);
		assertFalse(result.isSuccess());
		assertTrue(messages(result).contains("没有“权限测试单”的“检查”权限。"));
		// an operation that names no permission item is not checked
		assertTrue(run("touch", id).isSuccess());
		grant(102, "check");
		assertTrue(run("check", id).isSuccess());
	}

	@Test
	void lockHeldByAnotherUserRefuses() {
		Object id = stored("L-1", 10);
		List<String> ids = Collections.singletonList(String.valueOf(id));
		// The holder must exist as bos_user so the refusal can name it as u104.
		store("bos_user", "id", 104L, "number", "u104", "name", "u104");
		user(104);
		DataMutex.create().batchRequire(BILL, ids, new ArrayList<>());
		// The lock now belongs to another user, which is what refuses the record.
		user(103);
		OperationResult result = run("touch", id);
		assertFalse(result.isSuccess());
		assertTrue(messages(result).contains("L-1：数据已被用户“u104”锁定"), messages(result));
		// the same record handed over as data
		DynamicObject obj = bill("L-1", 10);
		// Setting id to the stored key makes this object stand for the locked record.
		obj.set("id", id);
		assertTrue(messages(service.localInvokeOperation("touch", new DynamicObject[] { obj }, null)).contains("u104"));
		user(104);
		// Only the holder 104 releases the lock; after that, 103's touch goes through.
		DataMutex.create().batchRelease(BILL, ids);
		user(103);
		assertTrue(run("touch", id).isSuccess());
		// the lock the run took is gone again, also after a run that fails
		assertThrows(RuntimeException.class, () -> run("fail", id));
		// getLocker gives null, so no lock remains on the record, including those 103's runs took.
		user(104);
		assertNull(DataMutex.create().getLocker(BILL, String.valueOf(id)));
	}

	@Test
	void recordReadFromStoreButDeletedIsRefused() {
		Object id = stored("X-1", 10);
		DynamicObjectType type = EntityMetadataCache.getDataEntityType(BILL);
		// The copies are loaded before the delete, so they still hold the record after it is gone
		// from the store.
		DynamicObject[] loaded = BusinessDataReader.load(new Object[] { id }, type, false);
		assertTrue(service.localInvokeOperation("touch", loaded, null).isSuccess());
		BusinessDataWriter.delete(type, new Object[] { id });
		// The same objects are refused once their record no longer exists in the store.
		assertTrue(messages(service.localInvokeOperation("touch", loaded, null)).contains("数据已不存在"));
	}
}
