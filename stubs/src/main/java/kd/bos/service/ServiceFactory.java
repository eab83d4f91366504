/*
 * Stand-in for the platform's ServiceFactory: finds the implementation of a service interface
 * with java.util.ServiceLoader (META-INF/services) and keeps one instance per interface.
 */
package kd.bos.service;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;

public class ServiceFactory {
	private static Map<Class<?>, Object> services = new HashMap<>();

	public static synchronized <T> T getService(Class<T> serviceClass) {
		Object service = services.get(serviceClass);
		if (service == null) {
			Iterator<T> it = ServiceLoader.load(serviceClass).iterator();
			if (!it.hasNext()) {
				throw new IllegalStateException("no service implementation of " + serviceClass.getName());
			}
			service = it.next();
			services.put(serviceClass, service);
		}
		return serviceClass.cast(service);
	}
}
