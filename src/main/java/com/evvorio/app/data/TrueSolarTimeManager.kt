package com.evvorio.app.data

import android.content.Context
import com.evvorio.app.domain.model.TrueSolarTimeInfo
import com.evvorio.app.domain.model.enums.Gender
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.roundToLong
import kotlin.math.sin

/**
 * 真太阳时校正：把北京时间（东经 120° 的标准时）的出生时刻换算为出生地的真太阳时。
 *
 * 校正量 = 经度差（每度 4 分钟）+ 均时差（地球公转轨道偏心与黄赤交角造成的视太阳时与平太阳时之差）。
 * 出生地以「省 市」定位，经度取自下方的地级城市表（城市中心经度）；直辖市与特别行政区的区县按该市计。
 */
object TrueSolarTimeManager {

    private const val STANDARD_MERIDIAN = 120.0
    private val PERIOD_NAMES = listOf("子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥")
    private val TIME_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss")

    /** 省份名后缀，按长度从长到短去除。 */
    private val SUFFIXES = listOf(
        "维吾尔自治区", "壮族自治区", "回族自治区", "特别行政区", "自治区", "自治州", "地区", "省", "市", "盟"
    )

    /** 一个可校正的地点：省、市（均为简称）与经度。 */
    private class Place(val province: String, val city: String, val longitude: Double) {
        /** 校正地点的名称：直辖市与特别行政区只写一次，其余为「省 市」。 */
        val key: String get() = if (city == province) city else "$province $city"
    }

    /** Parsed once, on first use (App.onCreate preloads it off the main thread). */
    private val places: List<Place> by lazy {
        CITY_TABLE.lines().filter { it.isNotBlank() }.flatMap { line ->
            val province = line.substringBefore(':').trim()
            line.substringAfter(':').split(',').map { entry ->
                val (city, longitude) = entry.trim().split(' ')
                Place(province, city, longitude.toDouble())
            }
        }
    }

    private val placesByKey: Map<String, Place> by lazy { places.associateBy { it.key } }

    /**
     * Builds the city table in the background at app start, so the first correction on a screen
     * does not pay for it.
     */
    @Suppress("UNUSED_PARAMETER")
    fun preload(context: Context) {
        placesByKey.size
    }

    /**
     * Maps a province and city, as the profile or a record holds them (full names such as
     * "广东省"/"广州市" or short ones), to the correction location that [resolve] takes.
     *
     * @return e.g. "广东 广州" or "北京"; null when the place is not in the table.
     */
    fun normalizeLocation(province: String, city: String): String? {
        val p = shortName(province)
        val c = shortName(city)
        if (p.isEmpty()) return null
        val inProvince = places.filter { p.startsWith(it.province) }
        val place = inProvince
            .sortedByDescending { it.city.length }
            .firstOrNull { c.isNotEmpty() && c.startsWith(it.city) }
            // 直辖市、特别行政区：表中只有一项，区县按该市校正
            ?: inProvince.singleOrNull()
        return place?.key
    }

    /**
     * Corrects a birth given in Beijing time to the true solar time of [location].
     *
     * [context] and [gender] are not needed by the correction itself.
     *
     * @param location a location from [normalizeLocation]; null means no correction
     * @return the corrected date and time with the details shown to the user; null when there is
     *     no location or it is not in the table
     */
    @Suppress("UNUSED_PARAMETER")
    fun resolve(
        context: Context,
        birthDate: LocalDate,
        birthTime: LocalTime,
        gender: Gender,
        location: String?,
    ): CorrectedBirth? {
        val place = location?.let { placesByKey[it] } ?: return null
        val standard = birthDate.atTime(birthTime)
        val correctionMinutes = (place.longitude - STANDARD_MERIDIAN) * 4.0 +
            equationOfTimeMinutes(birthDate.dayOfYear, birthTime)
        val corrected = standard.plusSeconds((correctionMinutes * 60.0).roundToLong())
        val standardPeriod = periodIndex(birthTime)
        val correctedPeriod = periodIndex(corrected.toLocalTime())
        val info = TrueSolarTimeInfo(
            standardTime = birthTime.format(TIME_FORMAT),
            trueSolarTime = corrected.toLocalTime().format(TIME_FORMAT),
            correctionMinutes = correctionMinutes,
            correctedTimePeriod = PERIOD_NAMES[correctedPeriod] + "时",
            timePeriodChanged = correctedPeriod != standardPeriod,
            longitude = place.longitude,
            dateOffset = ChronoUnit.DAYS.between(birthDate, corrected.toLocalDate()).toInt()
        )
        return CorrectedBirth(corrected.toLocalDate(), corrected.toLocalTime(), info)
    }

