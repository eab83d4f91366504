/*
 * Stand-in for the platform's Lang.
 */
package kd.bos.lang;

public enum Lang {
}
