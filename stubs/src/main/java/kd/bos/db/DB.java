/*
 * Stand-in for the platform's DB: SQL on an H2 in-memory database per route
 * (jdbc:h2:mem:<route>). Inside a transaction each route keeps one connection that the
 * transaction commits or rolls back; outside, each call commits on its own.
 */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import kd.bos.db.archive.ArchiveRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.Transaction;

public class DB {

	/**
	 * Reads the rows of a query; the handler's return value is handed back by DB.query.
	 */
	public interface ResultSetHandler<T> {
		T handle(ResultSet rs) throws Exception;
	}

	public static boolean exitsTable(DBRoute route, String tableName) {
		return query(route, "select count(*) from information_schema.tables where upper(table_name) = ?",
				new Object[] { tableName.toUpperCase() }, rs -> rs.next() && rs.getInt(1) > 0);
	}

	public static int execute(DBRoute route, String sql) {
		return execute(route, sql, new Object[0]);
	}

	public static int execute(DBRoute route, String sql, Object[] params) {
		ArchiveRoute.checkWritable();
		return run(route, con -> {
			try (PreparedStatement ps = prepare(con, sql, params)) {
				return ps.executeUpdate();
			}
		});
	}

	public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
		return query(route, sql, new Object[0], handler);
	}

	public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
		return run(route, con -> {
			try (PreparedStatement ps = prepare(con, sql, params); ResultSet rs = ps.executeQuery()) {
				return handler.handle(rs);
			}
		});
	}

	private interface Work<T> {
		T run(Connection con) throws Exception;
	}

	private static PreparedStatement prepare(Connection con, String sql, Object[] params) throws SQLException {
		PreparedStatement ps = con.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}

	private static <T> T run(DBRoute route, Work<T> work) {
		try {
			Transaction tx = TX.current();
			if (tx == null) {
				try (Connection con = connect(route)) {
					return work.run(con);
				}
			}
			Connection con = tx.getConnections().get(route.getRouteKey());
			if (con == null) {
				con = connect(route);
				con.setAutoCommit(false);
				tx.getConnections().put(route.getRouteKey(), con);
			}
			return work.run(con);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Connection connect(DBRoute route) throws SQLException {
		return DriverManager.getConnection("jdbc:h2:mem:" + route.getRouteKey() + ";DB_CLOSE_DELAY=-1");
	}
}
