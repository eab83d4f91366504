/*
 * Stand-in for the platform's ArchiveRoute: mapping a route to an archive (a non-empty archive
 * key) makes every store and SQL write of this thread throw UnmodifiableArchiveDataException
 * until the mapping is closed.
 */
package kd.bos.db.archive;

public class ArchiveRoute implements AutoCloseable {

	private static final ThreadLocal<String> ARCHIVE_KEY = new ThreadLocal<>();

	private final String previous;

	private ArchiveRoute(String previous) {
		this.previous = previous;
	}

	public static ArchiveRoute mapRoute(String routeKey, String archiveKey) {
		ArchiveRoute route = new ArchiveRoute(ARCHIVE_KEY.get());
		if (archiveKey != null && !archiveKey.isEmpty()) {
			ARCHIVE_KEY.set(routeKey + "/" + archiveKey);
		}
		return route;
	}

	/**
	 * Called before every write.
	 */
	public static void checkWritable() {
		if (ARCHIVE_KEY.get() != null) {
			throw new UnmodifiableArchiveDataException("archive data cannot be modified: " + ARCHIVE_KEY.get());
		}
	}

	@Override
	public void close() {
		ARCHIVE_KEY.set(previous);
	}
}
