/*
 * Stand-in for the platform's FunctionManage: the function library handed to expressions. Only the
 * JEXL operators are offered, so it holds no functions.
 */
package kd.bos.entity.function;

public class FunctionManage {
	private static final FunctionManage INSTANCE = new FunctionManage();

	public static FunctionManage get() {
		return INSTANCE;
	}
}