    /**
     * Equation of time in minutes (apparent minus mean solar time), by the NOAA series in the
     * fractional year; good to about half a minute.
     */
    private fun equationOfTimeMinutes(dayOfYear: Int, time: LocalTime): Double {
        val hour = time.hour + time.minute / 60.0 - 8.0  // Beijing time to UT
        val gamma = 2.0 * PI / 365.0 * (dayOfYear - 1 + (hour - 12.0) / 24.0)
        return 229.18 * (0.000075 + 0.001868 * cos(gamma) - 0.032077 * sin(gamma) -
            0.014615 * cos(2 * gamma) - 0.040849 * sin(2 * gamma))
    }

    /** 时辰序号：23:00–00:59 为子（0），01:00–02:59 为丑（1），依此类推。 */
    private fun periodIndex(time: LocalTime): Int = ((time.hour + 1) / 2) % 12

    private fun shortName(name: String): String {
        var n = name.trim()
        SUFFIXES.firstOrNull { n.length > it.length && n.endsWith(it) }?.let { n = n.dropLast(it.length) }
        return n
    }

    /** 地级行政区的城市中心经度（东经，度）。每行「省: 市 经度, …」。 */
    private const val CITY_TABLE = """
北京: 北京 116.41
天津: 天津 117.20
上海: 上海 121.47
重庆: 重庆 106.55
香港: 香港 114.17
澳门: 澳门 113.54
台湾: 台北 121.56, 新北 121.47, 桃园 121.30, 台中 120.68, 台南 120.21, 高雄 120.31, 基隆 121.74, 新竹 120.97, 嘉义 120.45, 花莲 121.60, 台东 121.15
河北: 石家庄 114.51, 唐山 118.18, 秦皇岛 119.60, 邯郸 114.54, 邢台 114.50, 保定 115.46, 张家口 114.89, 承德 117.96, 沧州 116.84, 廊坊 116.68, 衡水 115.67
山西: 太原 112.55, 大同 113.30, 阳泉 113.58, 长治 113.12, 晋城 112.85, 朔州 112.43, 晋中 112.75, 运城 111.00, 忻州 112.73, 临汾 111.52, 吕梁 111.14
内蒙古: 呼和浩特 111.75, 包头 109.84, 乌海 106.79, 赤峰 118.89, 通辽 122.24, 鄂尔多斯 109.78, 呼伦贝尔 119.77, 巴彦淖尔 107.39, 乌兰察布 113.13, 兴安 122.04, 锡林郭勒 116.05, 阿拉善 105.73
辽宁: 沈阳 123.43, 大连 121.61, 鞍山 122.99, 抚顺 123.96, 本溪 123.77, 丹东 124.35, 锦州 121.13, 营口 122.24, 阜新 121.67, 辽阳 123.24, 盘锦 122.07, 铁岭 123.84, 朝阳 120.45, 葫芦岛 120.84
吉林: 长春 125.32, 吉林 126.55, 四平 124.35, 辽源 125.14, 通化 125.94, 白山 126.42, 松原 124.83, 白城 122.84, 延边 129.51
黑龙江: 哈尔滨 126.53, 齐齐哈尔 123.92, 鸡西 130.97, 鹤岗 130.30, 双鸭山 131.16, 大庆 125.10, 伊春 128.84, 佳木斯 130.32, 七台河 131.00, 牡丹江 129.63, 黑河 127.53, 绥化 126.97, 大兴安岭 124.12
江苏: 南京 118.80, 无锡 120.31, 徐州 117.28, 常州 119.97, 苏州 120.59, 南通 120.89, 连云港 119.22, 淮安 119.02, 盐城 120.16, 扬州 119.41, 镇江 119.43, 泰州 119.92, 宿迁 118.28
浙江: 杭州 120.16, 宁波 121.55, 温州 120.70, 嘉兴 120.76, 湖州 120.09, 绍兴 120.58, 金华 119.65, 衢州 118.86, 舟山 122.21, 台州 121.42, 丽水 119.92
安徽: 合肥 117.23, 芜湖 118.43, 蚌埠 117.39, 淮南 117.00, 马鞍山 118.51, 淮北 116.80, 铜陵 117.81, 安庆 117.06, 黄山 118.34, 滁州 118.32, 阜阳 115.81, 宿州 116.96, 六安 116.52, 亳州 115.78, 池州 117.49, 宣城 118.76
福建: 福州 119.30, 厦门 118.09, 莆田 119.01, 三明 117.64, 泉州 118.68, 漳州 117.65, 南平 118.18, 龙岩 117.02, 宁德 119.55
江西: 南昌 115.86, 景德镇 117.18, 萍乡 113.85, 九江 116.00, 新余 114.92, 鹰潭 117.07, 赣州 114.93, 吉安 114.99, 宜春 114.42, 抚州 116.36, 上饶 117.94
山东: 济南 117.00, 青岛 120.38, 淄博 118.05, 枣庄 117.32, 东营 118.67, 烟台 121.45, 潍坊 119.16, 济宁 116.59, 泰安 117.09, 威海 122.12, 日照 119.53, 临沂 118.36, 德州 116.36, 聊城 115.99, 滨州 117.97, 菏泽 115.48
河南: 郑州 113.63, 开封 114.31, 洛阳 112.45, 平顶山 113.19, 安阳 114.39, 鹤壁 114.30, 新乡 113.93, 焦作 113.24, 濮阳 115.03, 许昌 113.85, 漯河 114.02, 三门峡 111.20, 南阳 112.53, 商丘 115.66, 信阳 114.09, 周口 114.70, 驻马店 114.02, 济源 112.60
湖北: 武汉 114.31, 黄石 115.04, 十堰 110.80, 宜昌 111.29, 襄阳 112.14, 鄂州 114.89, 荆门 112.20, 孝感 113.92, 荆州 112.24, 黄冈 114.87, 咸宁 114.32, 随州 113.38, 恩施 109.49, 仙桃 113.45, 潜江 112.90, 天门 113.17, 神农架 110.68
湖南: 长沙 112.94, 株洲 113.13, 湘潭 112.94, 衡阳 112.57, 邵阳 111.47, 岳阳 113.13, 常德 111.70, 张家界 110.48, 益阳 112.36, 郴州 113.01, 永州 111.61, 怀化 110.00, 娄底 112.00, 湘西 109.74
广东: 广州 113.26, 韶关 113.60, 深圳 114.06, 珠海 113.58, 汕头 116.68, 佛山 113.12, 江门 113.08, 湛江 110.36, 茂名 110.93, 肇庆 112.47, 惠州 114.42, 梅州 116.12, 汕尾 115.38, 河源 114.70, 阳江 111.98, 清远 113.06, 东莞 113.75, 中山 113.39, 潮州 116.62, 揭阳 116.37, 云浮 112.04
广西: 南宁 108.37, 柳州 109.42, 桂林 110.29, 梧州 111.28, 北海 109.12, 防城港 108.35, 钦州 108.65, 贵港 109.60, 玉林 110.18, 百色 106.62, 贺州 111.57, 河池 108.09, 来宾 109.22, 崇左 107.36
海南: 海口 110.35, 三亚 109.51, 三沙 112.34, 儋州 109.58
四川: 成都 104.07, 自贡 104.78, 攀枝花 101.72, 泸州 105.44, 德阳 104.40, 绵阳 104.68, 广元 105.84, 遂宁 105.59, 内江 105.06, 乐山 103.77, 南充 106.11, 眉山 103.85, 宜宾 104.64, 广安 106.63, 达州 107.47, 雅安 103.01, 巴中 106.75, 资阳 104.63, 阿坝 102.22, 甘孜 101.96, 凉山 102.27
贵州: 贵阳 106.63, 六盘水 104.83, 遵义 106.93, 安顺 105.95, 毕节 105.29, 铜仁 109.19, 黔西南 104.90, 黔东南 107.98, 黔南 107.52
云南: 昆明 102.83, 曲靖 103.80, 玉溪 102.55, 保山 99.16, 昭通 103.72, 丽江 100.23, 普洱 100.97, 临沧 100.09, 楚雄 101.53, 红河 103.38, 文山 104.24, 西双版纳 100.80, 大理 100.27, 德宏 98.58, 怒江 98.86, 迪庆 99.70
西藏: 拉萨 91.13, 日喀则 88.88, 昌都 97.17, 林芝 94.36, 山南 91.77, 那曲 92.05, 阿里 80.11
陕西: 西安 108.94, 铜川 108.95, 宝鸡 107.24, 咸阳 108.71, 渭南 109.51, 延安 109.49, 汉中 107.02, 榆林 109.73, 安康 109.03, 商洛 109.94
甘肃: 兰州 103.83, 嘉峪关 98.29, 金昌 102.19, 白银 104.14, 天水 105.72, 武威 102.64, 张掖 100.45, 平凉 106.67, 酒泉 98.49, 庆阳 107.64, 定西 104.63, 陇南 104.92, 临夏 103.21, 甘南 102.91
青海: 西宁 101.78, 海东 102.40, 海北 100.90, 黄南 102.02, 海南 100.62, 果洛 100.24, 玉树 97.01, 海西 97.37
宁夏: 银川 106.23, 石嘴山 106.38, 吴忠 106.20, 固原 106.24, 中卫 105.19
新疆: 乌鲁木齐 87.62, 克拉玛依 84.89, 吐鲁番 89.19, 哈密 93.51, 昌吉 87.31, 博尔塔拉 82.07, 巴音郭楞 86.15, 阿克苏 80.26, 克孜勒苏 76.17, 喀什 75.99, 和田 79.92, 伊犁 81.32, 塔城 82.98, 阿勒泰 88.14, 石河子 86.08
"""
}
