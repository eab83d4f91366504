/*
 * Stand-in for the platform's ServiceSvcFactory: the same lookup as ServiceFactory.
 */
package kd.bos.service;

public class ServiceSvcFactory {
	public static <T> T getService(Class<T> serviceClass) {
		return ServiceFactory.getService(serviceClass);
	}
}
