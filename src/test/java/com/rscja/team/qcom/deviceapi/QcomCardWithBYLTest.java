package com.rscja.team.qcom.deviceapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.rscja.TestDevice;
import com.rscja.deviceapi.PSAM;
import com.rscja.deviceapi.RFIDWithISO14443A;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QcomCardWithBYLTest {

    @Test
    public void balanceDebitAndConfirm() throws Exception {
        TestDevice.fresh(TestDevice.QCOM, QcomCardWithBYL.class, "instance", RFIDWithISO14443A.class, "single",
                PSAM.class, "single");
        QcomCardWithBYL card = QcomCardWithBYL.getInstance();

        assertArrayEquals(new String[]{"50.00", "20240101", "20341231"}, card.getBalance());
        String[] deal = card.Consume(12.34f);
        assertEquals(18, deal.length);
        assertEquals("50.0", deal[6]);
        assertEquals("12.34", deal[7]);
        assertEquals("37.66", card.getBalance()[0]);
        // a debit beyond the balance is refused with the text of its code
        assertEquals(1, card.Consume(100f).length);
        assertEquals("37.66", card.getBalance()[0]);
        assertEquals(deal[9], card.cardConsumeConfirm("20260117020304", "0001", "3100000000010203"));
    }
}
