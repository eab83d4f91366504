/*
 * Stand-in for the platform's FacadeResult.
 */
package kd.bos.facade;

public class FacadeResult {
}
