package com.rscja.deviceapi.interfaces;

/**
 * A transit card paid through the card reader and the PSAM: balance, debit and its confirmation,
 * the PSAM id, the text of a result code.
 */
public interface ICardWithBYL {
    boolean init();

    boolean free();

    String[] getBalance();

    String[] Consume(float amount);

    String getPsamCardID();

    void cleanFaultCard();

    String getMessage(int code);

    String cardConsumeConfirm(String time, String dealNumber, String cardNumber);
}
