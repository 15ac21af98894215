package com.rscja.deviceapi;

import static org.junit.Assert.assertTrue;

import com.rscja.MainLooper;
import com.rscja.TestDevice;
import com.rscja.deviceapi.exception.PrinterBarcodeInvalidException;
import com.rscja.team.mtk.deviceapi.DeviceAPI;
import com.rscja.team.mtk.deviceapi.MtkPrinter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest {

    private Printer printer;

    @Before
    public void setUp() throws Exception {
        TestDevice.fresh(TestDevice.MTK, MtkPrinter.class, "instance", Printer.class, "single");
        printer = Printer.getInstance();
    }

    private String printed() {
        return new String(DeviceAPI.getInstance().printedData(), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void printTextBarcodeAndSetting() throws Exception {
        assertTrue(printer.init(0));
        assertTrue(printer.isPowerOn());
        printer.print("hello\n");
        printer.print("123456789012", Printer.BarcodeType.JAN13_EAN13);
        printer.setFeedRow(2);
        assertTrue(printer.free());

        String out = printed();
        assertTrue(out.contains("hello\n"));
        assertTrue(out.contains("\u001D\u006B\u0043\u000C123456789012"));
        assertTrue(out.endsWith("\u001B\u0064\u0002"));
    }

    @Test
    public void invalidBarcodesAreRejectedUnprinted() throws Exception {
        assertTrue(printer.init(0));
        try {
            printer.print("12AB5678901", Printer.BarcodeType.UPC_A);
            throw new AssertionError("letters in a UPC-A barcode");
        } catch (PrinterBarcodeInvalidException expected) {
        }
        try {
            printer.print("1234", Printer.BarcodeType.JAN8_EAN8);
            throw new AssertionError("a short EAN-8 barcode");
        } catch (PrinterBarcodeInvalidException expected) {
        }
        printer.print("AB", Printer.BarcodeType.CODE39);
        printer.free();
        assertTrue(!printed().contains("12AB") && printed().contains("\u001D\u006B\u0045\u0002AB"));
    }

    @Test
    public void statusCallbackFollowsThePaper() {
        List<Printer.PrinterStatus> told = new ArrayList<>();
        printer.setPrinterStatusCallBack(told::add);
        assertTrue(printer.init(0));
        MainLooper.runUntil(() -> told.contains(Printer.PrinterStatus.NORMAL));
        DeviceAPI.getInstance().printerPaper(false);
        MainLooper.runUntil(() -> told.contains(Printer.PrinterStatus.LACKOFPAPER));
        assertTrue(printer.free());
    }
}
