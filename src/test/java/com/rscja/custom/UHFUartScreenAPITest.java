/*
 * Tests UHFUartScreenAPI on the QCOM and MTK models. writeScreenBlockData writes hex data to the
 * tag with a given EPC, with or without an extra filter. It returns false for a filter that does
 * not match, an EPC not in the field, a non-hex EPC and empty data. Each pass resets the API and
 * both team classes before getInstance and frees the API at the end.
 */
package com.rscja.custom;

import static com.rscja.TestDevice.EPC1;
import static com.rscja.TestDevice.EPC2;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rscja.TestDevice;
import com.rscja.team.mtk.custom.UHFUartFoxconn_mtk;
import com.rscja.team.qcom.custom.QcomUhfScreenApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UHFUartScreenAPITest {

    @Test
    public void writesScreenBlocksToTheTagOfTheEpc() {
        for (String model : new String[]{TestDevice.QCOM, TestDevice.MTK}) {
            TestDevice.fresh(model, UHFUartScreenAPI.class, "instance", QcomUhfScreenApi.class, "instance",
                    UHFUartFoxconn_mtk.class, "single");
            UHFUartScreenAPI api = UHFUartScreenAPI.getInstance();
            assertTrue(api.init(RuntimeEnvironment.getApplication()));
            // The short form takes the target EPC, two numeric arguments and the hex data.
            assertTrue(model, api.writeScreenBlockData(EPC1, 2, 0, "A1B2C3D4"));
            // The long form adds a filter of bank 1, bit 32, length 96 on EPC1, which the
            // addressed tag matches.
            assertTrue(api.writeScreenBlockData(EPC1, 1, 32, 96, EPC1, 2, 1, "A1B2C3D4"));
            // a filter the tag does not match, a tag not in the field, and arguments that are no hex
            assertFalse(api.writeScreenBlockData(EPC1, 1, 32, 96, EPC2, 2, 1, "A1B2C3D4"));
            assertFalse(api.writeScreenBlockData("E28011700000020A1B2C0009", 2, 0, "A1B2C3D4"));
            // The literal text EPC1, not the constant, is no hex and is refused.
            assertFalse(api.writeScreenBlockData("EPC1", 2, 0, "A1B2C3D4"));
            // Empty data is refused as well.
            assertFalse(api.writeScreenBlockData(EPC1, 2, 0, ""));
            api.free();
        }
    }
}
