/*
 * The entry the host calls to run a named operation of an entity over records given as data or
 * by ids. The operation's type in the metadata picks the service class; a type without a class of
 * its own runs as Donothing, so that its plugins do the work. The service gets the option (a new
 * one when none is given), is initialized and executed, and its result is returned.
 */
package kd.bos.service.operation;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;

public class OperationServiceImpl {

	private static final String BOS_MSERVICE_OPERATION = "bos-mservice-operation";

	private static final Map<String, Class<? extends EntityOperateService>> OPERATE_TYPES = new HashMap<>();

	static {
		OPERATE_TYPES.put("save", Save.class);
		OPERATE_TYPES.put("submit", Submit.class);
		OPERATE_TYPES.put("audit", Audit.class);
		OPERATE_TYPES.put("unsubmit", UnSubmit.class);
		OPERATE_TYPES.put("delete", Delete.class);
		OPERATE_TYPES.put("deleteentry", DeleteEntry.class);
		OPERATE_TYPES.put("donothing", Donothing.class);
		OPERATE_TYPES.put("trash", Trash.class);
	}

	public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
		String entityNumber = dataEntities[0].getDataEntityType().getName();
		return invoke(entityNumber, operationKey, dataEntities, null, option);
	}

	public OperationResult localInvokeOperation(String operationKey, String entityNumber, Object[] ids, OperateOption option) {
		return invoke(entityNumber, operationKey, null, ids, option);
	}

	private OperationResult invoke(String entityNumber, String operationKey, DynamicObject[] dataEntities, Object[] ids, OperateOption option) {
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
		Map<String, Object> operateMeta = EntityMetadataCache.getDataEntityOperate(entityNumber, operationKey);
		if (operateMeta == null) {
			throw new KDBizException(String.format(ResManager.loadKDString("实体%1$s没有操作%2$s。", "OperationServiceImpl_0", BOS_MSERVICE_OPERATION, new Object[0]), entityNumber, operationKey));
		}
		Class<? extends EntityOperateService> serviceClass = OPERATE_TYPES.getOrDefault((String) operateMeta.get("type"), Donothing.class);
		try {
			EntityOperateService service = serviceClass.newInstance();
			service.setOption(option == null ? OperateOption.create() : option);
			service.initialize(entityType, operationKey, dataEntities);
			return dataEntities == null ? service.excute(ids) : service.excute(dataEntities);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new KDBizException(e.getMessage());
		}
	}
}
