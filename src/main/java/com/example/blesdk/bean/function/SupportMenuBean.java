/*
 * Holds a watch's feature-support switches (per the class comment) as 63 boolean flags plus one
 * long push-message value, and carries them across Android Parcel boundaries. Callers fill an
 * instance through the setters and read it back through the is/get accessors. writeToParcel and
 * the Parcel constructor move the fields in one fixed sequence: one byte per flag, with the long
 * placed in the middle. Both methods must therefore always change together. A new instance has
 * every flag false and the long at zero, except the activity-data flag, which starts true and
 * whose getter reports true regardless. toString prints only a subset of the fields.
 */
package com.example.blesdk.bean.function;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 手表支持的菜单开关
 */
public class SupportMenuBean implements Parcelable {


    /**
     * The parcel sequence in writeToParcel and the Parcel constructor follows this declaration
     * order exactly, from isStep through isSupportSensorRawIR. A new field must be added to both
     * methods at the same position, or every field read after it will take its neighbour's value.
     */
    private boolean isStep;
    private boolean isSleep;
    private boolean isHr;
    private boolean isBloodPress;
    private boolean isBloodOxy;
    private boolean isBodyTemp;
    private boolean isEcg;
    private boolean isBreathe;
    private boolean isDial;
    private boolean isWallpaperDial;
    private boolean isMsgNotification;
    private boolean isSedentary;
    private boolean isDrink;
    private boolean isRemindModel;
    private boolean isAlarm;
    private boolean isRaiseBrightScreen;
    private boolean isBrightScreenTime;
    private boolean isHrMonitor;
    private boolean isDND;
    private boolean isWeather;
    private boolean isAddressBook;
    private boolean isRecovery;
    private boolean isFirmwareUpdate;
    private boolean isNFC;
    private boolean isQrCode;
    private boolean isRestart;
    private boolean isPowerOff;
    private boolean isBlueTooth;
    private boolean isWomenHealth;
    private boolean isPressure;
    private boolean isBloodSugar;
    private boolean isMuslimRing;
    private boolean isVaperPowerData;
    private boolean isVaperBatteryData;
    /**
     * This is the only field with a non-default initializer, so a no-arg instance parcels a 1 here
     * while its neighbours parcel 0. Its getter ignores it, but writeToParcel and toString use the
     * stored value, and the Parcel constructor overwrites it with whatever the sender held.
     */
    private boolean isActivityDataStaticTran2 = true;
    private boolean isHealthRing;
    private boolean isFindDevice;
    private boolean isVideoHid;
    private boolean isSetBTName;
    private boolean isLEDLight;
    private boolean isHrv;
    private boolean isTakePhoto;
    /**
     * This and the next three flags are parceled right after isTakePhoto, in this same order.
     */
    private boolean isWearDir;//佩戴方向
    private boolean isHealthMontior;//体征监测 ,生命体征监测
    private boolean isVideoHidBook;//HID 翻页
    private boolean isVideoHidMusic;//HID 控制音乐
    //以下功能是否支持独立的开关
    private boolean isFunc2HealthAllSwitch;//健康功能总开关
    private boolean isVideoHidAndroidBook;//HID翻页功能
    /**
     * This is the last flag written before isMuslimCountData and the push-message pair, which
     * bracket the only non-byte entry in the parcel.
     */
    private boolean isChildAppSwitch;//子app总开关

    //穆斯林功能：记数数据、穆斯林功能支持。
    private boolean isMuslimCountData;
    //推送消息功能开关
    private boolean isPushMsgEnableSwitch;
    //推送消息功能 app 可以指定需要支持的消息类型
    //比如APP需要关闭短信功能，
    private long pushMsgSwitchValue;

    /**
     * In the parcel this is the first flag after the long pushMsgSwitchValue, so its read position
     * depends on that long being read as eight bytes.
     */
    private boolean isNewSport;//是否支持新的运动协议

    //APP 前后台状态
    private boolean isAppFrontAndBack;


