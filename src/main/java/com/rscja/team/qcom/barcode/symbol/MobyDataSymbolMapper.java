package com.rscja.team.qcom.barcode.symbol;

import com.rscja.custom.QcomLogUtil;

/**
 * MobyData
 */
public class MobyDataSymbolMapper implements IBarcodeSymbol_qcom {
    public static MobyDataSymbolMapper instance;

    /**
     * Creates the one shared instance on the first call. The method is synchronized, so concurrent
     * first calls still receive the same object.
     */
    public static synchronized MobyDataSymbolMapper getInstance() {
        if (instance == null) {
            synchronized (MobyDataSymbolMapper.class) {
                if (instance == null) {
                    instance = new MobyDataSymbolMapper();
                }
            }
        }
        return instance;
    }

    public String symbolName = "MobyDataBarcodeSymbol";

    /**
     * The table covers only even ids from 9900 to 9980. Any other id, including odd ones such as
     * 9901, returns -1 and is logged. 9912 and 9966 both give 45. 9948 gives 0, which is a real
     * result and distinct from the -1 failure.
     */
    @Override
    public int getNewSymbolId(int symbolId) {
        int mresult = -1;
        switch (symbolId) {
            case 9900:
                mresult = 43;
                break;
            case 9902:
                mresult = 11;
                break;
            case 9904:
                mresult = 3;
                break;
            case 9906:
                mresult = 4;
                break;
            case 9908:
                mresult = 5;
                break;
            case 9910:
                mresult = 1;
                break;
            case 9912:
                mresult = 45;
                break;
            case 9914:
                mresult = 6;
                break;
            case 9930:
                mresult = 25;
                break;
            case 9942:
                mresult = 10;
                break;
            case 9944:
                mresult = 9;
                break;
            case 9948:
                mresult = 0;
                break;
            case 9960:
                mresult = 23;
                break;
            case 9964:
                mresult = 27;
                break;
            case 9966:
                mresult = 45;
                break;
            case 9970:
                mresult = 2;
                break;
            case 9972:
                mresult = 36;
                break;
            case 9980:
                mresult = 50;
                break;
        }
        if (mresult == -1) {
            QcomLogUtil.log("获取转换id失败,原始symbolId=", symbolId, symbolName);
        }
        return mresult;
    }
}
