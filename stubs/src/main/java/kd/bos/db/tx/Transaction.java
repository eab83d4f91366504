/*
 * State of one transaction of the TX stand-in: the undo journal of store changes, the JDBC
 * connection per route and the commit listeners.
 */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Transaction {

	final String name;
	boolean rollback;
	boolean ended;
	final List<CommitListener> listeners = new ArrayList<>();
	private final List<Runnable> undo = new ArrayList<>();
	private final Map<String, Connection> connections = new LinkedHashMap<>();

	Transaction(String name) {
		this.name = name;
	}

	/**
	 * Adds a step that undoes one store change when the transaction rolls back.
	 */
	public void journal(Runnable undoStep) {
		undo.add(undoStep);
	}

	public Map<String, Connection> getConnections() {
		return connections;
	}

	void end() {
		ended = true;
		TX.end(this);
		try {
			for (Connection con : connections.values()) {
				if (rollback) {
					con.rollback();
				}
				else {
					con.commit();
				}
				con.close();
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		if (rollback) {
			for (int i = undo.size() - 1; i >= 0; i--) {
				undo.get(i).run();
			}
			return;
		}
		for (CommitListener listener : listeners) {
			listener.onCommitted();
		}
	}
}
