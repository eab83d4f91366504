package kd.bos.db.tx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.data.BusinessDataReader;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;

public class TXTest {

	private static final DBRoute ROUTE = DBRoute.of("txtest");

	private static int count(String table) {
		return DB.query(ROUTE, "select count(*) from " + table, rs -> rs.next() ? rs.getInt(1) : 0);
	}

	/**
	 * A transaction marked for rollback through a joining handle undoes the update, the insert,
	 * the delete and the SQL of it at the outer close, and its commit listeners never run.
	 */
	@Test
	public void rollbackLeavesStoreAsItWas() {
		DynamicObjectType type = EntityMetadataCache.getDataEntityType("test_store");
		DynamicObject kept = (DynamicObject) type.createInstance();
		kept.set("billno", "T-1");
		kept.getDynamicObjectCollection("entryentity").addNew().set("seq", 1);
		DynamicObject gone = (DynamicObject) type.createInstance();
		gone.set("billno", "T-2");
		BusinessDataWriter.save(type, new DynamicObject[] { kept, gone });
		DB.execute(ROUTE, "create table if not exists t_txtest (fid bigint)");
		int rows = count("t_txtest");
		List<String> events = new ArrayList<>();

		try (TXHandle outer = TX.required("outer")) {
			TX.addCommitListener(() -> events.add("committed"));
			kept.set("billno", "T-1 changed");
			kept.getDynamicObjectCollection("entryentity").addNew().set("seq", 2);
			DynamicObject added = (DynamicObject) type.createInstance();
			BusinessDataWriter.save(type, new DynamicObject[] { kept, added });
			BusinessDataWriter.delete(type, new Object[] { gone.getPkValue() });
			DB.execute(ROUTE, "insert into t_txtest (fid) values (?)", new Object[] { 1L });
			try (TXHandle inner = TX.required("inner")) {
				inner.markRollback();
			}
			assertNull(BusinessDataReader.loadHead(gone.getPkValue(), type));
			assertEquals(1, BusinessDataReader.load(new Object[] { added.getPkValue() }, type, false).length);
			outer.commit();
		}

		DynamicObject[] loaded = BusinessDataReader.load(new Object[] { kept.getPkValue(), gone.getPkValue() }, type, false);
		assertEquals(2, loaded.length);
		assertEquals("T-1", loaded[0].getString("billno"));
		assertEquals(1, loaded[0].getDynamicObjectCollection("entryentity").size());
		assertEquals(rows, count("t_txtest"));
		assertEquals(0, events.size());
	}

	/**
	 * Commit listeners run once, when the outermost handle closes, not when a joining one does;
	 * a requiresNew transaction inside keeps its own commit when the outer one rolls back.
	 */
	@Test
	public void listenersRunAfterOutermostCommit() {
		DynamicObjectType type = EntityMetadataCache.getDataEntityType("test_store");
		DynamicObject own = (DynamicObject) type.createInstance();
		List<String> events = new ArrayList<>();
		try (TXHandle outer = TX.required("outer")) {
			try (TXHandle inner = TX.required("inner")) {
				TX.addCommitListener(() -> events.add("committed"));
			}
			assertEquals(0, events.size());
			try (TXHandle h = TX.requiresNew()) {
				BusinessDataWriter.save(type, new DynamicObject[] { own });
			}
		}
		assertEquals(1, events.size());

		try (TXHandle outer = TX.required("outer")) {
			try (TXHandle h = TX.requiresNew()) {
				own.set("billno", "own");
				BusinessDataWriter.save(type, new DynamicObject[] { own });
			}
			outer.markRollback();
		}
		assertEquals("own", BusinessDataReader.loadHead(own.getPkValue(), type).getString("billno"));
	}
}
