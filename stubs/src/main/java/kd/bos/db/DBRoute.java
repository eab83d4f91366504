/*
 * Stand-in for the platform's DBRoute.
 */
package kd.bos.db;

public class DBRoute {
}
