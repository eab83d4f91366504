/*
 * Stand-in for the platform's ServiceSvcFactory.
 */
package kd.bos.service;

public class ServiceSvcFactory {
}
