/*
 * Stand-in for the platform's Instance: the cluster name comes from the JVM system property
 * clusterName.
 */
package kd.bos.instance;

public class Instance {
	public static String getClusterName() {
		return System.getProperty("clusterName", "local");
	}
}
