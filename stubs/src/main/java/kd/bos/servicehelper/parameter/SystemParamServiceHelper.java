/*
 * Stand-in for the platform's SystemParamServiceHelper: application parameters, read as
 * ParameterReader reads system parameters.
 */
package kd.bos.servicehelper.parameter;

import java.util.Map;

import kd.bos.entity.param.AppParam;
import kd.bos.param.ParameterReader;

public class SystemParamServiceHelper {

	public static Map<String, Object> loadAppParameterFromCache(AppParam param) {
		return ParameterReader.loadSystemParameterFromCache(param);
	}
}
