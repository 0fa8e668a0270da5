/*
 * Defines string keys and a few int codes as compile-time constants in two nested classes.
 * SEND_R's field names begin with SEND, REQUEST or DATA_SEND, and RCVD's mostly begin with RCVD.
 * Nothing here holds state or runs logic. Any comparison against a key sees only its string value,
 * never the field name, and the two often differ. Because these are static final constants, Java
 * inlines them into every class that uses them, so changing a value requires recompiling those
 * classes too.
 */
package ce.com.cenewbluesdk.entity.k6;

/**
 * Declares no members of its own and only serves as a namespace for the two nested classes.
 */
public class K6_Action {
    /**
     * Many values add a _k6 suffix that the field name lacks; for example, SEND_TIME holds
     * SEND_TIME_k6. A string rebuilt from the field name would therefore not match, so refer to
     * the constant itself.
     */
    public static class SEND_R {


        public static final String REQUEST_SEND_ASYN_INFO = "REQUEST_SEND_ASYN_INFO";
        public static final String SEND_TIME = "SEND_TIME_k6";
        public static final String SEND_USER_INFO = "SEND_USER_INFO_k6";
        public static final String SEND_START_OTA = "SEND_START_OTA_k6";
        public static final String SEND_OTA_DATA = "SEND_OTA_DATA_k6";
        /**
         * Unlike its neighbours, this value has no _k6 suffix and equals the field name.
         */
        public static final String SEND_APP_SPORT_STRUCT = "SEND_APP_SPORT_STRUCT"; // APP 数据同步
        public static final String SEND_SET_DATA_SWITCH = "SEND_SET_DATA_SWITCH_k6";  // 数据监测开关
        public static final String SEND_MUSIC_CONTROLL_SET = "SEND_MUSIC_CONTROLL_SET_k6"; // 设备音乐播控
        public static final String SEND_WEATHER_STRUCT = "SEND_WEATHER_STRUCT_k6"; // 天气信息
        public static final String SEND_DEV_UNITSET = "SEND_DEV_UNITSET_k6"; // 设置单位公英制
        public static final String SEND_DEV_GOAL = "SEND_DEV_GOAL_k6"; // 设置计划
        public static final String SEND_ALARM = "SEND_ALARM_k6"; // 闹钟
        public static final String SEND_FORGET_DISTURB = "SEND_FORGET_DISTURB_k6"; // 免扰设置
        public static final String SEND_SITTING_REMIND = "SEND_SITTING_REMIND_k6"; // 久坐提醒
        public static final String SEND_PAIR_FINISH = "SEND_PAIR_FINISH_k6";
        public static final String SEND_MESSAGE_NOTICE = "SEND_MESSAGE_NOTICE_k6"; // Announcement of Incoming Messages
        /**
         * This is a separate key from SEND_ALARM, whose value is SEND_ALARM_k6, although both
         * concern alarms.
         */
        public static final String SEND_TYPE_TARGET_ALARM = "SEND_TYPE_TARGET_ALARM"; // 闹钟设置
        public static final String SEND_WATCH_FACE_AND_NOTIFICATION_SET = "SEND_WATCH_FACE_AND_NOTIFICATION_SET_k6";
        public static final String SEND_MIX_INFO = "SEND_MIX_INFO_k6";
        /**
         * Its value differs from SEND_START_OTA, which holds SEND_START_OTA_k6, and it has no
         * suffix.
         */
        public static final String SEND_START_OTA_FORCE = "SEND_START_OTA_FORCE";
        public static final String SEND_NO_MUSIC_PLAYER = "SEND_NO_MUSIC_PLAYER";
        public static final String SEND_MUSIC_APP = "SEND_MUSIC_APP";
        public static final String SEND_RESTART_SET = "SEND_RESTART_SET_k6";
        /**
         * These int result codes are unrelated to the string keys. An equality test against
         * DATA_SEND_SUCCESS treats any int other than 1 as not successful, and 0 is the only named
         * failure.
         */
        public static final int DATA_SEND_SUCCESS = 1;
        public static final int DATA_SEND_FAIL = 0;

