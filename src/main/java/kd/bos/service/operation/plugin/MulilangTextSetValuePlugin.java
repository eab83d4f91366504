package kd.bos.service.operation.plugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

public class MulilangTextSetValuePlugin extends AbstractOperationServicePlugIn {
}
