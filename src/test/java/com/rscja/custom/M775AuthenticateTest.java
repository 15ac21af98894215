package com.rscja.custom;

import static com.rscja.TestDevice.EPC2;
import static com.rscja.TestDevice.EPC3;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rscja.MainLooper;
import com.rscja.TestDevice;
import com.rscja.custom.M775Authenticate.AuthenticationResult;
import com.rscja.team.mtk.custom.M775Authenticate_mtk;
import com.rscja.team.qcom.custom.QcomM775Authenticate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class M775AuthenticateTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private M775Authenticate open(String model) {
        TestDevice.fresh(model, M775Authenticate.class, "instance", QcomM775Authenticate.class, "instance",
                M775Authenticate_mtk.class, "single");
        M775Authenticate api = M775Authenticate.getInstance();
        assertTrue(api.init(context));
        return api;
    }

    @Test
    public void authenticatesTheTag() {
        for (String model : new String[]{TestDevice.QCOM, TestDevice.MTK}) {
            M775Authenticate api = open(model);
            AuthenticationResult result = api.UHFAuthenticate();
            // The model string is the assertion message, so a failure names the team; an empty one
            // means QCOM.
            assertEquals(model, "3A1B2C000102", result.getShortenedTidHex());
            // Only the response's length of 16 hex characters is checked.
            assertEquals(16, result.getResponseHex().length());
            assertEquals("0000000000000000", result.getMessageHex());
            // A filter with arguments 1, 32, 96 on EPC2 picks the same tag as the unfiltered call,
            // so the same shortened TID comes back.
            assertEquals("3A1B2C000102", api.UHFAuthenticate(1, 32, 96, EPC2).getShortenedTidHex());
            // a chip without authentication, and a filter shorter than its bit length
            assertNull(api.UHFAuthenticate(1, 32, 96, EPC3));
            // "E280" is 4 hex digits, 16 bits, against the 96 asked for.
            assertNull(api.UHFAuthenticate(1, 32, 96, "E280"));
            api.free();
        }
    }

    @Test
    public void inventoryInMessageModeCarriesTheAuthentication() throws Exception {
        M775Authenticate api = open(TestDevice.QCOM);
        List<AuthenticationResult> results = new CopyOnWriteArrayList<>();
        // The cast picks the M775Authenticate callback overload.
        api.setInventoryCallback((M775Authenticate.IUHFInventoryCallback) results::add);
        assertTrue(api.setInventoryMessageMode());
        assertTrue(api.startInventoryTag());
        // Tags without authentication arrive with a null responseHex, so the wait skips them.
        MainLooper.runUntil(() -> results.stream().anyMatch(r -> r.responseHex != null));
        api.stopInventory();
        AuthenticationResult tag = results.stream().filter(r -> r.responseHex != null).findFirst().get();
        assertEquals(EPC2, tag.getUhftagInfo().getEPC());
        // The lengths 16 response + 16 message + 12 shortened TID make 44; only the sum is
        // checked.
        assertEquals(16 + 16 + 12, tag.responseHex.length() + tag.messageHex.length() + tag.shortenedTidHex.length());
        assertEquals("", tag.getUhftagInfo().getUser());
        api.free();

        // On MTK setInventoryMessageMode returns false.
        assertFalse(open(TestDevice.MTK).setInventoryMessageMode());
    }
}