        /**
         * Several music keys hold different values: SEND_MUSIC_CONTROLL_SET_k6,
         * SEND_NO_MUSIC_PLAYER, SEND_MUSIC_APP, SEND_DATA_TYPE_MUSIC_CONTROL and this one.
         * Choosing the wrong constant gives a different key, not an alias.
         */
        public static final String REQUEST_SEND_MUSIC_CONTROL = "REQUEST_SEND_MUSIC_CONTROL";
        public static final String SEND_CURRENT_LOCATION = "SEND_CURRENT_LOCATION";                     // 当前位置
        public static final String SEND_REAL_TIME_WEATHER = "SEND_REAL_TIME_WEATHER_k6";               // 实时天气
        /**
         * The value puts _EXTRA after the _k6 suffix, as in SEND_REAL_TIME_WEATHER_k6_EXTRA, so it
         * does not follow the field name's word order. It stays distinct from
         * SEND_REAL_TIME_WEATHER.
         */
        public static final String SEND_REAL_TIME_WEATHER_EXTRA = "SEND_REAL_TIME_WEATHER_k6_EXTRA";
        public static final String SEND_DATA_TYPE_WATCH_FACE_INFO = "SEND_DATA_TYPE_WATCH_FACE_INFO";  // 表盘信息
        public static final String SEND_DATA_TYPE_CONTACT_ADD = "SEND_DATA_TYPE_CONTACT_ADD";           // 添加联系人
        public static final String SEND_DATA_TYPE_CONTACT_DELETE = "RCVD_DATA_TYPE_CONTACT_DELETE";    // 删除联系人
        public static final String SEND_DATA_TYPE_MUSIC_CONTROL = "SEND_DATA_TYPE_MUSIC_CONTROL"; // 设置音乐播控
        public static final String SEND_DATA_TYPE_FIND_PHONE = "SEND_DATA_TYPE_FIND_PHONE";   // 查找手机开关
        /**
         * The matching RCVD key is RCVD_K6_DATA_TYPE_HAND_RISE_SWITCH, which has a K6_ part this
         * one lacks, so the pair cannot be derived just by swapping prefixes.
         */
        public static final String SEND_DATA_TYPE_HAND_RISE_SWITCH= "SEND_DATA_TYPE_HAND_RISE_SWITCH";
        public static final String SEND_START_FILE_DOWNLOAD = "SEND_START_FILE_DOWNLOAD"; //ble文件下载
        public static final String SEND_SET_PHOTO_SWITCH = "SEND_SET_PHOTO_SWITCH_k6";