    /**
     * This has no description here. In the parcel it sits between isAppFrontAndBack and
     * isSupportHrReminder, and it is not printed by toString.
     */
    private boolean isRememberSwitch;

    //是否支持心率提醒功能
    private boolean isSupportHrReminder;

    //是否支持血氧提醒功能
    private boolean isSupportBoReminder;

    // 设置 震动强度功能
    private boolean isSupportMotoVibrationLevel;
    // 设置 息屏休眠时常功能
    private boolean isBrightScreenSleepTime;
    // 支持穆斯林祈祷模式
    private boolean isSupportMuslimTimeDisplayMode;

    //-------------------------------------- 支持raw data
    private boolean isSupportSensorRawPPG;
    /**
     * These four raw-data flags are the last four byte entries in the parcel, after
     * isSupportMuslimTimeDisplayMode.
     */
    private boolean isSupportSensorRawACC;
    private boolean isSupportSensorRawPPGRed;
    private boolean isSupportSensorRawIR;

    /**
     * Used by code that builds an instance field by field. It leaves every flag false and
     * pushMsgSwitchValue at 0, except isActivityDataStaticTran2, which is initialised to true at
     * its declaration.
     */
    public SupportMenuBean() {
    }

    /**
     * The accessors from here on only read or write their field, with no validation or side
     * effects. Setting one flag never changes another; for example, clearing a master switch such
     * as isFunc2HealthAllSwitch leaves the individual health flags as they were.
     */
    public boolean isBrightScreenSleepTime() {
        return isBrightScreenSleepTime;
    }

    public void setBrightScreenSleepTime(boolean brightScreenSleepTime) {
        isBrightScreenSleepTime = brightScreenSleepTime;
    }

    public boolean isSupportMuslimTimeDisplayMode() {
        return isSupportMuslimTimeDisplayMode;
    }

    public void setSupportMuslimTimeDisplayMode(boolean supportMuslimTimeDisplayMode) {
        isSupportMuslimTimeDisplayMode = supportMuslimTimeDisplayMode;
    }

    /**
     * The raw sensor getters return independent flags, so a caller checking for several sensor
     * streams has to test each one separately.
     */
    public boolean isSupportSensorRawPPG() {
        return isSupportSensorRawPPG;
    }

    public void setSupportSensorRawPPG(boolean supportSensorRawPPG) {
        isSupportSensorRawPPG = supportSensorRawPPG;
    }

    public boolean isSupportSensorRawACC() {
        return isSupportSensorRawACC;
    }

    public void setSupportSensorRawACC(boolean supportSensorRawACC) {
        isSupportSensorRawACC = supportSensorRawACC;
    }

    public boolean isSupportSensorRawPPGRed() {
        return isSupportSensorRawPPGRed;
    }

    public void setSupportSensorRawPPGRed(boolean supportSensorRawPPGRed) {
        isSupportSensorRawPPGRed = supportSensorRawPPGRed;
    }

    public boolean isSupportSensorRawIR() {
        return isSupportSensorRawIR;
    }

    public void setSupportSensorRawIR(boolean supportSensorRawIR) {
        isSupportSensorRawIR = supportSensorRawIR;
    }

    public boolean isSupportMotoVibrationLevel() {
        return isSupportMotoVibrationLevel;
    }

    public void setSupportMotoVibrationLevel(boolean supportMotoVibrationLevel) {
        isSupportMotoVibrationLevel = supportMotoVibrationLevel;
    }

    public boolean isNewSport() {
        return isNewSport;
    }

    public void setNewSport(boolean newSport) {
        isNewSport = newSport;
    }

    /**
     * Returns the stored long unchanged, with no masking. It is kept apart from
     * isPushMsgEnableSwitch, so it can be non-zero even while that flag is false.
     */
    public long getPushMsgSwitchValue() {
        return pushMsgSwitchValue;
    }

    /**
     * Any long is accepted, including negative values and 0. The value is parceled verbatim with
     * writeLong, so every bit survives the trip to the receiving side.
     */
    public void setPushMsgSwitchValue(long pushMsgSwitchValue) {
        this.pushMsgSwitchValue = pushMsgSwitchValue;
    }

