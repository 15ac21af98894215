/*
 * Every parsed frame is accepted and stored in the shared command list, after the list is pruned.
 */
package com.rscja.team.qcom.uhfhandler;

public class PassThroughUhfHandle extends UhfDataHandleBase {
	@Override
	public boolean accept(CmdInfo info) {
		return true;
	}

	@Override
	public void dispatch(CmdInfo info) {
		purgeStale();
		addCmd(info);
	}
}