        /**
         * From here to the end of SEND_R, every value equals its field name. This first key has a
         * double underscore in both name and value, and it must be kept exactly.
         */
        public static final String SEND_K6__DATA_TYPE_AI_WATCHFACE_CMD = "SEND_K6__DATA_TYPE_AI_WATCHFACE_CMD";    //ai表盘的图片等数据
        public static final String SEND_K6_DATA_TYPE_POWER_LOGO_DEL = "SEND_K6_DATA_TYPE_POWER_LOGO_DEL";    //删除logo
        public static final String SEND_K6_DATA_TYPE_PHOTO_WATCHFACE_DEL = "SEND_K6_DATA_TYPE_PHOTO_WATCHFACE_DEL";    //自定义表盘删除
        public static final String SEND_K6_DATA_TYPE_WATCH_FACE_START = "SEND_K6_DATA_TYPE_WATCH_FACE_START";    //表盘启动命令
        /**
         * Its RCVD counterpart drops the K6_ part (RCVD_DATA_TYPE_WATCH_FACE_SYNC), while the
         * start key's counterpart keeps it (RCVD_K6_DATA_TYPE_WATCH_FACE_START).
         */
        public static final String SEND_K6_DATA_TYPE_WATCH_FACE_SYNC = "SEND_K6_DATA_TYPE_WATCH_FACE_SYNC";
        public static final String SEND_K6_DATA_TYPE_WOMAN_STAGE_INFO = "SEND_K6_DATA_TYPE_WOMAN_STAGE_INFO";    //女性健康 阶段信息
        /**
         * The RCVD side has two translation keys against this single one: RCVD_DATA_TYPE_AI_TR_CMD
         * and RCVD_DATA_TYPE_AI_TR_CMD2.
         */
        public static final String SEND_K6_DATA_TYPE_AI_TR_CMD = "SEND_K6_DATA_TYPE_AI_TR_CMD";            //与翻译相关
        public static final String SEND_K6_DATA_TYPE_AI_QA_CMD = "SEND_K6_DATA_TYPE_AI_QA_CMD";                //AI问答
        public static final String SEND_K6_DATA_TYPE_SHUTDOWN = "SEND_K6_DATA_TYPE_SHUTDOWN";              //关机
        public static final String SEND_K6_DATA_TYPE_CONTACT_SYNC = "SEND_K6_DATA_TYPE_CONTACT_SYNC";      //通讯联系人 同步
        public static final String SEND_K6_DATA_TYPE_HEART_AUTO_SWITCH = "SEND_K6_DATA_TYPE_HEART_AUTO_SWITCH";      //定时心率/血氧检测模式开关
        public static final String SEND_K6_DATA_TYPE_LANGUAGE_SETTING = "SEND_K6_DATA_TYPE_LANGUAGE_SETTING"; //语言设置
        public static final String SEND_K6_DATA_TYPE_QR_CODE_INFO = "SEND_K6_DATA_TYPE_QR_CODE_INFO";       //二维码上传信息
        public static final String SEND_K6_DATA_TYPE_QR_CODE_DEL = "SEND_K6_DATA_TYPE_QR_CODE_DEL";         //删除二维码
        public static final String SEND_K6_DATA_TYPE_QR_CODE_CLEAR = "SEND_K6_DATA_TYPE_QR_CODE_CLEAR";     //清空二维码
        /**
         * Only the ECG, BP and O2 keys in this run have RCVD keys with the same REAL_ name:
         * RCVD_DATA_TYPE_REAL_ECG, RCVD_DATA_TYPE_REAL_BP and RCVD_DATA_TYPE_REAL_O2. The TEMP, HR
         * and HRV switch keys have none.
         */
        public static final String SEND_K6_DATA_TYPE_REAL_ECG = "SEND_K6_DATA_TYPE_REAL_ECG";                      //实时ecg 开关
        public static final String SEND_K6_DATA_TYPE_REAL_BP = "SEND_K6_DATA_TYPE_REAL_BP";                        //血压实时开启
        public static final String SEND_K6_DATA_TYPE_REAL_TEMP_SWITCH = "SEND_K6_DATA_TYPE_REAL_TEMP_SWITCH";                        //体温实时开启
        public static final String SEND_K6_DATA_TYPE_REAL_HR_SWITCH = "SEND_K6_DATA_TYPE_REAL_HR_SWITCH";                        //心率实时开启
        public static final String SEND_K6_DATA_TYPE_REAL_HRV_SWITCH = "SEND_K6_DATA_TYPE_REAL_HRV_SWITCH";                        //HRV实时开启
        public static final String SEND_K6_DATA_TYPE_REAL_O2 = "SEND_K6_DATA_TYPE_REAL_O2";                  // 血氧 实时 开启
        /**
         * The RCVD side splits navigation into RCVD_DATA_TYPE_MAP_NAVIGATION_CMD and
         * RCVD_DATA_TYPE_MAP_NAVIGATION_QUIT.
         */
        public static final String SEND_K6_DATA_TYPE_NAVIGATION_CMD="SEND_K6_DATA_TYPE_NAVIGATION_CMD";    //导航相关控制
        /**
         * Its RCVD counterpart carries a K6_ part, while the motion game counterpart below it does
         * not.
         */
        public static final String SEND_K6_DATA_TYPE_DRINK_ALARM="SEND_K6_DATA_TYPE_DRINK_ALARM";    //喝水提醒下发
        public static final String SEND_K6_DATA_TYPE_MOTION_GAME = "SEND_K6_DATA_TYPE_MOTION_GAME";  //体感游戏
        public static final String SEND_K6_DATA_TYPE_CLEAR_DATA = "SEND_K6_DATA_TYPE_CLEAR_DATA"; //清除数据
    }

