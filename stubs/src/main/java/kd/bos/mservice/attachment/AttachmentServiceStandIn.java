/*
 * Stand-in implementation of the host's attachment service: it keeps every recover request so the
 * example and tests can read what was recovered.
 */
package kd.bos.mservice.attachment;

import java.util.ArrayList;
import java.util.List;

public class AttachmentServiceStandIn implements IAttachmentService {
	private final List<AttachmentRecoverParam> recovered = new ArrayList<>();

	@Override
	public void recoverAttachments(AttachmentRecoverParam param) {
		recovered.add(param);
	}

	public List<AttachmentRecoverParam> getRecovered() {
		return recovered;
	}
}
