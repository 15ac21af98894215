package com.rscja.team.qcom.datahandle;

/**
 * Accepts every frame and caches it after pruning stale entries.
 */
public class DefaultDataHandle extends DataHandleBase {
	@Override
	public boolean accept(CmdInfo cmdInfo) {
		return true;
	}

	@Override
	public void dispatch(CmdInfo cmdInfo) {
		removeStale();
		cacheCmd(cmdInfo);
	}
}
