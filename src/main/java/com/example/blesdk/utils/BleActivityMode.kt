package com.example.blesdk.utils

/**
 * Each entry maps to an integer code in value. The ordinal is unrelated to the code, since two
 * entries share 7. Codes run from 7 to 161 without gaps.
 */
enum class BleActivityMode(val value: Int) {
    /**
     * Marks the lowest code and shares 7 with BLE_ACTIVITY_RUNNING. fromValue skips this marker,
     * so fromValue(7) yields BLE_ACTIVITY_RUNNING.
     */
    BLE_ACTIVITY_START_INDEX(7),
    BLE_ACTIVITY_RUNNING(7),//跑步
    BLE_ACTIVITY_INDOOR(8),//室内跑步
    BLE_ACTIVITY_OUTDOOR(9),//户外跑步
    BLE_ACTIVITY_CYCLING(10),//单车
    BLE_ACTIVITY_SWIMMING(11),//游泳
    BLE_ACTIVITY_WALKING(12),//步行
    BLE_ACTIVITY_CLIMBING(13),//徒步
    BLE_ACTIVITY_YOGA(14),//瑜伽
    BLE_ACTIVITY_SPINNING(15),//动感单车
    BLE_ACTIVITY_BASKETBALL(16),//篮球
    BLE_ACTIVITY_FOOTBALL(17),//足球
    BLE_ACTIVITY_BADMINTON(18),//羽毛球
    BLE_ACTIVITY_MARATHON(19),//马拉松
    BLE_ACTIVITY_INDOOR_WALK(20),//室内步行
    BLE_ACTIVITY_FREE_TRAINING(21),//自由训练
    BLE_ACTIVITY_TRACK_AND_FIELD(22),//田径
    BLE_ACTIVITY_WEIGHTTRANNING(23),//重量训练
    BLE_ACTIVITY_WEIGHTLIFTING(24),//举重
    BLE_ACTIVITY_BOXING(25),//拳击
    BLE_ACTIVITY_JUMP_ROPE(26),//跳绳
    BLE_ACTIVITY_CLIMB_STAIRS(27),//爬梯机
    BLE_ACTIVITY_SKI(28),//滑雪
    BLE_ACTIVITY_SKATE(29),//滑冰
    BLE_ACTIVITY_ROLLER_SKATING(30),//轮滑
    BLE_ACTIVITY_CYCLING_INDOOR(31),//室内单车
    BLE_ACTIVITY_HULA_HOOP(32),//呼啦圈
    BLE_ACTIVITY_GOLF(33),//高尔夫球
    BLE_ACTIVITY_BASEBALL(34),//棒球
    BLE_ACTIVITY_DANCE(35),//广场舞
    BLE_ACTIVITY_PING_PONG(36),//乒乓球
    BLE_ACTIVITY_HOCKEY(37),//曲棍球
    BLE_ACTIVITY_PILATES(38),//普拉提
    BLE_ACTIVITY_TAEKWONDO(39),//跆拳道
    BLE_ACTIVITY_HANDBALL(40),//手球
    BLE_ACTIVITY_DANCE_STREET(41),//跳街舞
    BLE_ACTIVITY_VOLLEYBALL(42),//排球
    BLE_ACTIVITY_TENNIS(43),//网球
    BLE_ACTIVITY_DARTS(44),//飞镖
    BLE_ACTIVITY_GYMNASTICS(45),//体操
    BLE_ACTIVITY_STEPPING(46),//踏步机
    BLE_ACTIVITY_ELLIPTICAL(47),//椭圆机
    BLE_ACTIVITY_ZUMBA(48),//尊巴
    BLE_ACTIVITY_CRICKET(49),//板球
    BLE_ACTIVITY_TREKKING(50),//健身徒步
    BLE_ACTIVITY_AEROBICS(51),//有氧运动
    BLE_ACTIVITY_ROWING_MACHINE(52),//划船器
    BLE_ACTIVITY_RUGBY(53),//橄榄球
    BLE_ACTIVITY_SIT_UP(54),//仰卧起坐
    BLE_ACTIVITY_DUM_BLE(55),//哑铃
    BLE_ACTIVITY_BODY_EXERCISE(56),//身体运动
    BLE_ACTIVITY_KARATE(57),//空手道
    BLE_ACTIVITY_FENCING(58),//击剑
    BLE_ACTIVITY_MARTIAL_ARTS(59),//武术
    BLE_ACTIVITY_TAI_CHI(60),//太极
    BLE_ACTIVITY_FRISBEE(61),//飞盘
    BLE_ACTIVITY_ARCHERY(62),//射箭
    BLE_ACTIVITY_HORSE_RIDING(63),//骑马
    BLE_ACTIVITY_BOWLING(64),//保龄球
    BLE_ACTIVITY_SURF(65),//冲浪
    BLE_ACTIVITY_SOFTBALL(66),//垒球
    BLE_ACTIVITY_SQUASH(67),//壁球
    BLE_ACTIVITY_SAILBOAT(68),//帆船
    BLE_ACTIVITY_PULL_UP(69),//引体向上
    BLE_ACTIVITY_SKATEBOARD(70),//滑板
    BLE_ACTIVITY_TRAMPOLINE(71),//蹦床
    BLE_ACTIVITY_FISHING(72),//钓鱼
    BLE_ACTIVITY_POLE_DANCING(73),//钢管舞
    BLE_ACTIVITY_SQUARE_DANCE(74),//交谊舞
    BLE_ACTIVITY_JAZZ_DANCE(75),//爵士舞
    BLE_ACTIVITY_BALLET(76),//芭蕾
    BLE_ACTIVITY_DISCO(77),//迪斯科
    BLE_ACTIVITY_TAP_DANCE(78),//踢踏舞
    BLE_ACTIVITY_MODERN_DANCE(79),//现代舞
    BLE_ACTIVITY_PUSH_UPS(80),//俯卧撑
    BLE_ACTIVITY_SCOOTER(81),//滑板车
    BLE_ACTIVITY_PLANK(82),//平板支撑
    BLE_ACTIVITY_BILLIARDS(83),//台球
    BLE_ACTIVITY_ROCK_CLIMBING(84),//攀岩
    BLE_ACTIVITY_DISCUS(85),//铁饼
    BLE_ACTIVITY_RACE_RIDING(86),//赛马
    BLE_ACTIVITY_WRESTLING(87),//角力
    BLE_ACTIVITY_HIGH_JUMP(88),//跳高
    BLE_ACTIVITY_PARACHUTE(89),//跳伞
    BLE_ACTIVITY_SHOT_PUT(90),//铅球
    BLE_ACTIVITY_LONG_JUMP(91),//跳远
    BLE_ACTIVITY_JAVELIN(92),//标枪
    BLE_ACTIVITY_HAMMER(93),//链球
    BLE_ACTIVITY_SQUAT(94),//深蹲
    BLE_ACTIVITY_LEG_PRESS(95),//腿举
    BLE_ACTIVITY_OFF_ROAD_BIKE(96),//越野自行车
    BLE_ACTIVITY_MOTOCROSS(97),//摩托车越野
    BLE_ACTIVITY_ROWING(98),//划船
    BLE_ACTIVITY_CROSSFIT(99),//交叉健身
    BLE_ACTIVITY_WATER_BIKE(100),//水上自行车
    BLE_ACTIVITY_KAYAK(101),//皮艇
    BLE_ACTIVITY_CROQUET(102),//槌球
    BLE_ACTIVITY_FLOOR_BALL(103),//地板球
    BLE_ACTIVITY_THAI(104),//泰拳
    BLE_ACTIVITY_JAI_BALL(105),//贾球
    BLE_ACTIVITY_TENNIS_DOUBLES(106),//网球双打
    BLE_ACTIVITY_BACK_TRAINING(107),//背部训练
    BLE_ACTIVITY_WATER_VOLLEYBALL(108),//水排球
    BLE_ACTIVITY_WATER_SKIING(109),//滑水
    BLE_ACTIVITY_MOUNTAIN_CLIMBER(110),//爬山
    BLE_ACTIVITY_HIIT(111),//HIIT
    BLE_ACTIVITY_BODY_COMBAT(112),//身体格斗
    BLE_ACTIVITY_BODY_BALANCE(113),//身体平衡
    BLE_ACTIVITY_TRX(114),//TRX
    BLE_ACTIVITY_TAE_BO(115),//TAE BO
    BLE_ACTIVITY_BMX(116),//BMX
    BLE_ACTIVITY_STRETCHING(117),//拉伸
    BLE_ACTIVITY_INDOOR_FINESS(118),//室内体能
    BLE_ACTIVITY_FLEXIBILITY(119),//灵活性
    BLE_ACTIVITY_UPPER_LIMB_TRAIN(120),//上肢训练
    BLE_ACTIVITY_LOWER_LIMB_TRAIN(121),//下肢训练
    BLE_ACTIVITY_FREE_EXERCISE(122),//自由锻炼
    BLE_ACTIVITY_BARBELL_TRAINING(123),//杠铃训练
    BLE_ACTIVITY_PHYSICAL_TRAINING(124),//体能训练
    BLE_ACTIVITY_DEADLIFT(125),//硬拉
    BLE_ACTIVITY_BOBBY_JUMP(126),//翻转跳
    BLE_ACTIVITY_FUNCTION_TRAIN(127),//功能培训
    BLE_ACTIVITY_WAIST_ABDOMEN_TRAIN(128),//腹部训练
    BLE_ACTIVITY_TABLE_FOOTBALL(129),//桌上足球
    BLE_ACTIVITY_HUNTING(130),//狩猎
    BLE_ACTIVITY_PADDLEBOARD_SURFING(131),//滑水冲浪
    BLE_ACTIVITY_KAYAKING_RAFTING(132),//皮划艇漂流
    BLE_ACTIVITY_MOTORBOAT(133),//摩托艇
    BLE_ACTIVITY_PARKOUR(134),//跑酷
    BLE_ACTIVITY_ATV(135),//沙滩车
    BLE_ACTIVITY_PARAGLIDER(136),//滑翔伞
    BLE_ACTIVITY_CURLING(137),//冰壶
    BLE_ACTIVITY_SNOWBOARDING(138),//单板滑雪
    BLE_ACTIVITY_DOUBLE_BOARD(139),//双板滑雪
    BLE_ACTIVITY_ALPINE_SKIING(140),//高山滑雪
    BLE_ACTIVITY_CROSS_COUNT(141),//越野滑雪
    BLE_ACTIVITY_SNOW_MOBILE(142),//雪地摩托车
    BLE_ACTIVITY_SNOW_CAR(143),//雪地车
    BLE_ACTIVITY_SLED(144),//雪橇
    BLE_ACTIVITY_WALLBALL(145),//墙壁球
    BLE_ACTIVITY_PUCK(146),//冰球
    BLE_ACTIVITY_SEPAK_TAKRAW(147),//Sepak Takraw
    BLE_ACTIVITY_WATER_POLO(148),//水球
    BLE_ACTIVITY_BELLY(149),//肚皮舞
    BLE_ACTIVITY_BALLROOM_DANCE(150),//舞厅舞
    BLE_ACTIVITY_NATIONAL_DANCE(151),//民族舞
    BLE_ACTIVITY_LATIN(152),//拉丁舞
    BLE_ACTIVITY_JODO(153),//Jodo
    BLE_ACTIVITY_KICKBOXING(154),//踢拳击
    BLE_ACTIVITY_FLY_A_KITE(155),//放风筝
    BLE_ACTIVITY_TUGOFWAR(156),//拔河
    BLE_ACTIVITY_SHUTTLE(157),//穿梭
    BLE_ACTIVITY_KABADDI(158),//卡巴迪
    BLE_ACTIVITY_RACING_CAR(159),//赛车
    BLE_ACTIVITY_SEVEN_STONES(160),//七石游戏
    /**
     * Highest code. A new entry needs an unused value, or fromValue will only ever return the
     * earlier of the two entries.
     */
    BLE_ACTIVITY_KHO_KHO(161);//Kho Kho

    companion object {
        /**
         * Scans every entry on each call, and values() builds a new array each time. Returns null
         * for any code outside 7..161, such as 0 or 162, so callers must handle an unknown
         * activity.
         */
        fun fromValue(value: Int): BleActivityMode? {
            values().forEach {
                // Declaration order decides ties, because the first entry with an equal value is
                // returned; the start marker is not an activity and is never returned.
                if (it.value == value && it != BLE_ACTIVITY_START_INDEX) {
                    return it
                }
            }
            return null
        }
    }
}
