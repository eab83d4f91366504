/*
 * Stand-in for the platform's AppInfo: an application's id.
 */
package kd.bos.entity;

public class AppInfo {

	private String id;

	public AppInfo(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