    /**
     * This flag is independent of pushMsgSwitchValue: setting it false does not reset the long,
     * and setting the long does not turn this flag on.
     */
    public boolean isPushMsgEnableSwitch() {
        return isPushMsgEnableSwitch;
    }

    public void setPushMsgEnableSwitch(boolean pushMsgEnableSwitch) {
        isPushMsgEnableSwitch = pushMsgEnableSwitch;
    }

    public boolean isMuslimCountData() {
        return isMuslimCountData;
    }

    public void setMuslimCountData(boolean muslimCountData) {
        isMuslimCountData = muslimCountData;
    }

    public boolean isChildAppSwitch() {
        return isChildAppSwitch;
    }

    public void setChildAppSwitch(boolean childAppSwitch) {
        isChildAppSwitch = childAppSwitch;
    }

    public boolean isVideoHidAndroidBook() {
        return isVideoHidAndroidBook;
    }

    public void setVideoHidAndroidBook(boolean videoHidAndroidBook) {
        isVideoHidAndroidBook = videoHidAndroidBook;
    }

    /**
     * Only this getter and the setter below touch the field. Nothing in this class ties it to the
     * per-feature health flags such as isHr or isBloodOxy.
     */
    public boolean isFunc2HealthAllSwitch() {
        return isFunc2HealthAllSwitch;
    }

    public void setFunc2HealthAllSwitch(boolean func2HealthAllSwitch) {
        isFunc2HealthAllSwitch = func2HealthAllSwitch;
    }

    public boolean isVideoHidBook() {
        return isVideoHidBook;
    }

    public void setVideoHidBook(boolean videoHidBook) {
        isVideoHidBook = videoHidBook;
    }

    public boolean isVideoHidMusic() {
        return isVideoHidMusic;
    }

    public void setVideoHidMusic(boolean videoHidMusic) {
        isVideoHidMusic = videoHidMusic;
    }

    public boolean isWearDir() {
        return isWearDir;
    }

    public void setWearDir(boolean wearDir) {
        isWearDir = wearDir;
    }

    public boolean isHealthMontior() {
        return isHealthMontior;
    }

    public void setHealthMontior(boolean healthMontior) {
        isHealthMontior = healthMontior;
    }

    public boolean isTakePhoto() {
        return isTakePhoto;
    }

    public void setTakePhoto(boolean takePhoto) {
        isTakePhoto = takePhoto;
    }

    public boolean isHrv() {
        return isHrv;
    }

    public void setHrv(boolean hrv) {
        isHrv = hrv;
    }

    /**
     * The accessor pair keeps the field name with its leading "is" removed, which is why the
     * setter reads setSetBTName.
     */
    public boolean isSetBTName() {
        return isSetBTName;
    }

    public void setSetBTName(boolean setBTName) {
        isSetBTName = setBTName;
    }

    public boolean isLEDLight() {
        return isLEDLight;
    }

    /**
     * The parameter name differs from the field name isLEDLight, so the plain assignment needs no
     * this qualifier.
     */
    public void setLEDLight(boolean LEDLight) {
        isLEDLight = LEDLight;
    }

    public boolean isBloodSugar() {
        return isBloodSugar;
    }

    public void setBloodSugar(boolean bloodSugar) {
        isBloodSugar = bloodSugar;
    }

    public boolean isPressure() {
        return isPressure;
    }

    public void setPressure(boolean pressure) {
        isPressure = pressure;
    }

    public boolean isMuslimRing() {
        return isMuslimRing;
    }

    public void setMuslimRing(boolean muslimRing) {
        isMuslimRing = muslimRing;
    }

    public boolean isVaperPowerData() {
        return isVaperPowerData;
    }

    public void setVaperPowerData(boolean vaperPowerData) {
        isVaperPowerData = vaperPowerData;
    }

    public boolean isVaperBatteryData() {
        return isVaperBatteryData;
    }

