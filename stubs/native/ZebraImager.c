/*
 * Stand-in of the scan engines' native libraries that the decoders load with System.loadLibrary;
 * the build makes each of them from this file: the Zebra imager's (libIAL, libSDL and
 * libbarcodereaderCam2), Honeywell's (libHSMDecoderBAPI, libHsmKil, libHHPScanInterface and
 * libHSMDecoderAPI), iData's (libiSEdeocedApi) and MobyData's (libhwtoevl). Their natives are
 * reached only through the engines' SDKs, whose stand-ins are plain Java (com.zebra.adc.decoder,
 * com.hsm.barcode, com.idata.scanner.decoder, com.datalogic.iptech.evl and com.mobydata), so the
 * libraries hold nothing.
 */
