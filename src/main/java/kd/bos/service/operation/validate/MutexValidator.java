/*
 * Data locks of a run: batchRequire locks the ids for the current user before the rows are loaded
 * and reports those that another user holds, batchRelease frees at the end what the run took, and
 * the validator refuses rows handed over as data that another user holds locked.
 */
package kd.bos.service.operation.validate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.OperationContext;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.mutex.DataMutex;

/**
 * 数据互斥（网控）：操作开始前为数据加锁，被其他用户锁定的数据不允许操作，操作结束后释放本次加的锁
 */
public class MutexValidator extends AbstractValidator {
	/**
	 * Ids whose lock each run took, by the run's operation context, so batchRelease frees those
	 * and no lock the user held before the run.
	 */
	private static final Map<OperationContext, List<String>> takenLocks = new IdentityHashMap<>();

	private OperationContext operationCtx;

	public void setOperationCtx(OperationContext operationCtx) {
		this.operationCtx = operationCtx;
	}

	/**
	 * Locks the ids for the current user; each id that another user holds comes back, under
	 * String.valueOf(id), as a failed result naming that user. Ids not in the map passed.
	 */
	public static Map<String, DataMutexResult> batchRequire(String entityKey, String opKey, Object[] ids,
			OperationContext operationContext, OperateOption option) {
		List<String> idList = new ArrayList<>(ids.length);
		for (Object id : ids) {
			if (id != null) {
				idList.add(String.valueOf(id));
			}
		}
		List<String> taken = new ArrayList<>();
		Map<String, String> holders = DataMutex.create().batchRequire(entityKey, idList, taken);
		synchronized (takenLocks) {
			takenLocks.computeIfAbsent(operationContext, k -> new ArrayList<>()).addAll(taken);
		}
		Map<String, DataMutexResult> results = new HashMap<>(holders.size());
		for (Map.Entry<String, String> holder : holders.entrySet()) {
			results.put(holder.getKey(), new DataMutexResult(false, buildMessage(holder.getValue())));
		}
		return results;
	}

	/**
	 * Frees the locks that batchRequire took for this run.
	 */
	public static void batchRelease(String entityKey, String opKey, OperationContext operationContext) {
		List<String> taken;
		synchronized (takenLocks) {
			taken = takenLocks.remove(operationContext);
		}
		if (taken != null) {
			DataMutex.create().batchRelease(entityKey, taken);
		}
	}

	private static String buildMessage(String userName) {
		return String.format(ResManager.loadKDString("数据已被用户“%s”锁定，请稍后再试。", "MutexValidator_0",
				"bos-mservice-operation", new Object[0]), userName);
	}

	/**
	 * Rows handed over as data that another user holds locked are refused.
	 */
	@Override
	public void validate() {
		DataMutex dataMutex = DataMutex.create();
		for (ExtendedDataEntity dataEntity : getDataEntities()) {
			Object pkId = dataEntity.getBillPkId();
			if (pkId == null) {
				continue;
			}
			String holder = dataMutex.getLocker(operationCtx.getEntityTypeId(), String.valueOf(pkId));
			if (holder != null) {
				addFatalErrorMessage(dataEntity, buildMessage(holder));
			}
		}
	}
}
