/*
 * Stand-in for the platform's OperationServicePlugInProxy: creates the plugins the operation's
 * metadata lists ("plugins": [{"className": ..., "enabled": ...}], enabled ones in list order),
 * takes plugins registered by the operation itself after them, and fires each event to every
 * plugin in that order. In BeforeExecuteOperationTransaction the first plugin that cancels is named
 * on the args, and no plugin after it gets the event.
 */
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.TypesContainer;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.OperateLog;
import kd.bos.entity.operate.OperateProgress;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeforeSaveAuditLogArg;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.InitOperationArgs;
import kd.bos.entity.plugin.args.ReturnOperationArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;
import kd.bos.entity.plugin.args.ValidatePrefixArgs;

public class OperationServicePlugInProxy {

	private List<IOperationServicePlugIn> plugIns = new ArrayList<>();
	protected MainEntityType subEntityType;
	protected OperateProgress progress;
	protected OperateLog operateLog;
	protected boolean splitPage;

	protected OperationServicePlugInProxy() {
	}

	public OperationServicePlugInProxy(List<Map<String, Object>> plugins) {
		for (Map<String, Object> plugin : plugins) {
			if (!Boolean.FALSE.equals(plugin.get("enabled"))) {
				registerPlugIn((IOperationServicePlugIn) TypesContainer.createInstance((String) plugin.get("className")));
			}
		}
	}

	public void registerPlugIn(IOperationServicePlugIn plugIn) {
		plugIns.add(plugIn);
	}

	public List<IOperationServicePlugIn> getPlugIns() {
		return plugIns;
	}

	public void setContext(MainEntityType billEntityType, Map<String, Object> operateMeta, OperateOption option) {
		for (IOperationServicePlugIn plugIn : plugIns) {
			plugIn.setContext(billEntityType, operateMeta, option);
		}
	}

	public void setSubEntityType(MainEntityType subEntityType) {
		this.subEntityType = subEntityType;
	}

	public void setProgress(OperateProgress progress) {
		this.progress = progress;
	}

	public void setOperateLog(OperateLog operateLog) {
		this.operateLog = operateLog;
	}

	public void setSplitPage(boolean splitPage) {
		this.splitPage = splitPage;
	}

	public void printPluginList() {
		for (IOperationServicePlugIn plugIn : plugIns) {
			operateLog.info("plugin: " + plugIn.getClass().getName());
		}
	}

	public void fireInitialize(InitOperationArgs e) {
		for (IOperationServicePlugIn plugIn : plugIns) {
			plugIn.initialize(e);
		}
	}

	public void firePreparePropertys(PreparePropertysEventArgs e) {
		for (IOperationServicePlugIn plugIn : plugIns) {
			plugIn.onPreparePropertys(e);
		}
	}

	public void fireInitializeOperationResult(OperationResult result) {
		for (IOperationServicePlugIn plugIn : plugIns) {
			plugIn.initializeOperationResult(result);
		}
	}

	public void fireOnAddValidators(AddValidatorsEventArgs e) {
		for (IOperationServicePlugIn plugIn : plugIns) {
			plugIn.onAddValidators(e);
		}
	}

	public void fireValidatePrefix(ValidatePrefixArgs e) {
		for (IOperationServicePlugIn plugIn : plugIns) {
			plugIn.validatePrefix(e);
		}
	}

	public void fireBeforeExecuteOperationTransaction(BeforeOperationArgs e) {
		for (IOperationServicePlugIn plugIn : plugIns) {
			if (e.cancel) {
				return;
			}
			plugIn.beforeExecuteOperationTransaction(e);
			if (e.cancel) {
				e.setCancelPlugName(plugIn.getClass().getName());
			}
		}
	}

	public void fireBeginOperationTransaction(BeginOperationTransactionArgs e) {
		for (IOperationServicePlugIn plugIn : plugIns) {
			plugIn.beginOperationTransaction(e);
		}
	}

	public void fireEndOperationTransaction(EndOperationTransactionArgs e) {
		for (IOperationServicePlugIn plugIn : plugIns) {
			plugIn.endOperationTransaction(e);
		}
	}

	public void fireRollbackOperation(RollbackOperationArgs e) {
		for (IOperationServicePlugIn plugIn : plugIns) {
			plugIn.rollbackOperation(e);
		}
	}

	public void fireAfterExecuteOperationTransaction(AfterOperationArgs e) {
		for (IOperationServicePlugIn plugIn : plugIns) {
			plugIn.afterExecuteOperationTransaction(e);
		}
	}

	public void fireBeforeSaveAuditLog(BeforeSaveAuditLogArg e) {
		for (IOperationServicePlugIn plugIn : plugIns) {
			plugIn.beforeSaveAuditLog(e);
		}
	}

	public void fireReturnOperation(ReturnOperationArgs e) {
		for (IOperationServicePlugIn plugIn : plugIns) {
			plugIn.returnOperation(e);
		}
	}
}
