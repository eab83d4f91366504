/*
 * Drives OperationServiceImpl.localInvokeOperation from start to finish on demo_bill. A bill is
 * built in memory with an entry row and a sub-entry row, saved, and read back with
 * BusinessDataServiceHelper.load. A Donothing service is initialized and run directly on an empty
 * array. An operation key the entity lacks must throw KDBizException. The read-back filters on the
 * pk taken from getSuccessPkIds, so it only finds the record if the save both assigned an id and
 * reported it.
 */
package kd.bos.service.operation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * The save job through the host's entry, an empty batch handed to a service, and the entry's
 * refusal of an unknown operation key.
 */
public class OperationServiceImplTest {

	@Test
	public void saveStoresHeadsAndEntryRowsWithNewIds() {
		MainEntityType type = EntityMetadataCache.getDataEntityType("demo_bill");
		DynamicObject bill = type.createInstance();
		bill.set("billno", "S-1");
		DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
		row.set("qty", 2);
		// Three levels are filled (head, one entry row, one sub-entry row), so the read-back can
		// confirm that the save stored the nested collections as well as the head.
		row.getDynamicObjectCollection("subentryentity").addNew().set("remark", "r1");

		// The operate option is null here, and the save is still expected to succeed without one.
		OperationResult result = new OperationServiceImpl().localInvokeOperation("save", new DynamicObject[] { bill }, null);

		assertTrue(result.isSuccess());
		assertEquals(1, result.getSuccessPkIds().size());
		Object pk = result.getSuccessPkIds().get(0);
		// The field list names qty and remark by their entity paths. The row id checked below must
		// be positive, showing that the save gave the new entry row its own id.
		DynamicObject[] stored = BusinessDataServiceHelper.load("demo_bill", "billno,entryentity.qty,entryentity.subentryentity.remark",
				new QFilter[] { new QFilter("id", "=", pk) });
		assertEquals(1, stored.length);
		assertEquals("S-1", stored[0].getString("billno"));
		DynamicObjectCollection rows = stored[0].getDynamicObjectCollection("entryentity");
		assertEquals(1, rows.size());
		assertTrue(rows.get(0).getLong("id") > 0);
		assertEquals("r1", rows.get(0).getDynamicObjectCollection("subentryentity").get(0).getString("remark"));
	}

	@Test
	public void emptyBatchInitializesAndRuns() throws Exception {
		Donothing service = new Donothing();
		// The option is set before initialize, which takes the entity type, operation key and
		// data. Only after both does the test call excute.
		service.setOption(OperateOption.create());
		service.initialize(EntityMetadataCache.getDataEntityType("demo_bill"), "donothing", new DynamicObject[0]);
		// Zero records still produce a result, and its success pk list is empty.
		assertTrue(service.excute(new DynamicObject[0]).getSuccessPkIds().isEmpty());
	}

	@Test
	public void unknownOperationKeyIsRefused() {
		// This overload takes an entity number and pk values instead of objects. An operation key
		// the entity does not define must throw KDBizException rather than return a failed result.
		assertThrows(KDBizException.class, () -> new OperationServiceImpl().localInvokeOperation("nosuchop", "demo_bill", new Object[] { 1L }, null));
	}
}
