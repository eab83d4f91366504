/*
 * Saves bills of test_validbill and runs further operations of it on the saved objects, comparing
 * the error messages and success keys. The tests cover skip variables, preconditions, validator
 * priority with a repeated message reported once, warnings with ignorewarn, strict validation,
 * rules taken from another operation, layouts per bill type and delete-entry checks on chosen
 * sub-rows. Option variables are passed as a space-separated "name=value" string that run()
 * splits.
 */
package kd.bos.service.operation.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.service.operation.OperationServiceImpl;

/**
 * Rules of ValidationService and MustInputValidator, run as operations of test_validbill.
 */
public class ValidationRulesTest {
	private static final String BILL = "test_validbill";
	private static final String NO_BILLNO = "请填写“单据编号”。";

	private final OperationServiceImpl service = new OperationServiceImpl();

	/**
	 * A stored bill; qty null means no entry row.
	 */
	private DynamicObject bill(String billNo, int amount, String remark, Integer qty) {
		DynamicObject obj = new DynamicObject(EntityMetadataCache.getDataEntityType(BILL));
		obj.set("billno", billNo);
		obj.set("amount", new BigDecimal(amount));
		obj.set("remark", remark);
		if (qty != null) {
			obj.getDynamicObjectCollection("entryentity").addNew().set("qty", new BigDecimal(qty));
		}
		// Setup stops here unless save accepts the bill, even when its values break the rules of
		// later operations.
		assertTrue(service.localInvokeOperation("save", new DynamicObject[] { obj }, null).isSuccess());
		return obj;
	}

	private OperationResult run(String opKey, String variables, DynamicObject... objs) {
		OperateOption option = OperateOption.create();
		// "a=1 b=2" gives two variables and "" gives one empty token, which is skipped. A token
		// without "=" or with nothing after it ("a=") fails on index 1, so values can hold neither
		// spaces nor "=".
		for (String variable : variables.split(" ")) {
			if (!variable.isEmpty()) {
				option.setVariableValue(variable.split("=")[0], variable.split("=")[1]);
			}
		}
		return service.localInvokeOperation(opKey, objs, option);
	}

