/*
 * Decodes a measurement reply whose byte 0 selects the layout and whose byte 1 is kept as an error
 * code. Type 0x0C gives heart, hrv, stress, rri, temperature and blood pressure. Type 0x0D gives
 * green-light PPG bytes, three axis byte pairs and heartRate, and 0x0E gives red and infrared PPG
 * bytes, the axis pairs and bloodOxygen. Any other type gives a single value with optional blood
 * pressure and rri. Fields of layouts not received keep earlier values, and the public setters let
 * callers overwrite many of them directly.
 */
package com.lanriren.ble.base.communication.rsp;

import com.lanriren.ble.base.communication.bigData.bean.IntervalTemperatureEntity;
import com.lanriren.ble.base.communication.req.StartHeartRateReq;
import com.lanriren.ble.base.communication.utils.ByteUtil;

import java.util.Arrays;

public class StartHeartRateRsp extends BaseRspCmd {
    private byte type;
    private byte errCode;
    private int value;
    private int rri;
    /**
     * Set only in the fallback branch of acceptData, together with value, and this class has no
     * getter for either.
     */
    private int sideTemperature;
    private int side1Temperature;

    // 新版本手表，type=12，使用以下数据
    private int heart;
    private int hrv;
    private int stress;
    private int temperature;
    private int sbp;
    private int dbp;

    private int greenLightPpgL;
    private int greenLightPpgH;

    // ppg
    private int redLightPpgL;
    private int redLightPpgH;
    private int infraredPpgL;
    private int infraredPpgH;
    // 血氧
    private int bloodOxygen;

    // 心率和血氧都用
    private int XL;
    private int XH;
    private int YL;
    private int YH;
    private int ZL;
    private int ZH;

    /**
     * acceptData here never sets this, so only setIntervalTemperature changes it.
     */
    private IntervalTemperatureEntity.IntervalTemperature intervalTemperature;

    public int getGreenLightPpgL() {
        return greenLightPpgL;
    }

    public void setGreenLightPpgL(int greenLightPpgL) {
        this.greenLightPpgL = greenLightPpgL;
    }

    public int getGreenLightPpgH() {
        return greenLightPpgH;
    }

    public void setGreenLightPpgH(int greenLightPpgH) {
        this.greenLightPpgH = greenLightPpgH;
    }

    public int getXL() {
        return XL;
    }

    public void setXL(int XL) {
        this.XL = XL;
    }

    public int getXH() {
        return XH;
    }

    public void setXH(int XH) {
        this.XH = XH;
    }

    public int getYL() {
        return YL;
    }

    public void setYL(int YL) {
        this.YL = YL;
    }

    public int getYH() {
        return YH;
    }

    public void setYH(int YH) {
        this.YH = YH;
    }

    public int getZL() {
        return ZL;
    }

    public void setZL(int ZL) {
        this.ZL = ZL;
    }

    public int getZH() {
        return ZH;
    }