    /**
     * Values vary in case, suffix and wording; for example, RCVD_DEVINFO holds RCVD_devInfo_k6.
     * Since String.equals is case-sensitive, a match needs the exact value. The group also holds
     * DIAL_TRANSMISSION_COMPLETED and three int state codes.
     */
    public static class RCVD {

        public static final String RCVD_DEVINFO = "RCVD_devInfo_k6";
        public static final String RCVD_BATTERY = "RCVD_battery_k6";
        /**
         * The value uses dealPairFinish rather than the field name, as RCVD_PHONE_CONTROL does
         * with dealPhoneControl. It is a separate string from SEND_PAIR_FINISH's value.
         */
        public static final String RCVD_PAIR_FINISH = "RCVD_dealPairFinish_k6";
        public static final String RCVD_ALARM = "RCVD_ALARM_k6";
        public static final String RCVD_OTA_INFO = "RCVD_OTA_INFO_k6";
        public static final String RCVD_SLEEP_DATA = "RCVD_SLEEP_DATA_k6";
        public static final String RCVD_DAILY_HEART = "RCVD_Daily_Heart_k6";
        public static final String RCVD_SPORT_HEART = "RCVD_Sport_Heart_k6";
        public static final String RCVD_SITTING_REMIND = "RCVD_SITTING_REMIND_k6";
        public static final String RCVD_MIX_SPORT_DATA = "RCVD_MIX_SPORT_DATA_k6";
        public static final String RCVD_NO_DISTURB = "RCVD_NO_DISTURB_k6";
        public static final String RCVD_WATCH_FACE_AND_NOTIFICATION_SET = "RCVD_Watch_Face_And_Notification_Set_k6";
        public static final String RCVD_OTA_PROGRESS = "RCVD_OTA_PROGRESS_k6";
        public static final String RCVD_SPORT_DATA = "RCVD_SPORT_DATA_k6";
        public static final String RCVD_DEV_UNITSET = "RCVD_DEV_UNITSET_k6";
        public static final String RCVD_MUSIC_CONTROL = "RCVD_MUSIC_CONTROL_k6";
        public static final String RCVD_SEND_MUSIC_CONTROL = "RCVD_SEND_MUSIC_CONTROL";
        public static final String RCVD_TAKE_PHOTOS = "RCVD_TAKE_PHOTOS_k6";
        public static final String RCVD_ALLOW_WATCH = "RCVD_ALLOW_WATCH";
        public static final String DIAL_TRANSMISSION_COMPLETED = "DIAL_TRANSMISSION_COMPLETED"; // 表盘传输完成
        public static final String RCVD_TIME_TYPE = "RCVD_TIME_TYPE";
        public static final String RCVD_SMS_REPLY = "RCVD_SMS_REPLY";      // 监听 快速短信回复
        public static final String RCVD_FIND_PHONE = "RCVD_FIND_PHONE_k6"; //监听查找手机指令
        public static final String RCVD_STRESS_SHOW = "RCVD_STRESS_SHOW";
        public static final String RCVD_SPORT_HEART_FOR_SHOW = "RCVD_SPORT_HEART_FOR_SHOW";
        public static final String RCVD_SPORT_HRV_FOR_SHOW = "RCVD_SPORT_HRV_FOR_SHOW";
        public static final String RCVD_SPORT_TEMP_FOR_SHOW = "RCVD_SPORT_TEMP_FOR_SHOW";
        /**
         * This key is separate from RCVD_SLEEP_DATA, whose value is RCVD_SLEEP_DATA_k6; the only
         * difference is a K6 prefix versus a _k6 suffix.
         */
        public static final String RCVD_K6_SLEEP_DATA = "RCVD_K6_SLEEP_DATA";
        public static final String RCVD_APP_SPORT = "RCVD_APP_SPORT"; //APP类型运动
        public static final String RCVD_ALIPAY_RAW_DATA = "RCVD_ALIPAY_RAW_DATA";
        public static final String RCVD_CONTACT_SYNC_TYPE = "RCVD_CONTACT_SYNC_TYPE";
        public static final String RCVD_BLE_FILE_DOWNLOAD_PROGRESS = "RCVD_BLE_FILE_DOWNLOAD_PROGRESS";//文件传输的回调
        public static final String RCVD_TYPE_TARGET_ALARM = "RCVD_TYPE_TARGET_ALARM";

