/*
 * Checks how SNUtils picks the source of a serial number or IMEI for the device's platform and
 * configured model. Each test sets the platform through TestDevice, overwrites the static model
 * fields of both device configuration classes by reflection, writes a value where that model is
 * read from (a system property, a System or a Global setting), then compares what getSerialNum or
 * getImei returns. configuredModels records each field's value before its first overwrite, and
 * restoreModels puts it back after every test, so a model set in one test never leaks into the
 * next.
 */
package com.rscja.system;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;

import com.rscja.TestDevice;
import com.rscja.team.mtk.DeviceConfiguration_mtk;
import com.rscja.team.qcom.DeviceConfiguration_qcom;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SNUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Maps each reflected model field to the value it held before this test first overwrote it.
     */
    private final Map<Field, Object> saved = new HashMap<>();

    /** The models the device configurations worked out from the device's properties at start. */
    private void configuredModels(String qcom, String mtk) throws Exception {
        Object[][] models = {{DeviceConfiguration_qcom.class, qcom}, {DeviceConfiguration_mtk.class, mtk}};
        for (Object[] m : models) {
            Field f = ((Class<?>) m[0]).getDeclaredField("model");
            f.setAccessible(true);
            // putIfAbsent keeps the value from before the test when a field is set several times,
            // as the qcom test does three times; plain put would store a test model and
            // restoreModels would leave it behind.
            saved.putIfAbsent(f, f.get(null));
            // The field is static, so the receiver passed to get and set is null.
            f.set(null, m[1]);
        }
    }

    @After
    public void restoreModels() throws Exception {
        for (Map.Entry<Field, Object> e : saved.entrySet()) {
            e.getKey().set(null, e.getValue());
        }
    }

    @Test
    public void qcomSerialNumberComesFromTheModelsSource() throws Exception {
        TestDevice.model(TestDevice.QCOM);
        configuredModels("C66P_SM6115_110", "");
        ShadowSystemProperties.override("persist.quectel.sn", "QC66P0001");
        assertEquals("QC66P0001", new SNUtils().getSerialNum(app));

        configuredModels("C60_SMD450_100", "");
        Settings.System.putString(app.getContentResolver(), "cw_sn_num", "QC600002");
        assertEquals("QC600002", new SNUtils().getSerialNum(app));

        configuredModels("C60_6765_110", "");
        // The property holds "QC606765 10" but "QC606765" is expected, so for this model only the
        // text before the space is returned.
        ShadowSystemProperties.override("vendor.gsm.serial", "QC606765 10");
        assertEquals("QC606765", new SNUtils().getSerialNum(app));
    }

    @Test
    public void mtkSerialNumberComesFromGlobalSettings() throws Exception {
        TestDevice.model(TestDevice.MTK);
        configuredModels("C72", DeviceConfiguration_mtk.C72_6765);
        Settings.Global.putString(app.getContentResolver(), "Serial", "MTK72");
        assertEquals("MTK72", new SNUtils().getSerialNum(app));
    }

    @Test
    public void missingSerialFallsBackToTheBuildSerial() throws Exception {
        TestDevice.model(TestDevice.MTK);
        configuredModels("C72", DeviceConfiguration_mtk.C72_6765);
        // No Serial setting is written here, so the result must equal Build.SERIAL.
        assertEquals(Build.SERIAL, new SNUtils().getSerialNum(app));
    }

    @Test
    public void mtkImeiNeedsNoArrayForTheSecondOne() throws Exception {
        TestDevice.model(TestDevice.MTK);
        configuredModels("C72", DeviceConfiguration_mtk.C72_6765);
        Settings.Global.putString(app.getContentResolver(), "Imei1", "860000000000001");
        Settings.Global.putString(app.getContentResolver(), "Imei2", "860000000000002");
        // Both IMEIs are stored and the first argument is null; the first IMEI must still come
        // back without an exception.
        assertEquals("860000000000001", new SNUtils().getImei(null, app));
    }
}
