/*
 * Accepts every command and stores each one in cmdList after running the inherited purgeStale,
 * with no tag queue or callbacks.
 */
package com.rscja.team.qcom.datahandle;

import com.rscja.team.qcom.uhfhandler.UhfDataHandleBase;

public class UhfGenericDataHandle extends UhfDataHandleBase {
    public UhfGenericDataHandle() {
    }

    public void dispatch(UhfDataHandleBase.CmdInfo cmdInfo) {
        this.purgeStale();
        this.cmdList.add(cmdInfo);
    }

    public boolean accept(UhfDataHandleBase.CmdInfo cmd) {
        return true;
    }
}
