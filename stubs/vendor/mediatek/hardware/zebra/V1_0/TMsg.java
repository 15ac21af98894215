/*
 * Stand-in of the message the MediaTek HAL service of the Zebra imager sends to its callback.
 */
package vendor.mediatek.hardware.zebra.V1_0;

import java.util.ArrayList;

public class TMsg {
    public int uMsgType;
    public int uEventType;
    public int uMsgLenth;
    public ArrayList<Byte> ucBarCodeData = new ArrayList<>();
}
