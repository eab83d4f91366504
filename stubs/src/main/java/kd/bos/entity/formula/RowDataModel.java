/*
 * Stand-in for the platform's RowDataModel.
 */
package kd.bos.entity.formula;

public class RowDataModel {
}
