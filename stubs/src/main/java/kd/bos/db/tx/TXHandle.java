/*
 * Stand-in for the platform's TXHandle: a handle on a transaction; the handle that opened the
 * transaction ends it at commit or close, a joining handle can only mark it for rollback.
 */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

	private final Transaction tx;
	private final boolean owner;

	TXHandle(Transaction tx, boolean owner) {
		this.tx = tx;
		this.owner = owner;
	}

	public void markRollback() {
		tx.rollback = true;
	}

	public void commit() {
		if (owner && !tx.ended && !tx.rollback) {
			tx.end();
		}
	}

	@Override
	public void close() {
		if (owner && !tx.ended) {
			tx.end();
		}
	}
}
