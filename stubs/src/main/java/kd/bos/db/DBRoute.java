/*
 * Stand-in for the platform's DBRoute: the key of a database route.
 */
package kd.bos.db;

public class DBRoute {

	private final String routeKey;

	public DBRoute(String routeKey) {
		this.routeKey = routeKey;
	}

	public static DBRoute of(String routeKey) {
		return new DBRoute(routeKey);
	}

	public String getRouteKey() {
		return routeKey;
	}
}
