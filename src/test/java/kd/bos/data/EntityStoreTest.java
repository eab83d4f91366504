package kd.bos.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class EntityStoreTest {

	private static DynamicObject bill(DynamicObjectType type, String billNo, int... qtys) {
		DynamicObject bill = (DynamicObject) type.createInstance();
		bill.set("billno", billNo);
		for (int i = 0; i < qtys.length; i++) {
			DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
			row.set("seq", i + 1);
			row.set("qty", new BigDecimal(qtys[i]));
		}
		return bill;
	}

	/**
	 * Dotted fields join the entry rows; the filters and the order apply to the joined rows.
	 */
	@Test
	public void queryJoinsEntryRowsWithFilterAndOrder() {
		DynamicObjectType type = EntityMetadataCache.getDataEntityType("test_store");
		DynamicObject a = bill(type, "Q-1", 5, 20, 30);
		DynamicObject b = bill(type, "Q-2", 40);
		BusinessDataWriter.save(type, new DynamicObject[] { a, b });

		DynamicObjectCollection rows = QueryServiceHelper.query("test_store", "id, billno, entryentity.seq",
				new QFilter[] { new QFilter("id", "in", new Object[] { a.getPkValue(), b.getPkValue() }),
						new QFilter("entryentity.qty", ">=", 20).and(new QFilter("billno", "like", "Q-%")) },
				"billno desc, entryentity.seq desc");

		assertEquals(3, rows.size());
		assertEquals("Q-2", rows.get(0).getString("billno"));
		assertEquals(b.getPkValue(), rows.get(0).get("id"));
		assertEquals("Q-1", rows.get(1).getString("billno"));
		assertEquals(3, rows.get(1).getInt("entryentity.seq"));
		assertEquals(2, rows.get(2).getInt("entryentity.seq"));
	}

	/**
	 * A save keeps the stored entry rows the record does not hold; a paged load gives the first
	 * window and fetchEntryRows any other one.
	 */
	@Test
	public void absentRowsStayAndPagesAreFetched() {
		DynamicObjectType type = EntityMetadataCache.getDataEntityType("test_store");
		DynamicObject bill = bill(type, "P-1", 1, 2, 3, 4);
		BusinessDataWriter.save(type, new DynamicObject[] { bill });
		DynamicObjectCollection rows = bill.getDynamicObjectCollection("entryentity");
		rows.clear();
		rows.addNew().set("seq", 5);
		BusinessDataWriter.save(type, new DynamicObject[] { bill });

		DynamicObject page = BusinessDataReader.load(new Object[] { bill.getPkValue() }, type, false, 0, 2)[0];
		DynamicObjectCollection pageRows = page.getDynamicObjectCollection("entryentity");
		assertEquals(2, pageRows.size());
		pageRows.fetchEntryRows(3, 2);
		assertEquals(2, pageRows.size());
		assertEquals(4, pageRows.get(0).getInt("seq"));
		assertEquals(5, pageRows.get(1).getInt("seq"));
		pageRows.fetchEntryRows(5, 2);
		assertEquals(0, pageRows.size());
	}
}
