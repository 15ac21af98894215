/*
 * Stand-in of the Zebra imager's native libraries that the Zebra decoders load with
 * System.loadLibrary (libIAL, libSDL and libbarcodereaderCam2; the build makes all three from
 * this file). Their natives are reached only through the imager SDK, whose stand-in is
 * com.zebra.adc.decoder.BarCodeReader, so the libraries hold nothing.
 */
