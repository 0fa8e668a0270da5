/*
 * Decodes a measurement reply whose byte 0 selects the layout. Type 0x0C gives heart, hrv, stress,
 * rri, temperature and blood pressure. Type 0x0D gives a sample count, heart rate, a 16-bit green
 * PPG value and three axis byte pairs, and 0x0E gives a count, blood oxygen, 16-bit red and
 * infrared PPG values and the axis pairs. Type 0x0F gives skin and body temperature with a sample
 * stamp, and any other type a value with optional blood pressure and rri. Each 16-bit PPG value is
 * passed through a CounterUnwrapper and stored as a long. Fields of layouts not received keep
 * earlier values.
 */
package com.lanriren.ble.base.communication.rsp;

import com.lanriren.ble.base.communication.bigData.bean.IntervalTemperatureEntity;
import com.lanriren.ble.base.communication.utils.ByteUtil;
import com.lanriren.ble.base.util.CounterUnwrapper;

import java.util.Arrays;

public class StopHeartRateRsp extends BaseRspCmd {
    /**
     * Static, so one green-light unwrapper is created lazily and shared by every instance of this
     * class. The red and infrared unwrappers below belong to each object.
     */
    private static CounterUnwrapper greenLightPpgCounterUnwrapper;
    private byte type;
    private byte errCode;
    private int value;
    private int rri;

    // 新版本手表，type=12，使用以下数据
    private int heart;
    private int hrv;
    private int stress;
    private int temperature;
    private int sbp;
    private int dbp;

    /**
     * The three long PPG fields hold the results of CounterUnwrapper.unwrap. Only acceptData sets
     * them, and getters at the end of the class expose them.
     */
    private long greenLightPpg;
    private int greenLightPpgL;
    private int greenLightPpgH;

    // ppg
    private long redLightPpg;
    private int redLightPpgL;
    private int redLightPpgH;

    private long infraredPpg;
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
    private IntervalTemperatureEntity.IntervalTemperature intervalTemperature;

    /**
     * Taken from byte 2 of 0x0D and 0x0E packets.
     */
    private int ppgCount;
    /**
     * Per-instance unwrappers, created the first time an 0x0E packet reaches this object, so each
     * object feeds its own red and infrared sequence.
     */
    private CounterUnwrapper redLightPpgCounterUnwrapper;
    private CounterUnwrapper infraredPpgCounterUnwrapper;

    public int getPpgCount() {
        return ppgCount;
    }

    public void setPpgCount(int ppgCount) {
        this.ppgCount = ppgCount;
    }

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
            heart = data[2] & 0xFF;
            this.value = data[2] & 0xFF;
            hrv = data[3] & 0xFF;
            stress = data[4] & 0xFF;
            rri = ByteUtil.bytesToInt(Arrays.copyOfRange(data, 5, 7));
            temperature = data[7] & 0xFF;
            sbp = data[8] & 0xFF;
            dbp = data[9] & 0xFF;
        } else if (type == 0x0D) {
            // This layout differs from StartHeartRateRsp. Count and heart rate come first, PPG
            // sits in bytes 4-5, bytes 6-7 are skipped and the axis pairs use bytes 8-13, so at
            // least 14 bytes are needed.
            ppgCount = data[2] & 0xFF;
            heartRate= data[3] & 0xFF;
            this.greenLightPpgL = data[4] & 0xFF;
            this.greenLightPpgH = data[5] & 0xFF;
            // Little-endian combine of the two masked bytes, giving a range of 0-65535. For L 0x34
            // and H 0x12 the result is 0x1234, which is 4660.
            int ppg = this.greenLightPpgL + (this.greenLightPpgH << 8);
            // Because the field is static, the first green packet from any instance creates the
            // unwrapper, and later packets from all instances keep feeding that same object.
            if(greenLightPpgCounterUnwrapper == null){
                greenLightPpgCounterUnwrapper = new CounterUnwrapper();
            }
            greenLightPpg = greenLightPpgCounterUnwrapper.unwrap(ppg);

            XL = data[8] & 0xFF;
            XH = data[9] & 0xFF;
            YL = data[10] & 0xFF;
            YH = data[11] & 0xFF;
            ZL = data[12] & 0xFF;
            ZH = data[13] & 0xFF;
        } else if (type == 0x0E) {
            // Uses the same 14-byte layout as 0x0D, with bloodOxygen in byte 3 and two PPG
            // channels in bytes 4-7.
            ppgCount= data[2] & 0xFF;
            bloodOxygen = data[3] & 0xFF;
            redLightPpgL = data[4] & 0xFF;
            redLightPpgH = data[5] & 0xFF;
            infraredPpgL = data[6] & 0xFF;
            infraredPpgH = data[7] & 0xFF;
            // Red and infrared values are combined as for green, and each channel goes to its own
            // unwrapper.
            int redPpg = this.redLightPpgL + (this.redLightPpgH << 8);
            if(redLightPpgCounterUnwrapper == null){
                redLightPpgCounterUnwrapper = new CounterUnwrapper();
            }
            redLightPpg = redLightPpgCounterUnwrapper.unwrap(redPpg);

            // The local infraredPpg shadows the long field, which is why the result below is
            // stored through this.infraredPpg.
            int infraredPpg = this.infraredPpgL + (this.infraredPpgH << 8);
            if(infraredPpgCounterUnwrapper == null){
                infraredPpgCounterUnwrapper = new CounterUnwrapper();
            }
            this.infraredPpg = infraredPpgCounterUnwrapper.unwrap(infraredPpg);

            XL = data[8] & 0xFF;
            XH = data[9] & 0xFF;
            YL = data[10] & 0xFF;
            YH = data[11] & 0xFF;
            ZL = data[12] & 0xFF;
            ZH = data[13] & 0xFF;
        } else if (type == 0x0F){
            // A packet shorter than 8 bytes throws inside this try. The exception is printed and
            // intervalTemperature keeps its previous value.
            try {
                // Each pair is a little-endian unsigned 16-bit value in hundredths, so bytes 0x2C,
                // 0x0E give 3628 and then 36.28. Since << binds tighter than |, only the high byte
                // is shifted.
                float rawSkinTemp = ((data[2] & 0xFF) | (data[3] & 0xFF) << 8) / 100f;
                float rawBodyTemp = ((data[4] & 0xFF) | (data[5] & 0xFF) << 8) / 100f;
                // The sample stamp is divided by 100 the same way as the two temperatures.
                float sampleStamp = ((data[6] & 0xFF) | (data[7] & 0xFF) << 8) / 100f;
                intervalTemperature = new IntervalTemperatureEntity.IntervalTemperature(rawSkinTemp, rawBodyTemp, sampleStamp);
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            // Fallback: byte 2 becomes value, and unlike StartHeartRateRsp there is no
            // temperature-specific 16-bit read.
            this.value = data[2] & 0xFF;
            // Blood pressure is read only when at least 5 bytes arrived, and negative bytes are
            // re-read masked, so 0x8C gives 140.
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
            // Bytes 5-6 are read whatever the length. copyOfRange pads past the end with zeros,
            // but throws when the packet is shorter than 5 bytes.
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
     * Absolute value only matters for negative numbers given to setSbp or setDbp, since acceptData
     * stores both non-negative.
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

    /**
     * These return the unwrapped longs, whereas the L and H getters return the raw bytes of the
     * latest packet.
     */
    public long getGreenLightPpg() {
        return greenLightPpg;
    }

    public long getRedLightPpg() {
        return redLightPpg;
    }

    public long getInfraredPpg() {
        return infraredPpg;
    }
}
