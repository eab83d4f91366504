/*
 * Stand-in for the platform's LayoutControlInfo.
 */
package kd.bos.entity;

public class LayoutControlInfo {
}
