package com.rscja.team.qcom.r1;

/**
 * The PSAM slots of the R1 reader: open, close and reset a slot, send an APDU to its card.
 */
public interface IPSAM {
}
