/*
 * Stand-in for the platform's DataManagerImplement.
 */
package kd.bos.orm.dataentity;

public class DataManagerImplement {
}
