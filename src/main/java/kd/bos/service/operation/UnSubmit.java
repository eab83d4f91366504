/*
 * Withdraws submitted bills through StatusConvertOperateService, adding workflow handling driven
 * by option variables. Unless the variable WF is set, entities whose keys are listed in inProcess
 * are first handed to the workflow service's billUnsubmit, with optional abandonPks, before the
 * parent transaction. After the parent executes, job ids listed in joIdsInBizDB are deleted from
 * t_wf_jobrecord in batches. Release then removes the same ids from a distributed workflow cache
 * set and always drops that variable.
 */
package kd.bos.service.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ServiceFactory;
import kd.bos.workflow.api.IWorkflowService;

public class UnSubmit extends StatusConvertOperateService {
  private static Log log = LogFactory.getLog(UnSubmit.class);
  /**
   * These are option variable names that callers fill with comma-separated keys or ids.
   */
  public static final String JOIDSINBIZDB = "joIdsInBizDB";
  public static final String INPROCESSPKS = "inProcess";
  public static final String ABANDONPKS = "abandonPks";

  /**
   * This is the suffix of the distributed cache key built in release.
   */
  private static final String CACHEKEY_WITHDRAWDELETEBIZJOBIDS = "withdrawDeleteBizJobIds";

  @Override
  public void initialize(MainEntityType entityType, String operationKey, DynamicObject[] dataEntites) {
    super.initialize(entityType, operationKey, dataEntites);
  }

  @Override
  protected void preparePropertys(Object[] ids, List<String> fieldKeys) {
    super.preparePropertys(ids, fieldKeys);
  }

  @Override
  protected void addDefaultValidator(List<AbstractValidator> validators) {
    super.addDefaultValidator(validators);

  }

  @Override
  protected void afterUpdateBillStatus(DynamicObject[] objs) {
    super.afterUpdateBillStatus(objs);

  }

  @Override
  protected void callOperationTransaction(DynamicObject[] objs) throws Exception {
    //工作流撤回要单独处理,因为要调用工作流的billUnsubmit接口处理流程中对单据的操作
    Map<String, String> variablesMap = this.getOption().getVariables();
    String isFromWf = variablesMap.get("WF");
    // A non-empty WF marks a call from workflow. Both branches end in the parent transaction; only
    // the other path notifies workflow first.
    if (isFromWf == null || isFromWf.isEmpty()) {
      Map<String, String> variable = this.getOption().getVariables();
      String inProcessPks = variable.get(INPROCESSPKS);
      log.info("inprocessPks:" + inProcessPks);
      if (inProcessPks != null && !"".equals(inProcessPks.trim())) {
        // The variable is removed once read, so this list is consumed by this call only.
        getOption().removeVariable(INPROCESSPKS);
        String[] inProcessPksArr = inProcessPks.split(",");
        List<String> inProPks = Arrays.asList(inProcessPksArr);
        List<DynamicObject> wfUnsubmitObjs = new ArrayList<>(16);
        for (DynamicObject obj : objs) {
          // Keys are compared as strings. For example, with inProcess "101,102" and entities 101
          // and 103, only 101 goes to billUnsubmit.
          String pk = String.valueOf(obj.getPkValue());
          if (inProPks.contains(pk)) {
            wfUnsubmitObjs.add(obj);
          }
        }
        String operateName = String.valueOf(this.operateMetaMap.get("key"));
        Map<String, Object> params = new HashMap<>(16);
        String abandonPks = variable.get(ABANDONPKS);
        if (abandonPks != null && !"".equals(abandonPks.trim())) {
          //在工作流处理时，如果没有abandonPks，则不做参数了
          params.put(ABANDONPKS, abandonPks);
        }
        IWorkflowService workflowService = ServiceFactory.getService(IWorkflowService.class);
        // The array may be empty when no entity key matches the list.
        workflowService.billUnsubmit(wfUnsubmitObjs.toArray(new DynamicObject[]{}), operateName, params);
      }

      super.callOperationTransaction(objs);
    } else {
      super.callOperationTransaction(objs);
    }
  }

