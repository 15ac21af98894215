/*
 * Carries a set of Gen2 select and query settings, including Q bounds, session, target and link
 * frequency, as plain ints. Every field starts at -1, which means "not yet set". checkParameter()
 * reports whether a caller has filled every one of them. Setters and getters only store and return
 * the values, with no range checks, and toString() dumps all of them for logging.
 */
package com.rscja.deviceapi.entity;

public class Gen2Entity {
    /**
     * -1 is the unset marker that checkParameter() tests. A real value of -1 therefore cannot be
     * distinguished from a missing one.
     */
    private int selectTarget = -1;
    private int selectAction = -1;
    private int selectTruncate = -1;
    private int q = -1;
    private int startQ = -1;
    private int minQ = -1;
    private int maxQ = -1;
    private int queryDR = -1;
    private int queryM = -1;
    private int queryTRext = -1;
    private int querySel = -1;
    private int querySession = -1;
    private int queryTarget = -1;
    private int linkFrequency = -1;



    /**
     * Returns false as soon as any of the fourteen fields still equals -1, and true only when all
     * are set. For example, a fresh entity with thirteen fields set and linkFrequency untouched
     * returns false. Other negative values such as -2 pass, because only -1 is checked.
     */
    public boolean checkParameter(){
        if(  selectTarget == -1 ||
                selectAction == -1 ||
                selectTruncate == -1 ||
                q == -1 ||
                startQ == -1 ||
                minQ == -1 ||
                maxQ == -1 ||
                queryDR == -1 ||
                queryM == -1 ||
                queryTRext == -1 ||
                querySel == -1 ||
                querySession == -1 ||
                queryTarget == -1 ||
                linkFrequency == -1){
            return false;
        }else {
            return true;
        }
    }


    /**
     * Getters return the stored value as is, including -1 when the field was never set.
     */
    public int getSelectTarget() {
        return selectTarget;
    }

    public void setSelectTarget(int selectTarget) {
        this.selectTarget = selectTarget;
    }

    public int getSelectAction() {
        return selectAction;
    }

    public void setSelectAction(int selectAction) {
        this.selectAction = selectAction;
    }

    public int getSelectTruncate() {
        return selectTruncate;
    }

    public void setSelectTruncate(int selectTruncate) {
        this.selectTruncate = selectTruncate;
    }

    public int getQ() {
        return q;
    }

    public void setQ(int q) {
        this.q = q;
    }

    public int getStartQ() {
        return startQ;
    }

    public void setStartQ(int startQ) {
        this.startQ = startQ;
    }

    public int getMinQ() {
        return minQ;
    }

    public void setMinQ(int minQ) {
        this.minQ = minQ;
    }

    public int getMaxQ() {
        return maxQ;
    }

    public void setMaxQ(int maxQ) {
        this.maxQ = maxQ;
    }

    public int getQueryDR() {
        return queryDR;
    }

    public void setQueryDR(int queryDR) {
        this.queryDR = queryDR;
    }

    public int getQueryM() {
        return queryM;
    }

    public void setQueryM(int queryM) {
        this.queryM = queryM;
    }

    public int getQueryTRext() {
        return queryTRext;
    }

    public void setQueryTRext(int queryTRext) {
        this.queryTRext = queryTRext;
    }

    public int getQuerySel() {
        return querySel;
    }

    public void setQuerySel(int querySel) {
        this.querySel = querySel;
    }

    public int getQuerySession() {
        return querySession;
    }

    public void setQuerySession(int querySession) {
        this.querySession = querySession;
    }

    public int getQueryTarget() {
        return queryTarget;
    }

    public void setQueryTarget(int queryTarget) {
        this.queryTarget = queryTarget;
    }

    public int getLinkFrequency() {
        return linkFrequency;
    }

    public void setLinkFrequency(int linkFrequency) {
        this.linkFrequency = linkFrequency;
    }

    /**
     * Unset fields print as -1, which makes missing settings visible in logs.
     */
    @Override
    public String toString() {
        return "Gen2Entity{" +
                "selectTarget=" + selectTarget +
                ", selectAction=" + selectAction +
                ", selectTruncate=" + selectTruncate +
                ", q=" + q +
                ", startQ=" + startQ +
                ", minQ=" + minQ +
                ", maxQ=" + maxQ +
                ", queryDR=" + queryDR +
                ", queryM=" + queryM +
                ", queryTRext=" + queryTRext +
                ", querySel=" + querySel +
                ", querySession=" + querySession +
                ", queryTarget=" + queryTarget +
                ", linkFrequency=" + linkFrequency +
                '}';
    }
}