    /**
     * The parameter has the same name as the field here, so this. is required. Without it the line
     * would assign the parameter to itself and the field would stay unchanged.
     */
    public void setVaperBatteryData(boolean isVaperBatteryData) {
        this.isVaperBatteryData = isVaperBatteryData;
    }

    // Always reported as supported, regardless of the stored flag
    public boolean isActivityDataStaticTran2() {
        // Because the stored field is ignored, a caller cannot learn the value that was set or
        // received through this getter; toString is the only accessor in this class that exposes
        // it.
        return true;
    }

    /**
     * The setter still changes the field, which writeToParcel sends. For example, after
     * setActivityDataStaticTran2(false), writeToParcel emits 0 at that position, and the
     * receiver's field becomes false while its getter keeps returning true.
     */
    public void setActivityDataStaticTran2(boolean activityDataStaticTran2) {
        isActivityDataStaticTran2 = activityDataStaticTran2;
    }

    public boolean isHealthRing() {
        return isHealthRing;
    }

    public void setHealthRing(boolean healthRing) {
        isHealthRing = healthRing;
    }

    public boolean isFindDevice() {
        return isFindDevice;
    }

    public void setFindDevice(boolean findDevice) {
        isFindDevice = findDevice;
    }

    public boolean isVideoHid() {
        return isVideoHid;
    }

    public void setVideoHid(boolean videoHid) {
        isVideoHid = videoHid;
    }

    public boolean isRememberSwitch() {
        return isRememberSwitch;
    }

    public void setRememberSwitch(boolean rememberSwitch) {
        isRememberSwitch = rememberSwitch;
    }

    public boolean isSupportHrReminder() {
        return isSupportHrReminder;
    }

    public void setSupportHrReminder(boolean supportHrReminder) {
        isSupportHrReminder = supportHrReminder;
    }

    public boolean isSupportBoReminder() {
        return isSupportBoReminder;
    }

    public void setSupportBoReminder(boolean supportBoReminder) {
        isSupportBoReminder = supportBoReminder;
    }