        public static final String RCVD_PHONE_CONTROL = "RCVD_dealPhoneControl_k6";
        public static final String RCVD_DATA_TYPE_SLEEP_MONITOR = "RCVD_DATA_TYPE_SLEEP_MONITOR";// 睡眠ppi模式监测
        public static final String RCVD_DATA_TYPE_GSENSOR_RAW = "RCVD_DATA_TYPE_GSENSOR_RAW";     // g sensor
        public static final String RCVD_DATA_TYPE_LEAK_LIGHT_TEST = "RCVD_DATA_TYPE_LEAK_LIGHT_TEST";   // 漏光测试
        public static final String RCVD_DATA_TYPE_HEART_PPG = "RCVD_DATA_TYPE_HEART_PPG"; // 心率ppg
        public static final String RCVD_DATA_TYPE_MOTION_DATA = "RCVD_DATA_TYPE_MOTION_DATA";   // 运动状态
        public static final String RCVD_DATA_TYPE_HR_CONTROL = "RCVD_DATA_TYPE_HR_CONTROL";   // 控制类（心率定时测量/ PPG模式）

        public static final String RCVD_DATA_TYPE_HARDWARE_INFO = "RCVD_DATA_TYPE_HARDWARE_INFO"; // 硬件信息

        public static final String RCVD_DATA_TYPE_FUNCTION_CONTROL = "RCVD_DATA_TYPE_FUNCTION_CONTROL"; //功能控制

        public static final String RCVD_DATA_TYPE_GESTURE_DATA = "RCVD_DATA_TYPE_GESTURE_DATA"; //自定义手势数据

        public static final String RCVD_DATA_TYPE_MOTION_GAME = "RCVD_DATA_TYPE_MOTION_GAME"; //体感游戏
        public static final String RCVD_DATA_TYPE_AI_QA_CMD = "RCVD_DATA_TYPE_AI_QA_CMD";   //AI问答命令
        public static final String RCVD_DATA_TYPE_AI_TR_CMD = "RCVD_DATA_TYPE_AI_TR_CMD";   //AI翻译命令
        public static final String RCVD_DATA_TYPE_AI_TR_CMD2 = "RCVD_DATA_TYPE_AI_TR_CMD2"; //AI翻译返回
        public static final String RCVD_DATA_TYPE_AI_WATCHFACE_CMD = "RCVD_DATA_TYPE_AI_WATCHFACE_CMD";
        /**
         * The field name contains AI_, but the value RCVD_DATA_TYPE_START_GENERATING_DIAL does
         * not, so a search by value will not find this name.
         */
        public static final String RCVD_DATA_TYPE_AI_START_GENERATING_DIAL = "RCVD_DATA_TYPE_START_GENERATING_DIAL"; //AI表盘添加
        public static final String RCVD_K6_DATA_TYPE_WOMAN_STAGE_INFO = "RCVD_K6_DATA_TYPE_WOMAN_STAGE_INFO";
        public static final String RCVD_DATA_TYPE_DEV_SYNC = "RCVD_DATA_TYPE_DEV_SYNC";
        public static final String RCVD_DATA_TYPE_WATCH_FACE_INFO = "RCVD_DATA_TYPE_WATCH_FACE_INFO";
        public static final String RCVD_DATA_TYPE_WATCH_FACE_SYNC = "RCVD_DATA_TYPE_WATCH_FACE_SYNC";

