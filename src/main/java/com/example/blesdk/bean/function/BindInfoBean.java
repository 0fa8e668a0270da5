/*
 * Carries the binding state between the app and a device: bind status, bind type, user id, device
 * address and device class. It also holds a long run of single-byte fields for device settings and
 * feature-support flags. Every value is kept as given, with bytes stored whole rather than as
 * booleans. writeToParcel emits two ints, three strings and then 28 bytes in one fixed sequence,
 * and the protected constructor, reached through CREATOR, reads that same sequence back, so the
 * two lists must change together.
 */
package com.example.blesdk.bean.function;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Uses byte rather than boolean for each flag, so a value other than 0 or 1 is kept and parceled
 * as it is, and interpreting it is left to the callers of the getters.
 */
public class BindInfoBean implements Parcelable {
    /**
     * 是否绑定：1->绑定，0:->没有绑定
     */
    private int bindStatus;
    /**
     * 绑定类型
     */
    private int bindType;
    /**
     * 绑定的用户id
     */
    private String userId;
    /**
     * 绑定的设备mac地址
     */
    private String btAddress;
    /**
     * 绑定的设备类型
     */
    private String deviceClazz="";
    /**
     * 电池显示 0 :  代表 只显示图标 1 : 代表显示电池百分比
     */
    private byte batteryNumDisable;
    /**
     * 是否开启丢失提醒
     */
    private byte antiLostEnable;
    /**
     * 是否使用新睡眠算法
     */
    private byte newSleepAlgoEnable;
    /**
     * 是否设置时间格式： Bit0 : 0 24h, 1 12h
     */
    private byte dateFormatEnable;
    /**
     * 设置温度单位： Bit0 : * 0 ℃, 1 ℉
     */
    private byte temperatureUnitEnable;
    /**
     * 喝水提醒
     */
    private byte drinkWaterEnable;
    /**
     * 血氧检测
     */
    private byte spo2DetectSetEnable;
    /**
     * 洗手提醒
     */
    private byte washHandsEnable;
    /**
     * 天气2
     */
    private byte weather2Enable;
    /**
     * 是否支持计步
     */
    private byte isStep;
    /**
     * 是否支持心率
     */
    private byte isHeartRate;
    /**
     * 是否支持血氧
     */
    private byte isBo;
    /**
     * 是否支持血压
     */
    private byte isBp;
    /**
     * 是否支持血糖
     */
    private byte isBloodSugar;
    /**
     * 是否支持压力
     */
    private byte isPressure;
    /**
     * 是否支持月经周期
     */
    private byte isMenstrualCycle;
    /**
     * 是否支持穆斯林戒指
     */
    private byte isMuslimRing;
    /**
     * 雾化器是否支持功率实时传输
     */
    private byte isVaperPowerData;
    /**
     * 雾化器是否支持电池数据实时传输
     */
    private byte isVaperBatteryData;
    /**
     * 是否支持运动模式识别数据
     */
    private byte isActivityDataStaticTran2;
    /**
     * 是否支持功能V2
     */
    private byte isBLESupport_Function_V2;
    /**
     * 是否是健康指环
     */
    private byte isHealthRing;
    /**
     * 是否支持查找设备功能（0-不支持，1-支持）
     */
    private byte isFindDevice;
    /**
     * 是否是hid设备
     */
    private byte isVideoHid;
    /**
     * 是否支持蓝牙名字设置
     */
    private byte isSetBTName;
    /**
     * 是否使用LED灯
     */
    private byte isLEDLight;
    /**
     * 是否支持HRV
     */
    private byte isHrv;
    /**
     * 是否支持睡眠
     */
    private byte isSleep;

    /**
     * Leaves bindStatus, bindType and every byte field at 0 and userId and btAddress at null,
     * while deviceClazz starts as an empty string.
     */
    public BindInfoBean(){}

    /**
     * Reads fields strictly in the order writeToParcel wrote them. A Parcel is a flat stream
     * without field names, so one missing or extra read makes every later field take its
     * neighbour's value.
     */
    protected BindInfoBean(Parcel in) {
        bindStatus = in.readInt();
        bindType = in.readInt();
        // readString returns null when null was written, so userId and btAddress may be null after
        // unparceling.
        userId = in.readString();
        btAddress = in.readString();
        // The empty-string default from the field initializer is overwritten here, so deviceClazz
        // is null if the sender's value was null.
        deviceClazz = in.readString();
        // The byte section starts here with nine settings bytes and continues with the
        // feature-support bytes, matching the writeByte calls one for one.
        batteryNumDisable = in.readByte();
        antiLostEnable = in.readByte();
        newSleepAlgoEnable = in.readByte();
        dateFormatEnable = in.readByte();
        temperatureUnitEnable = in.readByte();
        drinkWaterEnable = in.readByte();
        spo2DetectSetEnable = in.readByte();
        washHandsEnable = in.readByte();
        weather2Enable = in.readByte();
        isStep = in.readByte();
        isHeartRate = in.readByte();
        isBo = in.readByte();
        isBp = in.readByte();
        isBloodSugar = in.readByte();
        isPressure = in.readByte();
        isMenstrualCycle = in.readByte();
        isMuslimRing = in.readByte();
        isVaperPowerData = in.readByte();
        isVaperBatteryData = in.readByte();
        isActivityDataStaticTran2 = in.readByte();
        isBLESupport_Function_V2 = in.readByte();
        isHealthRing = in.readByte();
        isFindDevice = in.readByte();
        isVideoHid = in.readByte();
        isSetBTName = in.readByte();
        isLEDLight = in.readByte();
        isHrv = in.readByte();
        // Appending a new field after isSleep in both this constructor and writeToParcel leaves
        // the positions of all existing fields unchanged.
        isSleep = in.readByte();
    }