    /**
     * Android's Parcelable contract requires this public static final field named CREATOR; the
     * framework finds it by reflection when it rebuilds the object from a Parcel.
     */
    public static final Parcelable.Creator<SupportMenuBean> CREATOR = new Parcelable.Creator<SupportMenuBean>() {
        @Override
        public SupportMenuBean createFromParcel(Parcel in) {
            // Delegates to the protected Parcel constructor, which reads the fields back in the
            // order writeToParcel wrote them.
            return new SupportMenuBean(in);
        }

        @Override
        public SupportMenuBean[] newArray(int size) {
            // Returns an array of the requested length whose slots are all null. Elements are
            // filled only when individual objects are created from the parcel.
            return new SupportMenuBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because writeToParcel writes only bytes and a long, with no file descriptors
        // needing special handling.
        return 0;
    }

    /**
     * The flags argument is not consulted, so the output is the same whether the object is written
     * as a return value or otherwise.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag is written as byte 1 for true and byte 0 for false. The Parcel constructor
        // reads it back with != 0, so any non-zero byte arriving at that position would also read
        // as true.
        dest.writeByte((byte) (isStep ? 1 : 0));
        dest.writeByte((byte) (isSleep ? 1 : 0));
        dest.writeByte((byte) (isHr ? 1 : 0));
        dest.writeByte((byte) (isBloodPress ? 1 : 0));
        dest.writeByte((byte) (isBloodOxy ? 1 : 0));
        dest.writeByte((byte) (isBodyTemp ? 1 : 0));
        dest.writeByte((byte) (isEcg ? 1 : 0));
        dest.writeByte((byte) (isBreathe ? 1 : 0));
        dest.writeByte((byte) (isDial ? 1 : 0));
        dest.writeByte((byte) (isWallpaperDial ? 1 : 0));
        dest.writeByte((byte) (isMsgNotification ? 1 : 0));
        dest.writeByte((byte) (isSedentary ? 1 : 0));
        dest.writeByte((byte) (isDrink ? 1 : 0));
        dest.writeByte((byte) (isRemindModel ? 1 : 0));
        dest.writeByte((byte) (isAlarm ? 1 : 0));
        dest.writeByte((byte) (isRaiseBrightScreen ? 1 : 0));
        dest.writeByte((byte) (isBrightScreenTime ? 1 : 0));
        dest.writeByte((byte) (isHrMonitor ? 1 : 0));
        dest.writeByte((byte) (isDND ? 1 : 0));
        dest.writeByte((byte) (isWeather ? 1 : 0));
        dest.writeByte((byte) (isAddressBook ? 1 : 0));
        dest.writeByte((byte) (isRecovery ? 1 : 0));
        dest.writeByte((byte) (isFirmwareUpdate ? 1 : 0));
        dest.writeByte((byte) (isNFC ? 1 : 0));
        dest.writeByte((byte) (isQrCode ? 1 : 0));
        dest.writeByte((byte) (isRestart ? 1 : 0));
        dest.writeByte((byte) (isPowerOff ? 1 : 0));
        dest.writeByte((byte) (isBlueTooth ? 1 : 0));
        dest.writeByte((byte) (isWomenHealth ? 1 : 0));
        dest.writeByte((byte) (isPressure ? 1 : 0));
        dest.writeByte((byte) (isBloodSugar ? 1 : 0));
        dest.writeByte((byte) (isMuslimRing ? 1 : 0));
        dest.writeByte((byte) (isVaperPowerData ? 1 : 0));
        dest.writeByte((byte) (isVaperBatteryData ? 1 : 0));
        // This writes the stored field, not the getter's constant true. A value set to false here
        // therefore arrives false in the receiver's field.
        dest.writeByte((byte) (isActivityDataStaticTran2 ? 1 : 0));
        dest.writeByte((byte) (isHealthRing ? 1 : 0));
        dest.writeByte((byte) (isFindDevice ? 1 : 0));
        dest.writeByte((byte) (isVideoHid ? 1 : 0));
        dest.writeByte((byte) (isSetBTName ? 1 : 0));
        dest.writeByte((byte) (isLEDLight ? 1 : 0));
        dest.writeByte((byte) (isHrv ? 1 : 0));
        dest.writeByte((byte) (isTakePhoto ? 1 : 0));
        dest.writeByte((byte) (isWearDir ? 1 : 0));
        dest.writeByte((byte) (isHealthMontior ? 1 : 0));
        dest.writeByte((byte) (isVideoHidBook ? 1 : 0));
        dest.writeByte((byte) (isVideoHidMusic ? 1 : 0));
        // This byte and the two after it are the switch flags declared under the comment about
        // independent switches. Their position right after isVideoHidMusic must match the read
        // sequence.
        dest.writeByte((byte) (isFunc2HealthAllSwitch ? 1 : 0));
        dest.writeByte((byte) (isVideoHidAndroidBook ? 1 : 0));
        dest.writeByte((byte) (isChildAppSwitch ? 1 : 0));
        dest.writeByte((byte) (isMuslimCountData ? 1 : 0));
        dest.writeByte((byte) (isPushMsgEnableSwitch ? 1 : 0));
        // This is the only multi-byte entry. The constructor reads it with readLong at exactly
        // this point; any change to the entry before it would shift the long and every flag after
        // it.
        dest.writeLong(this.pushMsgSwitchValue);
        // The remaining twelve bytes, from isNewSport to isSupportSensorRawIR, follow the long in
        // declaration order. In total the parcel carries 63 flag bytes and one long.
        dest.writeByte((byte) (isNewSport ? 1 : 0));
        dest.writeByte((byte) (isAppFrontAndBack ? 1 : 0));
        dest.writeByte((byte) (isRememberSwitch ? 1 : 0));
        dest.writeByte((byte) (isSupportHrReminder ? 1 : 0));
        dest.writeByte((byte) (isSupportBoReminder ? 1 : 0));
        dest.writeByte((byte) (isSupportMotoVibrationLevel ? 1 : 0));
        dest.writeByte((byte) (isBrightScreenSleepTime ? 1 : 0));
        dest.writeByte((byte) (isSupportMuslimTimeDisplayMode ? 1 : 0));
        dest.writeByte((byte) (isSupportSensorRawPPG ? 1 : 0));
        dest.writeByte((byte) (isSupportSensorRawACC ? 1 : 0));
        dest.writeByte((byte) (isSupportSensorRawPPGRed ? 1 : 0));
        // This is the last entry written. Fields appended to the class must be written after it
        // and read after isSupportSensorRawIR in the constructor, so the positions stay in step.
        dest.writeByte((byte) (isSupportSensorRawIR ? 1 : 0));
    }


    /**
     * Rebuilds an instance by reading entries in exactly the sequence writeToParcel wrote them;
     * each flag is true only when its byte is non-zero. It is protected so that outside code
     * normally goes through CREATOR.
     */
    protected SupportMenuBean(Parcel in) {
        isStep = in.readByte() != 0;
        isSleep = in.readByte() != 0;
        isHr = in.readByte() != 0;
        isBloodPress = in.readByte() != 0;
        isBloodOxy = in.readByte() != 0;
        isBodyTemp = in.readByte() != 0;
        isEcg = in.readByte() != 0;
        isBreathe = in.readByte() != 0;
        isDial = in.readByte() != 0;
        isWallpaperDial = in.readByte() != 0;
        isMsgNotification = in.readByte() != 0;
        isSedentary = in.readByte() != 0;
        isDrink = in.readByte() != 0;
        isRemindModel = in.readByte() != 0;
        isAlarm = in.readByte() != 0;
        isRaiseBrightScreen = in.readByte() != 0;
        isBrightScreenTime = in.readByte() != 0;
        isHrMonitor = in.readByte() != 0;
        isDND = in.readByte() != 0;
        isWeather = in.readByte() != 0;
        isAddressBook = in.readByte() != 0;
        isRecovery = in.readByte() != 0;
        isFirmwareUpdate = in.readByte() != 0;
        isNFC = in.readByte() != 0;
        isQrCode = in.readByte() != 0;
        isRestart = in.readByte() != 0;
        isPowerOff = in.readByte() != 0;
        isBlueTooth = in.readByte() != 0;
        isWomenHealth = in.readByte() != 0;
        isPressure = in.readByte() != 0;
        isBloodSugar = in.readByte() != 0;
        isMuslimRing = in.readByte() != 0;
        isVaperPowerData = in.readByte() != 0;
        isVaperBatteryData = in.readByte() != 0;
        // This overwrites the true set by the field initializer with the sender's stored value,
        // which may be false. The getter is unaffected either way.
        isActivityDataStaticTran2 = in.readByte() != 0;
        isHealthRing = in.readByte() != 0;
        isFindDevice = in.readByte() != 0;
        isVideoHid = in.readByte() != 0;
        isSetBTName = in.readByte() != 0;
        isLEDLight = in.readByte() != 0;
        isHrv = in.readByte() != 0;
        isTakePhoto = in.readByte() != 0;
        isWearDir = in.readByte() != 0;
        isHealthMontior = in.readByte() != 0;
        isVideoHidBook = in.readByte() != 0;
        isVideoHidMusic = in.readByte() != 0;
        isFunc2HealthAllSwitch = in.readByte() != 0;
        isVideoHidAndroidBook = in.readByte() != 0;
        isChildAppSwitch = in.readByte() != 0;
        isMuslimCountData = in.readByte() != 0;
        isPushMsgEnableSwitch = in.readByte() != 0;
        // Read with readLong at the same point writeLong was used, so the eight bytes line up and
        // the next readByte lands on isNewSport.
        pushMsgSwitchValue = in.readLong();
        isNewSport = in.readByte() != 0;
        // The blank line below is only layout; no entry is skipped, and isRememberSwitch is read
        // immediately after this flag.
        isAppFrontAndBack = in.readByte() != 0;

        isRememberSwitch = in.readByte() != 0;
        isSupportHrReminder = in.readByte() != 0;
        isSupportBoReminder = in.readByte() != 0;
        isSupportMotoVibrationLevel = in.readByte() != 0;
        isBrightScreenSleepTime = in.readByte() != 0;
        isSupportMuslimTimeDisplayMode = in.readByte() != 0;
        isSupportSensorRawPPG = in.readByte() != 0;
        isSupportSensorRawACC = in.readByte() != 0;
        isSupportSensorRawPPGRed = in.readByte() != 0;
        // This is the final read, matching the final write. After it every field, including
        // pushMsgSwitchValue, holds the sender's value.
        isSupportSensorRawIR = in.readByte() != 0;
    }

    /**
     * Accessors for the earliest-declared flags start here. They are plain field reads and writes,
     * like those above CREATOR.
     */
    public boolean isStep() {
        return isStep;
    }

    public void setStep(boolean step) {
        isStep = step;
    }

    public boolean isSleep() {
        return isSleep;
    }

    public void setSleep(boolean sleep) {
        isSleep = sleep;
    }

    public boolean isHr() {
        return isHr;
    }

    public void setHr(boolean hr) {
        isHr = hr;
    }

    public boolean isBloodPress() {
        return isBloodPress;
    }

    public void setBloodPress(boolean bloodPress) {
        isBloodPress = bloodPress;
    }

    public boolean isBloodOxy() {
        return isBloodOxy;
    }

    public void setBloodOxy(boolean bloodOxy) {
        isBloodOxy = bloodOxy;
    }

    public boolean isBodyTemp() {
        return isBodyTemp;
    }

    public void setBodyTemp(boolean bodyTemp) {
        isBodyTemp = bodyTemp;
    }

    public boolean isEcg() {
        return isEcg;
    }

    public void setEcg(boolean ecg) {
        isEcg = ecg;
    }

    public boolean isBreathe() {
        return isBreathe;
    }

    public void setBreathe(boolean breathe) {
        isBreathe = breathe;
    }

    public boolean isDial() {
        return isDial;
    }

    public void setDial(boolean dial) {
        isDial = dial;
    }

    public boolean isWallpaperDial() {
        return isWallpaperDial;
    }

    public void setWallpaperDial(boolean wallpaperDial) {
        isWallpaperDial = wallpaperDial;
    }

    public boolean isMsgNotification() {
        return isMsgNotification;
    }

    public void setMsgNotification(boolean msgNotification) {
        isMsgNotification = msgNotification;
    }

    public boolean isSedentary() {
        return isSedentary;
    }

    public void setSedentary(boolean sedentary) {
        isSedentary = sedentary;
    }

    public boolean isDrink() {
        return isDrink;
    }

    public void setDrink(boolean drink) {
        isDrink = drink;
    }

    public boolean isRemindModel() {
        return isRemindModel;
    }

    public void setRemindModel(boolean remindModel) {
        isRemindModel = remindModel;
    }

    public boolean isAlarm() {
        return isAlarm;
    }

    public void setAlarm(boolean alarm) {
        isAlarm = alarm;
    }

    public boolean isRaiseBrightScreen() {
        return isRaiseBrightScreen;
    }

    public void setRaiseBrightScreen(boolean raiseBrightScreen) {
        isRaiseBrightScreen = raiseBrightScreen;
    }

    public boolean isBrightScreenTime() {
        return isBrightScreenTime;
    }

    public void setBrightScreenTime(boolean brightScreenTime) {
        isBrightScreenTime = brightScreenTime;
    }

    public boolean isHrMonitor() {
        return isHrMonitor;
    }

    public void setHrMonitor(boolean hrMonitor) {
        isHrMonitor = hrMonitor;
    }

    /**
     * The acronym-style flags isDND and isNFC use an upper-case parameter in their setters. The
     * field name still differs from it, so no this qualifier is needed.
     */
    public boolean isDND() {
        return isDND;
    }

    public void setDND(boolean DND) {
        isDND = DND;
    }

    public boolean isWeather() {
        return isWeather;
    }

    public void setWeather(boolean weather) {
        isWeather = weather;
    }

    public boolean isAddressBook() {
        return isAddressBook;
    }

    public void setAddressBook(boolean addressBook) {
        isAddressBook = addressBook;
    }

    public boolean isRecovery() {
        return isRecovery;
    }

    public void setRecovery(boolean recovery) {
        isRecovery = recovery;
    }

    public boolean isFirmwareUpdate() {
        return isFirmwareUpdate;
    }

    public void setFirmwareUpdate(boolean firmwareUpdate) {
        isFirmwareUpdate = firmwareUpdate;
    }

    public boolean isNFC() {
        return isNFC;
    }

    public void setNFC(boolean NFC) {
        isNFC = NFC;
    }

    public boolean isQrCode() {
        return isQrCode;
    }

    public void setQrCode(boolean qrCode) {
        isQrCode = qrCode;
    }

    public boolean isRestart() {
        return isRestart;
    }

    public void setRestart(boolean restart) {
        isRestart = restart;
    }

    public boolean isPowerOff() {
        return isPowerOff;
    }

    public void setPowerOff(boolean powerOff) {
        isPowerOff = powerOff;
    }

    public boolean isBlueTooth() {
        return isBlueTooth;
    }

    public void setBlueTooth(boolean blueTooth) {
        isBlueTooth = blueTooth;
    }

    public boolean isWomenHealth() {
        return isWomenHealth;
    }

    public void setWomenHealth(boolean womenHealth) {
        isWomenHealth = womenHealth;
    }

    /**
     * The field comment describes the app's front/back state. This class only stores the flag and
     * parcels it just after isNewSport; toString does not print it.
     */
    public boolean isAppFrontAndBack() {
        return isAppFrontAndBack;
    }

    public void setAppFrontAndBack(boolean appFrontAndBack) {
        isAppFrontAndBack = appFrontAndBack;
    }

    @Override
    public String toString() {
        // Prints the 29 flags from isStep through isWomenHealth, then isActivityDataStaticTran2,
        // isFunc2HealthAllSwitch, isChildAppSwitch, isMuslimCountData and isPushMsgEnableSwitch.
        // Values such as pushMsgSwitchValue, isNewSport and the raw sensor flags do not appear in
        // the text. The activity-data entry shows the stored field, so it can read false while
        // isActivityDataStaticTran2() returns true.
        return "SupportMenuBean{" +
                "isStep=" + isStep +
                ", isSleep=" + isSleep +
                ", isHr=" + isHr +
                ", isBloodPress=" + isBloodPress +
                ", isBloodOxy=" + isBloodOxy +
                ", isBodyTemp=" + isBodyTemp +
                ", isEcg=" + isEcg +
                ", isBreathe=" + isBreathe +
                ", isDial=" + isDial +
                ", isWallpaperDial=" + isWallpaperDial +
                ", isMsgNotification=" + isMsgNotification +
                ", isSedentary=" + isSedentary +
                ", isDrink=" + isDrink +
                ", isRemindModel=" + isRemindModel +
                ", isAlarm=" + isAlarm +
                ", isRaiseBrightScreen=" + isRaiseBrightScreen +
                ", isBrightScreenTime=" + isBrightScreenTime +
                ", isHrMonitor=" + isHrMonitor +
                ", isDND=" + isDND +
                ", isWeather=" + isWeather +
                ", isAddressBook=" + isAddressBook +
                ", isRecovery=" + isRecovery +
                ", isFirmwareUpdate=" + isFirmwareUpdate +
                ", isNFC=" + isNFC +
                ", isQrCode=" + isQrCode +
                ", isRestart=" + isRestart +
                ", isPowerOff=" + isPowerOff +
                ", isBlueTooth=" + isBlueTooth +
                ", isWomenHealth=" + isWomenHealth +
                ", isActivityDataStaticTran2=" + isActivityDataStaticTran2 +
                ", isFunc2HealthAllSwitch=" + isFunc2HealthAllSwitch +
                ", isChildAppSwitch=" + isChildAppSwitch +
                ", isMuslimCountData=" + isMuslimCountData +
                ", isPushMsgEnableSwitch=" + isPushMsgEnableSwitch +
                '}';
    }
}
