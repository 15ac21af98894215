package com.rscja.team.qcom.datahandle;

public class UhfGenericDataHandle extends UhfDataHandleBase {
    public UhfGenericDataHandle() {
    }

    /**
     * Prunes stale entries before appending, so the list stays at or under about 100 entries aged
     * up to five seconds.
     */
    public void addCmd(UhfDataHandleBase.CmdInfo cmdInfo) {
        this.trimCmds();
        this.cmdList.add(cmdInfo);
    }

    /**
     * Every parsed frame is kept and gets its frame bytes rebuilt.
     */
    public boolean acceptCmd(UhfDataHandleBase.CmdInfo cmd) {
        return true;
    }
}
