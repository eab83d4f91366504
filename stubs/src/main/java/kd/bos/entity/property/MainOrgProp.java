/*
 * Stand-in for the platform's MainOrgProp.
 */
package kd.bos.entity.property;

public class MainOrgProp {
}
