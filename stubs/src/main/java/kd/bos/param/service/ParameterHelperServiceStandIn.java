/*
 * Stand-in implementation of IParameterHelperService: the root org of parameters is the JVM system
 * property "param.rootorgid" (default 1).
 */
package kd.bos.param.service;

public class ParameterHelperServiceStandIn implements IParameterHelperService {

	@Override
	public long getParamRootOrgId() {
		return Long.getLong("param.rootorgid", 1L);
	}
}
