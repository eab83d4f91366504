/*
 * Stand-in for the platform's ArchiveRoute.
 */
package kd.bos.db.archive;

public class ArchiveRoute {
}
