/*
 * Stand-in for the platform's KDOpAsynExecutorException: tells the operation that an asynchronous
 * executor took the run over; the sponsor and context go on the result.
 */
package kd.bos.entity.operate;

import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class KDOpAsynExecutorException extends KDException {
	private static final long serialVersionUID = 1L;

	private String sponsor;
	private InteractionContext interactionContext;

	public KDOpAsynExecutorException(String sponsor, InteractionContext interactionContext) {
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
