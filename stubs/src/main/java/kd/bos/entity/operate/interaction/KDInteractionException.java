/*
 * Stand-in for the platform's KDInteractionException: raised by a plugin or validator that needs
 * the user's answer; the operation puts its sponsor and context on the result.
 */
package kd.bos.entity.operate.interaction;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class KDInteractionException extends KDException {
	private static final long serialVersionUID = 1L;

	private String sponsor;
	private InteractionContext interactionContext;

	public KDInteractionException(String sponsor, InteractionContext interactionContext) {
		super(BosErrorCode.operationFailed, sponsor);
		this.sponsor = sponsor;
		this.interactionContext = interactionContext;
	}

	public String getSponsor() {
		return sponsor;
	}

	public InteractionContext getInteractionContext() {
		return interactionContext;
	}
}
