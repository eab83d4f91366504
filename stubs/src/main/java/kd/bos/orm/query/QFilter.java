/*
 * Stand-in for the platform's QFilter.
 */
package kd.bos.orm.query;

public class QFilter {
}
