/*
 * Decodes the watch's feature mask once, at construction, and answers each feature question by
 * testing one bit of it. Each constant is a bit number, and each isXxx getter passes its constant
 * to has. A new feature therefore needs only a constant and a getter over the same mask.
 */
package ce.com.cenewbluesdk.entity.k6;

import ce.com.cenewbluesdk.uitl.ByteReader;

import java.io.Serializable;

/** The watch's features: a u32 bit mask, bit n set when feature n (the order below) is there. */
public class K6_DATA_TYPE_FUNCTION_CONTROL implements Serializable {
    /**
     * These values are bit positions, counted from the least significant bit, and not masks.
     */
    public static final int BP = 0, O2 = 1, HRV = 2, TEMPERATURE = 3, ECG = 4, GESTURE = 5, NAVIGATION = 6,
            WEATHER_NOW = 7, GAME = 8, CONTACTS = 9, HR24H = 10, O2_AUTO = 11, WOMAN_STAGE = 12, AI = 13,
            ALIPAY = 14, HR_MEASURE_BUTTON = 15, QR_CODE = 16, PHOTO_WATCHFACE = 17, BTEDR_CALL = 18,
            DOWNLOAD_LOGO = 19;

    private final int mask;

    public K6_DATA_TYPE_FUNCTION_CONTROL(byte[] data) {
        // Four bytes are read as the mask, so up to 32 features fit.
        this.mask = new ByteReader(data).readInt(4);
    }

    private boolean has(int bit) {
        // Shifts the wanted bit down to position 0 and keeps it alone. With a mask of 0x2003, bits
        // 0, 1 and 13 are set, so isHasBp, isHasO2 and isHasAi return true and all the others
        // return false.
        return (mask >>> bit & 1) != 0;
    }

    public boolean isHasBp() { return has(BP); }
    public boolean isHasO2() { return has(O2); }
    public boolean isHasHrvSupported() { return has(HRV); }
    public boolean isHasTemperature() { return has(TEMPERATURE); }
    public boolean isHasEcg() { return has(ECG); }
    public boolean isHasGestureSupported() { return has(GESTURE); }
    public boolean isHasNavigation() { return has(NAVIGATION); }
    public boolean isHasWeatherNow() { return has(WEATHER_NOW); }
    public boolean isHasGame() { return has(GAME); }
    public boolean isHasContacts() { return has(CONTACTS); }
    public boolean isHasHR24H() { return has(HR24H); }
    public boolean isO2AutoSwitch() { return has(O2_AUTO); }
    public boolean isHasWomanStage() { return has(WOMAN_STAGE); }
    public boolean isHasAi() { return has(AI); }
    public boolean isHasALIPAY() { return has(ALIPAY); }
    public boolean isHr_measure_button() { return has(HR_MEASURE_BUTTON); }
    public boolean isQrCodeManager() { return has(QR_CODE); }
    public boolean isPhoto_watchface() { return has(PHOTO_WATCHFACE); }
    public boolean isBtedr_call() { return has(BTEDR_CALL); }
    public boolean isDownload_logo() { return has(DOWNLOAD_LOGO); }
}
