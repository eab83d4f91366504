/*
 * Stand-in for the platform's CalcExprParser.
 */
package kd.bos.entity.formula;

public class CalcExprParser {
}