  @Override
  protected void executeOperate(DynamicObject[] objs) {
    super.executeOperate(objs);
    // Job cleanup runs after the parent's execution, on the same entities.
    wfDeleteUnuseJobs(objs);

  }

  /**
   * 工作流撤销时，有些任务在业务改成非暂存状态前就被工作流删除了， 这里删除业务的任务
   */
  private void wfDeleteUnuseJobs(DynamicObject[] objs) {
    Map<String, String> variable = getOption().getVariables();
    String joIdsInBizDB = variable.get(UnSubmit.JOIDSINBIZDB);
    if (joIdsInBizDB != null && !"".equals(joIdsInBizDB.trim())) {
      String[] jobIds = joIdsInBizDB.split(",");
      // The route comes from the first entity's type. Nothing is deleted if the table does not
      // exist on that route.
      DBRoute dbRoute = DBRoute.of(objs[0].getDataEntityType().getDBRouteKey());
      boolean existTable = DB.exitsTable(dbRoute, "t_wf_jobrecord");
      if (!existTable) {
        return;
      }
      StringBuilder deleteJobs = new StringBuilder("(");
      int i = 0;
      for (String jobId : jobIds) {
        if (jobId == null || "".equals(jobId.trim())) {
          continue;
        }
        // 只拼接数字形式的任务id，避免SQL注入
        String trimmedJobId = jobId.trim();
        if (!trimmedJobId.matches("-?\\d+")) {
          continue;
        }
        deleteJobs.append(trimmedJobId).append(',');
        i++;
        // Every 1000 accepted ids, a delete runs and the buffer restarts; substring drops the
        // trailing comma. For example, 2500 ids give deletes of 1000 and 1000 here, then 500 after
        // the loop.
        if (i % 1000 == 0) {
          //防止in()当做太长
          String deleteSql = "delete from t_wf_jobrecord where fid in " + deleteJobs.substring(0, deleteJobs.length() - 1) + ")";
          DB.execute(dbRoute, deleteSql);
          deleteJobs = new StringBuilder("(");
        }
      }
      // A length above 1 means at least one id follows the opening parenthesis.
      if (deleteJobs.length() > 1) {
        String deleteSql = "delete from t_wf_jobrecord where fid in " + deleteJobs.substring(0, deleteJobs.length() - 1) + ")";
        DB.execute(dbRoute, deleteSql);
      }
    }
  }

  @Override
  protected DynamicObject[] callOperation(DynamicObject[] objs) {
    return super.callOperation(objs);
  }

  @Override
  protected void release() {
    super.release();
    Map<String, String> variable = getOption().getVariables();
    String joIdsInBizDB = variable.get(UnSubmit.JOIDSINBIZDB);
    try {
      if (joIdsInBizDB != null && !"".equals(joIdsInBizDB.trim())) {
        String[] jobIds = joIdsInBizDB.split(",");
        DistributeSessionlessCache disCache = CacheFactory.getCommonCacheFactory()
            .getDistributeSessionlessCache("workflow", new DistributeCacheHAPolicy(true, true));
        StringBuilder sb = new StringBuilder();
        // The key joins cluster name, account id, "wf", the suffix constant and the bill entity
        // name with dots, so each tenant and entity has its own set.
        String key = sb.append(Instance.getClusterName()).append('.').append(RequestContext.get().getAccountId()).append(".wf.")
            .append(CACHEKEY_WITHDRAWDELETEBIZJOBIDS).append('.').append(this.billEntityType.getName()).toString();
        disCache.removeSetValues(key, jobIds);
      }
    } catch (Exception e) {
      // Cache failures are only logged and do not fail the operation.
      log.info("清除工作流撤回缓存失败：" + e.getMessage());
    } finally {
      // The variable is dropped whether or not the cache update worked. This runs after
      // wfDeleteUnuseJobs, which reads the same variable earlier.
      getOption().removeVariable(UnSubmit.JOIDSINBIZDB);
      log.info("清除jobs：" + joIdsInBizDB);
    }
  }

  @Override
  protected void rollback(DynamicObject[] objs, Exception ex) {
    super.rollback(objs, ex);
  }

}
