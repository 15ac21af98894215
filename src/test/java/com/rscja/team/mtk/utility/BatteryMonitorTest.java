package com.rscja.team.mtk.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.rscja.deviceapi.entity.BatteryEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BatteryMonitorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BlockingQueue<BatteryEntity> low = new ArrayBlockingQueue<>(4);

    @After
    public void stop() {
        BatteryMonitor.getInstance().stop();
    }

    private void battery(int voltage, int level) {
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("voltage", voltage).putExtra("level", level));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lowAverageVoltageOverAMinuteIsReported() throws Exception {
        BatteryMonitor.getInstance().start2(app, low::add, null);
        battery(3440, 5);
        battery(3450, 5);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        battery(3455, 4);
        BatteryEntity entity = low.poll(2, TimeUnit.SECONDS);
        assertEquals(3448, entity.getVoltage());
    }

    @Test
    public void voltageAboveTheThresholdIsNotReported() throws Exception {
        BatteryMonitor.getInstance().start2(app, low::add, null);
        battery(3900, 80);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        battery(3890, 79);
        assertNull(low.poll(200, TimeUnit.MILLISECONDS));
    }
}
