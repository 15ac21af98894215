package com.rscja.team.qcom.rfid.hf;

/**
 * What the HF readers of the R1 module have in common; each talks over its own USB channel.
 */
public abstract class HfReaderBase {
}