    /**
     * Android looks up this static field, which must be named CREATOR, to rebuild a BindInfoBean
     * from a Parcel and to allocate typed arrays.
     */
    public static final Creator<BindInfoBean> CREATOR = new Creator<BindInfoBean>() {
        @Override
        public BindInfoBean createFromParcel(Parcel in) {
            return new BindInfoBean(in);
        }

        @Override
        public BindInfoBean[] newArray(int size) {
            return new BindInfoBean[size];
        }
    };

    public byte getIsSleep() {
        return isSleep;
    }

    public void setIsSleep(byte isSleep) {
        this.isSleep = isSleep;
    }

    public byte getIsHrv() {
        return isHrv;
    }

    public void setIsHrv(byte isHrv) {
        this.isHrv = isHrv;
    }

    public byte getIsSetBTName() {
        return isSetBTName;
    }

    public void setIsSetBTName(byte isSetBTName) {
        this.isSetBTName = isSetBTName;
    }

    public byte getIsLEDLight() {
        return isLEDLight;
    }

    public void setIsLEDLight(byte isLEDLight) {
        this.isLEDLight = isLEDLight;
    }

    public byte getIsBLESupport_Function_V2() {
        return isBLESupport_Function_V2;
    }

    public void setIsBLESupport_Function_V2(byte isBLESupport_Function_V2) {
        this.isBLESupport_Function_V2 = isBLESupport_Function_V2;
    }

    public byte getIsHealthRing() {
        return isHealthRing;
    }

    public void setIsHealthRing(byte isHealthRing) {
        this.isHealthRing = isHealthRing;
    }

    public byte getIsFindDevice() {
        return isFindDevice;
    }

    public void setIsFindDevice(byte isFindDevice) {
        this.isFindDevice = isFindDevice;
    }

    public byte getIsVideoHid() {
        return isVideoHid;
    }

    public void setIsVideoHid(byte isVideoHid) {
        this.isVideoHid = isVideoHid;
    }

    /**
     * Each feature getter returns the byte exactly as it was set or unparceled, or 0 if nothing
     * was set.
     */
    public byte getIsStep() {
        return isStep;
    }

    public void setIsStep(byte isStep) {
        this.isStep = isStep;
    }

    public byte getIsHeartRate() {
        return isHeartRate;
    }

    public void setIsHeartRate(byte isHeartRate) {
        this.isHeartRate = isHeartRate;
    }

    public byte getIsBo() {
        return isBo;
    }

    public void setIsBo(byte isBo) {
        this.isBo = isBo;
    }

    public byte getIsBp() {
        return isBp;
    }

    public void setIsBp(byte isBp) {
        this.isBp = isBp;
    }

    public byte getIsBloodSugar() {
        return isBloodSugar;
    }

    public void setIsBloodSugar(byte isBloodSugar) {
        this.isBloodSugar = isBloodSugar;
    }

    public byte getIsPressure() {
        return isPressure;
    }

    public void setIsPressure(byte isPressure) {
        this.isPressure = isPressure;
    }

    public byte getIsMenstrualCycle() {
        return isMenstrualCycle;
    }

    public void setIsMenstrualCycle(byte isMenstrualCycle) {
        this.isMenstrualCycle = isMenstrualCycle;
    }

    public byte getIsMuslimRing() {
        return isMuslimRing;
    }

    public void setIsMuslimRing(byte isMuslimRing) {
        this.isMuslimRing = isMuslimRing;
    }

    public byte getIsVaperPowerData() {
        return isVaperPowerData;
    }

    public void setIsVaperPowerData(byte isVaperPowerData) {
        this.isVaperPowerData = isVaperPowerData;
    }

    public byte getIsVaperBatteryData() {
        return isVaperBatteryData;
    }

    public void setIsVaperBatteryData(byte isVaperBatteryData) {
        this.isVaperBatteryData = isVaperBatteryData;
    }

    public byte getIsActivityDataStaticTran2() {
        return isActivityDataStaticTran2;
    }

    public void setIsActivityDataStaticTran2(byte isActivityDataStaticTran2) {
        this.isActivityDataStaticTran2 = isActivityDataStaticTran2;
    }

    /**
     * No check limits this to 0 or 1; setBindStatus stores any int.
     */
    public int getBindStatus() {
        return bindStatus;
    }