        public static final String RCVD_DATA_TYPE_CONTACT_DELETE = "RCVD_DATA_TYPE_CONTACT_DELETE";

        /**
         * This key differs from RCVD_DATA_TYPE_BTEDR_ADDR below only by ANDROID_, in both name and
         * value.
         */
        public static final String RCVD_DATA_TYPE_ANDROID_BTEDR_ADDR = "RCVD_DATA_TYPE_ANDROID_BTEDR_ADDR";//  传输蓝牙地址

        public static final String RCVD_DATA_TYPE_BTEDR_ADDR = "RCVD_DATA_TYPE_BTEDR_ADDR"; // 获取 双模设备的 BTEDR 地址
        public static final String RCVD_K6_DATA_TYPE_HEART_AUTO_SWITCH = "RCVD_K6_DATA_TYPE_HEART_AUTO_SWITCH";
        public static final String RCVD_K6_DATA_TYPE_HAND_RISE_SWITCH = "RCVD_K6_DATA_TYPE_HAND_RISE_SWITCH";
        public static final String RCVD_K6_DATA_TYPE_WATCH_FACE_START = "RCVD_K6_DATA_TYPE_WATCH_FACE_START";
        public static final String RCVD_DATA_TYPE_REAL_BP = "RCVD_DATA_TYPE_REAL_BP";                //血压测量实时上报
        public static final String RCVD_DATA_TYPE_REAL_ECG = "RCVD_DATA_TYPE_REAL_ECG";              //ECG测量实时上报
        public static final String RCVD_DATA_TYPE_REAL_O2 = "RCVD_DATA_TYPE_REAL_O2";                 //血氧测量实时上报
        /**
         * The value begins with RCVD_DATA_TYPE_REAL_O2's value, so an exact equality test keeps
         * the two apart, but a prefix test would match both.
         */
        public static final String RCVD_DATA_TYPE_REAL_O2_HISTORY = "RCVD_DATA_TYPE_REAL_O2_HISTORY";     //血氧历史数据
        public static final String RCVD_DATA_TYPE_RRI_HRV = "RCVD_DATA_TYPE_RRI_HRV"; //RRI和HRV数据
        public static final String RCVD_DATA_TYPE_QR_CODE_INFO = "RCVD_DATA_TYPE_QR_CODE_INFO";
        public static final String RCVD_DATA_TYPE_MAP_NAVIGATION_CMD = "RCVD_DATA_TYPE_MAP_NAVIGATION_CMD"; //地图导航
        public static final String RCVD_DATA_TYPE_MAP_NAVIGATION_QUIT = "RCVD_DATA_TYPE_MAP_NAVIGATION_QUIT"; //地图退出
        public static final String RCVD_K6_DATA_TYPE_DRINK_ALARM="RCVD_K6_DATA_TYPE_DRINK_ALARM"; //喝水提醒操作
        //蓝牙的连接状态
        public static final String RCVD_BLUE_CONNECT_STATE_CHANGE = "RCVD_BLUE_CONNECT_STATE_CHANGE";
        /**
         * These three codes, 0, 1 and 2, are distinct ints placed after the connection-state key,
         * and any other int matches none of them.
         */
        public static final int BLUE_DISCONNECT = 0;
        public static final int BLUE_CONNECTED = 1;
        public static final int BLUE_CONNECTING = 2;
    }
}