	private static List<String> messages(OperationResult result) {
		List<String> messages = new ArrayList<>();
		for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
			// Keeps the order the result gives; an info that is not an OperateErrorInfo would
			// throw ClassCastException.
			messages.add(((OperateErrorInfo) info).getMessage());
		}
		return messages;
	}

	@Test
	void skipFlagsDropTheirChecks() {
		// "ABCDEFG" is 7 characters against the limit of 5, 500 lies outside 0 to 100, and qty 0
		// counts as not filled in row 1. Save still accepts the bill.
		DynamicObject tooLong = bill("ABCDEFG", 500, "r", 0);
		assertEquals(Arrays.asList("“单据编号”的长度不能超过5。", "“金额”的值必须在0到100之间。", "第1行：请填写“数量”。"),
				sortedMessages(run("check", "", tooLong)));
		// skipcheck reports only the length error; the range and must-input messages are dropped.
		assertEquals(Collections.singletonList("“单据编号”的长度不能超过5。"), messages(run("skipcheck", "", tooLong)));

		// the bill number may stay empty when a code rule gives it
		DynamicObject noNumber = bill(null, 5, "r", 1);
		// With qty 1 and amount 5, the only fault left is the missing bill number.
		assertEquals(Collections.singletonList(NO_BILLNO), messages(run("check", "", noNumber)));
		assertTrue(run("check", "skipbillnovalidator=true", noNumber).isSuccess());
	}

	private static List<String> sortedMessages(OperationResult result) {
		List<String> messages = messages(result);
		// Sorted in natural String order so the expected list does not depend on which validator
		// reported first.
		Collections.sort(messages);
		return messages;
	}

	@Test
	void preconditionKeepsOnlyMatchingRows() {
		DynamicObject small = bill(null, 5, "chk", 1);
		DynamicObject checked = bill(null, 50, "chk", 0);
		DynamicObject other = bill(null, 50, "x", 1);
		// All three bills lack a bill number, yet only checked (amount 50, remark "chk", qty 0)
		// gets messages, and both of its messages appear; small and other pass.
		OperationResult result = run("precheck", "", small, checked, other);
		assertEquals(Arrays.asList("第1行：请填写“数量”。", NO_BILLNO), sortedMessages(result));
		assertEquals(Arrays.asList(small.getPkValue(), other.getPkValue()), result.getSuccessPkIds());
	}

	@Test
	void priorityOrderAndRepeatedMessageOnce() {
		OperationResult result = run("twice", "", bill(null, 5, "r", 1));
		assertEquals(Collections.singletonList(NO_BILLNO), messages(result));
		// LastValidator saw one error already gathered, so it ran after the check that reported
		// it.
		assertEquals(1, LastValidator.resultsBefore);
	}

	@Test
	void warningsStopUnlessIgnored() {
		DynamicObject valid = bill("W1", 5, "r", 1);
		DynamicObject warned = bill(null, 5, "r", 1);
		// One warned bill fails the whole batch, the valid one included, until ignorewarn=true
		// lets both through.
		OperationResult result = run("warncheck", "", valid, warned);
		assertFalse(result.isSuccess());
		assertTrue(result.getSuccessPkIds().isEmpty());
		result = run("warncheck", "ignorewarn=true", valid, warned);
		assertTrue(result.isSuccess());
		assertEquals(2, result.getSuccessPkIds().size());
	}

	@Test
	void strictValidationStopsTheBatch() {
		DynamicObject valid = bill("S1", 5, "r", 1);
		DynamicObject invalid = bill(null, 5, "r", 1);
		// A single invalid bill leaves even S1 without success when strictvalidation=true.
		assertTrue(run("check", "strictvalidation=true", valid, invalid).getSuccessPkIds().isEmpty());
	}

	@Test
	void refOtherOpValidateRunsTheOtherRules() {
		OperationResult result = run("refcheck", "", bill(null, 5, null, 1));
		// Not sorted, so the bill number message must come before the remark message.
		assertEquals(Arrays.asList(NO_BILLNO, "请填写“备注”。"), messages(result));
	}

	@Test
	void billTypeLayoutReplacesTheLayout() {
		DynamicObject t1 = bill("L1", 0, null, 1);
		// billtype is set only on the object passed in, after the save, and the store is not
		// updated.
		t1.set("billtype", "T1");
		DynamicObject t2 = bill("L2", 0, null, 1);
		t2.set("billtype", "T2");
		System.setProperty("layout.billtypelayout", "true");
		try {
			OperationResult result = run("check", "", t1, t2);
			// With the property on, only T1's bill reports the unfilled amount (0), and T2's
			// passes; without finally clearing it, later tests would see these layouts.
			assertEquals(Collections.singletonList("请填写“金额”。"), messages(result));
			assertEquals(Collections.singletonList(t2.getPkValue()), result.getSuccessPkIds());
		} finally {
			System.clearProperty("layout.billtypelayout");
		}
	}

	@Test
	void deleteEntryCheckSeesOnlySelectedSubRows() {
		DynamicObject obj = bill("D1", 5, "r", 1);
		DynamicObject row = obj.getDynamicObjectCollection("entryentity").get(0);
		// Row 0 gets sub-rows with notes "a", null and "c"; row 1 gets one empty sub-row. None of
		// them is saved.
		for (String note : new String[] { "a", null, "c" }) {
			row.getDynamicObjectCollection("subentryentity").addNew().set("note", note);
		}
		obj.getDynamicObjectCollection("entryentity").addNew().set("qty", BigDecimal.ONE);
		obj.getDynamicObjectCollection("entryentity").get(1).getDynamicObjectCollection("subentryentity").addNew();
		String selection = "onlyvalidate=true entrykey=subentryentity parentindex=0 rowindex=";
		// rowindex [0,2] selects the notes "a" and "c", so nothing is reported; [1] selects the
		// null note, shown as row 1, sub-row 2. Row 1's empty sub-row is never selected.
		assertTrue(messages(run("deleteentry", selection + "[0,2]", obj)).isEmpty());
		assertEquals(Collections.singletonList("第1行第2子行：请填写“说明”。"), messages(run("deleteentry", selection + "[1]", obj)));
	}
}
