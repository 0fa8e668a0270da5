/*
 * Decodes one heart-rate-variability sample from a device buffer into ten int fields and exposes
 * them through plain getters and setters. The byte-array constructor does all the decoding in one
 * pass, handing each slice of the buffer to ByteUtil. The empty constructor leaves every field at
 * zero so that a caller can fill the record through the setters instead. No field is checked or
 * converted after decoding, so each one holds exactly what ByteUtil returned.
 */
package ce.com.cenewbluesdk.entity.k6;

import ce.com.cenewbluesdk.uitl.ByteUtil;

import java.io.Serializable;

/**
 * Fixed 16-byte record: time in bytes 0-3, rri, sdnn and rmssd as 2-byte fields at offsets 4, 6
 * and 8, then one byte each for pnn, hr_bpm, valid_count, rejected_count, quality and flags at 10-15.
 */
public class k6_RRI_HRV_DATA implements Serializable {
    /**
     * Holds the int that ByteUtil.byte4ToInt produced with no TimeUtil conversion, unlike the
     * millisecond time in the stress record.
     */
    private int time;
    private int rri;
    private int sdnn;
    private int rmssd;
    private int pnn;
    private int hr_bpm;
    private int valid_count;
    private int rejected_count;
    private int quality;
    private int flags;
    public k6_RRI_HRV_DATA() {
    }

    /**
     * The array must hold at least 16 bytes or the indexing throws ArrayIndexOutOfBoundsException;
     * bytes past index 15 are ignored. Multi-byte fields are copied in array order, so their byte
     * order is whatever ByteUtil applies.
     */
    public k6_RRI_HRV_DATA(byte[] k6Data) {
        // Each multi-byte field is copied into its own small array so that the ByteUtil helper
        // sees only that field's bytes.
        time = ByteUtil.byte4ToInt(new byte[]{k6Data[0], k6Data[1], k6Data[2], k6Data[3]});
        rri = ByteUtil.byte2ToInt(new byte[]{k6Data[4], k6Data[5]});
        sdnn = ByteUtil.byte2ToInt(new byte[]{k6Data[6], k6Data[7]});
        rmssd = ByteUtil.byte2ToInt(new byte[]{k6Data[8], k6Data[9]});
        pnn = ByteUtil.byteToInt(k6Data[10]);
        hr_bpm = ByteUtil.byteToInt(k6Data[11]);
        valid_count = ByteUtil.byteToInt(k6Data[12]);
        rejected_count = ByteUtil.byteToInt(k6Data[13]);
        quality = ByteUtil.byteToInt(k6Data[14]);
        flags = ByteUtil.byteToInt(k6Data[15]);
    }

    public int getTime() {
        return time;
    }

    /**
     * No conversion happens here, so callers pass a value in the same unit the buffer carries.
     */
    public void setTime(int time) {
        this.time = time;
    }

    public int getRri() {
        return rri;
    }

    public void setRri(int rri) {
        this.rri = rri;
    }

    public int getSdnn() {
        return sdnn;
    }

    public void setSdnn(int sdnn) {
        this.sdnn = sdnn;
    }

    public int getRmssd() {
        return rmssd;
    }

    public void setRmssd(int rmssd) {
        this.rmssd = rmssd;
    }

    public int getPnn() {
        return pnn;
    }

    public void setPnn(int pnn) {
        this.pnn = pnn;
    }

    public int getHr_bpm() {
        return hr_bpm;
    }

    public void setHr_bpm(int hr_bpm) {
        this.hr_bpm = hr_bpm;
    }

    public int getValid_count() {
        return valid_count;
    }

    public void setValid_count(int valid_count) {
        this.valid_count = valid_count;
    }

    public int getRejected_count() {
        return rejected_count;
    }

    public void setRejected_count(int rejected_count) {
        this.rejected_count = rejected_count;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Time is printed as its bare integer, with none of the date formatting that the stress and
     * temperature records add.
     */
    @Override
    public String toString() {
        return "k6_RRI_HRV_DATA{" +
                "time=" + time +
                ", rri=" + rri +
                ", sdnn=" + sdnn +
                ", rmssd=" + rmssd +
                ", pnn=" + pnn +
                ", hr_bpm=" + hr_bpm +
                ", valid_count=" + valid_count +
                ", rejected_count=" + rejected_count +
                ", quality=" + quality +
                ", flags=" + flags +
                '}';
    }
}
