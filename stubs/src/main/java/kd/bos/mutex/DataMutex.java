/*
 * Stand-in for the platform's DataMutex: edit locks per entity and data id, each held by one
 * user, kept in memory for the whole process.
 */
package kd.bos.mutex;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;

public class DataMutex implements Closeable {
	private static final Map<String, Lock> locks = new HashMap<>();

	public static DataMutex create() {
		return new DataMutex();
	}

	/**
	 * Takes the free locks of the ids for the current user and gives, per id held by another user,
	 * that user's name; the ids whose lock was free before are added to taken.
	 */
	public Map<String, String> batchRequire(String entityKey, List<String> ids, List<String> taken) {
		Map<String, String> holders = new LinkedHashMap<>();
		RequestContext ctx = RequestContext.get();
		synchronized (locks) {
			for (String id : ids) {
				Lock lock = locks.get(entityKey + "|" + id);
				if (lock == null) {
					locks.put(entityKey + "|" + id, new Lock(ctx.getCurrUserId(), ctx.getUserName()));
					taken.add(id);
				} else if (lock.userId != ctx.getCurrUserId()) {
					holders.put(id, lock.userName);
				}
			}
		}
		return holders;
	}

	/**
	 * The name of the user other than the current one who holds the lock of the id, or null.
	 */
	public String getLocker(String entityKey, String id) {
		synchronized (locks) {
			Lock lock = locks.get(entityKey + "|" + id);
			return lock != null && lock.userId != RequestContext.get().getCurrUserId() ? lock.userName : null;
		}
	}

	/**
	 * Frees the locks of the ids that the current user holds.
	 */
	public void batchRelease(String entityKey, Iterable<String> ids) {
		long userId = RequestContext.get().getCurrUserId();
		synchronized (locks) {
			for (String id : ids) {
				Lock lock = locks.get(entityKey + "|" + id);
				if (lock != null && lock.userId == userId) {
					locks.remove(entityKey + "|" + id);
				}
			}
		}
	}

	/**
	 * Frees the current user's locks on the ids given per entity, once the edit they were taken
	 * for is done.
	 */
	public void batchReleaseIntent(List<Map<String, Set<String>>> entityIds) {
		for (Map<String, Set<String>> map : entityIds) {
			for (Map.Entry<String, Set<String>> entry : map.entrySet()) {
				batchRelease(entry.getKey(), entry.getValue());
			}
		}
	}

	@Override
	public void close() throws IOException {
	}

	private static class Lock {
		long userId;
		String userName;

		Lock(long userId, String userName) {
			this.userId = userId;
			this.userName = userName;
		}
	}
}
