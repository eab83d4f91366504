/*
 * Stand-in for the platform's ServiceFactory.
 */
package kd.bos.service;

public class ServiceFactory {
}