    public void setBindStatus(int bindStatus) {
        this.bindStatus = bindStatus;
    }

    public int getBindType() {
        return bindType;
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    /**
     * Returns null unless setBtAddress was called or a non-null address arrived through the
     * Parcel.
     */
    public String getBtAddress() {
        return btAddress;
    }

    public String getDeviceClazz() {
        return deviceClazz;
    }

    /**
     * Accepts null, which replaces the empty-string default and is then written to the Parcel as
     * null.
     */
    public void setDeviceClazz(String deviceClazz) {
        this.deviceClazz = deviceClazz;
    }

    /**
     * Stores the address string as passed, without any format check.
     */
    public void setBtAddress(String mDeviceAddress) {
        this.btAddress = mDeviceAddress;
    }

    /**
     * Returns the stored byte unchanged; setBatteryNumDisable accepts any byte without a range
     * check.
     */
    public byte getBatteryNumDisable() {
        return batteryNumDisable;
    }

    public void setBatteryNumDisable(byte batteryNumDisable) {
        this.batteryNumDisable = batteryNumDisable;
    }

    public byte getAntiLostEnable() {
        return antiLostEnable;
    }

    public void setAntiLostEnable(byte antiLostEnable) {
        this.antiLostEnable = antiLostEnable;
    }

    public byte getNewSleepAlgoEnable() {
        return newSleepAlgoEnable;
    }

    public void setNewSleepAlgoEnable(byte newSleepAlgoEnable) {
        this.newSleepAlgoEnable = newSleepAlgoEnable;
    }

    /**
     * Returns the whole byte, and the caller must extract bit 0 itself; for example, a stored
     * value of 3 has bit 0 set, since 3 & 1 is 1.
     */
    public byte getDateFormatEnable() {
        return dateFormatEnable;
    }

    public void setDateFormatEnable(byte dateFormatEnable) {
        this.dateFormatEnable = dateFormatEnable;
    }

    /**
     * As with dateFormatEnable, the unit choice sits in bit 0, and any other bits are returned
     * unchanged.
     */
    public byte getTemperatureUnitEnable() {
        return temperatureUnitEnable;
    }

    public void setTemperatureUnitEnable(byte temperatureUnitEnable) {
        this.temperatureUnitEnable = temperatureUnitEnable;
    }

    public byte getDrinkWaterEnable() {
        return drinkWaterEnable;
    }

    public void setDrinkWaterEnable(byte drinkWaterEnable) {
        this.drinkWaterEnable = drinkWaterEnable;
    }

    public byte getSpo2DetectSetEnable() {
        return spo2DetectSetEnable;
    }

    public void setSpo2DetectSetEnable(byte spo2DetectSetEnable) {
        this.spo2DetectSetEnable = spo2DetectSetEnable;
    }

    public byte getWashHandsEnable() {
        return washHandsEnable;
    }

    public void setWashHandsEnable(byte washHandsEnable) {
        this.washHandsEnable = washHandsEnable;
    }

    public byte getWeather2Enable() {
        return weather2Enable;
    }

    public void setWeather2Enable(byte weather2Enable) {
        this.weather2Enable = weather2Enable;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    /**
     * Writes two ints, three strings and 28 bytes as one flat sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the Parcel constructor: writeInt pairs with readInt, writeString with
        // readString, and writeByte with readByte, each in the same position.
        dest.writeInt(bindStatus);
        dest.writeInt(bindType);
        // writeString accepts null, so an unset userId or btAddress is written as null without
        // error.
        dest.writeString(userId);
        dest.writeString(btAddress);
        dest.writeString(deviceClazz);
        dest.writeByte(batteryNumDisable);
        dest.writeByte(antiLostEnable);
        dest.writeByte(newSleepAlgoEnable);
        dest.writeByte(dateFormatEnable);
        dest.writeByte(temperatureUnitEnable);
        dest.writeByte(drinkWaterEnable);
        dest.writeByte(spo2DetectSetEnable);
        dest.writeByte(washHandsEnable);
        dest.writeByte(weather2Enable);
        // The feature-support bytes start here, after the nine settings bytes, in the same order
        // the constructor reads them.
        dest.writeByte(isStep);
        dest.writeByte(isHeartRate);
        dest.writeByte(isBo);
        dest.writeByte(isBp);
        dest.writeByte(isBloodSugar);
        dest.writeByte(isPressure);
        dest.writeByte(isMenstrualCycle);
        dest.writeByte(isMuslimRing);
        dest.writeByte(isVaperPowerData);
        dest.writeByte(isVaperBatteryData);
        dest.writeByte(isActivityDataStaticTran2);
        dest.writeByte(isBLESupport_Function_V2);
        dest.writeByte(isHealthRing);
        dest.writeByte(isFindDevice);
        dest.writeByte(isVideoHid);
        dest.writeByte(isSetBTName);
        dest.writeByte(isLEDLight);
        dest.writeByte(isHrv);
        dest.writeByte(isSleep);
    }
}
