/*
 * Stand-in for the platform's commit listener of TX.addCommitListener: called once the
 * transaction it was added to has committed.
 */
package kd.bos.db.tx;

public interface CommitListener {

	void onCommitted();
}