    public void setZH(int ZH) {
        this.ZH = ZH;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    /**
     * Backing field for getHeartRate, filled from byte 12 of type 0x0D packets. It is separate
     * from heart, which type 0x0C fills.
     */
    private int heartRate;

    public int getRedLightPpgL() {
        return redLightPpgL;
    }

    public void setRedLightPpgL(int redLightPpgL) {
        this.redLightPpgL = redLightPpgL;
    }

    public int getRedLightPpgH() {
        return redLightPpgH;
    }

    public void setRedLightPpgH(int redLightPpgH) {
        this.redLightPpgH = redLightPpgH;
    }

    public int getInfraredPpgL() {
        return infraredPpgL;
    }

    public void setInfraredPpgL(int infraredPpgL) {
        this.infraredPpgL = infraredPpgL;
    }

    public int getInfraredPpgH() {
        return infraredPpgH;
    }

    public void setInfraredPpgH(int infraredPpgH) {
        this.infraredPpgH = infraredPpgH;
    }

    public int getBloodOxygen() {
        return bloodOxygen;
    }

    public void setBloodOxygen(int bloodOxygen) {
        this.bloodOxygen = bloodOxygen;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setSbp(int sbp) {
        this.sbp = sbp;
    }

    public void setDbp(int dbp) {
        this.dbp = dbp;
    }

    public IntervalTemperatureEntity.IntervalTemperature getIntervalTemperature() {
        return intervalTemperature;
    }

    public void setIntervalTemperature(IntervalTemperatureEntity.IntervalTemperature intervalTemperature) {
        this.intervalTemperature = intervalTemperature;
    }

    @Override
    public boolean acceptData(byte[] data) {
        type = data[0];
        errCode = data[1];
        if (type == 0x0C) {
            // Byte 2 goes to both heart and value, so getValue works for this layout as it does
            // for the fallback. Masking with 0xFF keeps bytes 0x80-0xFF positive: 0xA0 gives 160,
            // not -96.
            heart = data[2] & 0xFF;
            this.value = data[2] & 0xFF;
            hrv = data[3] & 0xFF;
            stress = data[4] & 0xFF;
            // rri comes from bytes 5-6 via ByteUtil.bytesToInt, and bytes 7-9 are temperature,
            // systolic and diastolic.
            rri = ByteUtil.bytesToInt(Arrays.copyOfRange(data, 5, 7));
            temperature = data[7] & 0xFF;
            sbp = data[8] & 0xFF;
            dbp = data[9] & 0xFF;
        } else if (type == 0x0D) {
            // Bytes 4 and 5 are skipped in this layout. The axis pairs start at byte 6 and
            // heartRate is byte 12, so the packet needs at least 13 bytes.
            greenLightPpgL = data[2] & 0xFF;
            greenLightPpgH = data[3] & 0xFF;

            XL = data[6] & 0xFF;
            XH = data[7] & 0xFF;
            YL = data[8] & 0xFF;
            YH = data[9] & 0xFF;
            ZL = data[10] & 0xFF;
            ZH = data[11] & 0xFF;

            heartRate = data[12] & 0xFF;
        } else if (type == 0x0E) {
            // Unlike 0x0D, bytes 2-5 hold the red then infrared PPG halves. The axis pairs reuse
            // bytes 6-11 and bloodOxygen is byte 12.
            redLightPpgL = data[2] & 0xFF;
            redLightPpgH = data[3] & 0xFF;
            infraredPpgL = data[4] & 0xFF;
            infraredPpgH = data[5] & 0xFF;

            XL = data[6] & 0xFF;
            XH = data[7] & 0xFF;
            YL = data[8] & 0xFF;
            YH = data[9] & 0xFF;
            ZL = data[10] & 0xFF;
            ZH = data[11] & 0xFF;

            bloodOxygen = data[12] & 0xFF;
        } else {
            // The chained assignment writes byte 2 into value and both side temperatures at once;
            // the temperature type then replaces value with a 16-bit reading.
            this.value = sideTemperature = side1Temperature = data[2] & 0xFF;
            // The temperature measurement carries tenths of a degree, u16 LE in bytes 2-3.
            if (type == StartHeartRateReq.TYPE_TEMPERATURE) this.value = ByteUtil.bytesToInt(Arrays.copyOfRange(data, 2, 4));
            // Blood pressure is read only when at least 5 bytes arrived; otherwise sbp and dbp
            // keep earlier values. A negative byte is re-read masked, so 0x8C becomes 140 rather
            // than -116.
            if(data.length >=5) {
                sbp = data[3];
                if (sbp < 0) {
                    sbp = data[3] & 0xFF;
                }
                dbp = data[4];
                if (dbp < 0) {
                    dbp = data[4] & 0xFF;
                }
            }
            // rri is read from bytes 5-6 whatever the length. Arrays.copyOfRange pads past the end
            // with zeros, so a 6-byte packet gives byte 5 plus a zero byte. A packet shorter than
            // 5 bytes makes it throw ArrayIndexOutOfBoundsException.
            rri = ByteUtil.bytesToInt(Arrays.copyOfRange(data, 5, 7));
        }

        // Returns false for every type.
        return false;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public void setErrCode(byte errCode) {
        this.errCode = errCode;
    }

    public byte getType() {
        return type;
    }

    public byte getErrCode() {
        return errCode;
    }

    public int getValue() {
        return value;
    }

    /**
     * acceptData always stores sbp and dbp as non-negative, so the absolute value only changes
     * negative numbers passed to setSbp or setDbp.
     */
    public int getSbp() {
        return Math.abs(sbp);
    }

    public int getDbp() {
        return Math.abs(dbp);
    }

    public int getRri() {
        return rri;
    }

    public void setRri(int rri) {
        this.rri = rri;
    }

    public int getHeart() {
        return heart;
    }

    public void setHeart(int heart) {
        this.heart = heart;
    }

    public int getHrv() {
        return hrv;
    }

    public void setHrv(int hrv) {
        this.hrv = hrv;
    }

    public int getStress() {
        return stress;
    }

    public void setStress(int stress) {
        this.stress = stress;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }
}
