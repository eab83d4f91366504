/*
 * Stand-in for the platform's DB.
 */
package kd.bos.db;

public class DB {
}
