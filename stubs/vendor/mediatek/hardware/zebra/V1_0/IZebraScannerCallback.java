/*
 * Stand-in of the callback interface of the MediaTek HAL service of the Zebra imager.
 */
package vendor.mediatek.hardware.zebra.V1_0;

import android.os.RemoteException;

public interface IZebraScannerCallback {

    void onNotify(TMsg event) throws RemoteException;

    abstract class Stub implements IZebraScannerCallback {
    }
}
