package kd.bos.service.operation.plugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

public class UpdateEntrySummaryPlugin extends AbstractOperationServicePlugIn {
}
