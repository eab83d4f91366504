/*
 * Stand-in for the platform's UnmodifiableArchiveDataException: a write was attempted while an
 * archive route was mapped.
 */
package kd.bos.db.archive;

public class UnmodifiableArchiveDataException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UnmodifiableArchiveDataException(String message) {
		super(message);
	}
}
