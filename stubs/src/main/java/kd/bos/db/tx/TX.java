/*
 * Stand-in for the platform's TX: transactions kept per thread. required joins the open
 * transaction or opens one, requiresNew always opens its own; each transaction keeps a journal of
 * the store changes and one JDBC connection per route, undone at close when marked for rollback.
 */
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.Deque;

public class TX {

	private static final ThreadLocal<Deque<Transaction>> STACK = ThreadLocal.withInitial(ArrayDeque::new);

	public static TXHandle required(String name) {
		Transaction current = current();
		if (current != null) {
			return new TXHandle(current, false);
		}
		return requiresNew(name);
	}

	public static TXHandle requiresNew() {
		return requiresNew("");
	}

	public static TXHandle requiresNew(String name) {
		Transaction tx = new Transaction(name);
		STACK.get().push(tx);
		return new TXHandle(tx, true);
	}

	public static void addCommitListener(CommitListener listener) {
		current().listeners.add(listener);
	}

	/**
	 * The innermost open transaction of this thread, or null outside any.
	 */
	public static Transaction current() {
		return STACK.get().peek();
	}

	static void end(Transaction tx) {
		STACK.get().remove(tx);
	}
}
