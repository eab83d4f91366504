/*
 * Stand-in for the platform's DbTypeConverter: converts a value to the Java type of a
 * java.sql.Types column type, giving the value back unchanged when it does not convert.
 */
package kd.bos.utils;

import java.sql.Types;

public class DbTypeConverter {

	public static Object safeConvert(int dbType, Object value) {
		try {
			switch (dbType) {
				case Types.BIGINT:
					return Long.valueOf(String.valueOf(value));
				case Types.INTEGER:
					return Integer.valueOf(String.valueOf(value));
				case Types.CHAR:
				case Types.VARCHAR:
				case Types.NCHAR:
				case Types.NVARCHAR:
					return String.valueOf(value);
				default:
					return value;
			}
		} catch (NumberFormatException e) {
			return value;
		}
	}
}
