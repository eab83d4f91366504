/*
 * Runs operations on demo_bill through OperationServiceImpl to check validation. A deleteentry run
 * in validate-only mode must look only at the rows named in rowindex. A donothing operation
 * reports success without writing anything. A submit passes one record and refuses another whose
 * entry has no quantity. Bills are built with saved, which stores one entry row per qty given, and
 * each test reads the stored record back to confirm what was or was not written.
 */
package kd.bos.service.operation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;

/**
 * The delete-entry check, a custom operation and the validation rules on the demo bill.
 */
public class ValidationJobsTest {
	private static final String BILL = "demo_bill";

	private final OperationServiceImpl service = new OperationServiceImpl();

	/**
	 * Each qty becomes one entry row, in the order given, and the save accepts a 0. For example,
	 * saved("DE-1", 0, 5, 0) stores three rows, of which rows 1 and 3 hold 0 and fail the later
	 * quantity check.
	 */
	private DynamicObject saved(String billNo, int... qtys) {
		DynamicObject obj = new DynamicObject(EntityMetadataCache.getDataEntityType(BILL));
		obj.set("billno", billNo);
		obj.set("billstatus", "A");
		for (int qty : qtys) {
			obj.getDynamicObjectCollection("entryentity").addNew().set("qty", new BigDecimal(qty));
		}
		assertTrue(service.localInvokeOperation("save", new DynamicObject[] { obj }, null).isSuccess());
		return obj;
	}

	private static DynamicObject stored(Object pk) {
		DynamicObjectType type = EntityMetadataCache.getDataEntityType(BILL);
		return BusinessDataReader.load(new Object[] { pk }, type, false)[0];
	}

	@Test
	void deleteEntryCheckSeesOnlySelectedRows() {
		DynamicObject bill = saved("DE-1", 0, 5, 0);
		OperateOption option = OperateOption.create();
		// onlyvalidate runs the checks without deleting. entrykey, parentindex and rowindex select
		// which entry rows the delete would touch.
		option.setVariableValue("onlyvalidate", "true");
		option.setVariableValue("entrykey", "entryentity");
		option.setVariableValue("parentindex", "0");
		option.setVariableValue("rowindex", "[1]");
		DynamicObject[] data = new DynamicObject[] { bill };
		// Index 1 is the qty 5 row, so no error or validate info is produced.
		assertTrue(service.localInvokeOperation("deleteentry", data, option).getAllErrorOrValidateInfo().isEmpty());

		// Adding index 2, the third row with qty 0, yields exactly one error whose text names row
		// 3. Indices are zero-based here, while the message counts from 1.
		option.setVariableValue("rowindex", "[1,2]");
		OperationResult result = service.localInvokeOperation("deleteentry", data, option);
		assertFalse(result.isSuccess());
		assertEquals(1, result.getAllErrorOrValidateInfo().size());
		assertEquals("第3行：请填写“数量”。", ((OperateErrorInfo) result.getAllErrorOrValidateInfo().get(0)).getMessage());
		// All three rows are still stored after the refused, validate-only run.
		assertEquals(3, stored(bill.getPkValue()).getDynamicObjectCollection("entryentity").size());
	}

	@Test
	void donothingSucceedsAndWritesNothing() {
		DynamicObject bill = saved("DN-1", 1);
		// The in-memory bill number is changed, but donothing must not store it. The pk is still
		// reported as a success while the stored billno stays DN-1.
		bill.set("billno", "DN-2");
		OperationResult result = service.localInvokeOperation("donothing", new DynamicObject[] { bill }, null);
		assertTrue(result.isSuccess());
		assertEquals(Collections.singletonList(bill.getPkValue()), result.getSuccessPkIds());
		assertEquals("DN-1", stored(bill.getPkValue()).getString("billno"));
	}

	@Test
	void submitRefusesTheRecordMissingAValue() {
		DynamicObject valid = saved("SB-1", 2);
		// Saved with a single qty 0 row, so its first row fails the submit check.
		DynamicObject missing = saved("SB-2", 0);
		OperationResult result = service.localInvokeOperation("submit", BILL,
				new Object[] { valid.getPkValue(), missing.getPkValue() }, null);
		// Only valid succeeds. The single error is at Error level, carries the pk of missing, and
		// names row 1 in its text.
		assertEquals(Collections.singletonList(valid.getPkValue()), result.getSuccessPkIds());
		OperateErrorInfo info = (OperateErrorInfo) result.getAllErrorOrValidateInfo().get(0);
		assertEquals("第1行：请填写“数量”。", info.getMessage());
		assertEquals(ErrorLevel.Error, info.getLevel());
		assertEquals(missing.getPkValue(), info.getPkValue());
		assertEquals("B", stored(valid.getPkValue()).getString("billstatus"));
		assertEquals("A", stored(missing.getPkValue()).getString("billstatus"));
	}
}
