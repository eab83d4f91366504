/*
 * Stand-in for the platform's BOSExpression.
 */
package kd.bos.entity.formula;

public class BOSExpression {
}
