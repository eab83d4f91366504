/*
 * Stand-in for the platform's UnmodifiableArchiveDataException.
 */
package kd.bos.db.archive;

public class UnmodifiableArchiveDataException {
}
