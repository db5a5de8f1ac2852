/*
 * Reads hospital settings from a string map. Comma lists become trimmed lists, and switches are on
 * only when the trimmed value is exactly "1". The no-argument static shortcuts fetch the map from
 * GlobalSettings on every call, so a reloaded map takes effect at once and a null map reads as all
 * off. An instance also holds a table from function codes to home-screen item indices, built on
 * the first isShowHomeItem call if not built before.
 */
package com.peldalin.selfplatform.config;

import com.peldalin.selfplatform.GlobalSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 医院参数（GlobalSettings.getHospitalParams()，由 1014 加载）的读取。
 * 多值参数以逗号分隔，开关参数 "1" 为开、其它为关。
 */
public class HospitalParams {

    /** 首页功能项个数（下标 0..18，见 HomeLayoutAdapter） */
    private static final int HOME_ITEM_COUNT = 19;

    /** MobileFunctionList 中的功能编码 → 首页功能项下标 */
    private final Map<String, Integer> mHomeParamsMapping = new HashMap<String, Integer>();

    public HospitalParams() {
    }

    /**
     * 建立功能编码与首页功能项的对应关系
     *
     * @return 首页功能项个数
     */
    public int initHomeParamsMapping() {
        // Clearing first lets a repeat call rebuild the table without leftovers. Together the
        // codes cover every index 0..18, and index 0 has two codes.
        mHomeParamsMapping.clear();
        // 挂号类
        mHomeParamsMapping.put("1001", 0);  // 预约挂号
        mHomeParamsMapping.put("1002", 0);  // 当日挂号
        mHomeParamsMapping.put("1003", 5);  // 挂号记录
        // 报告类
        mHomeParamsMapping.put("1101", 1);  // 检验报告
        mHomeParamsMapping.put("1102", 11); // 检查报告
        // 缴费类
        mHomeParamsMapping.put("1201", 2);  // 手机充值
        mHomeParamsMapping.put("1202", 4);  // 处方缴费
        mHomeParamsMapping.put("1203", 3);  // 费用查询
        mHomeParamsMapping.put("1204", 15); // 缴费记录
        mHomeParamsMapping.put("1205", 18); // 线上缴费
        mHomeParamsMapping.put("1206", 13); // 住院费用
        // 排队
        mHomeParamsMapping.put("1301", 12); // 排队叫号
        // 医院信息
        mHomeParamsMapping.put("1401", 7);  // 医院介绍
        mHomeParamsMapping.put("1402", 8);  // 科室/医生
        mHomeParamsMapping.put("1403", 9);  // 地图导航
        // 健康
        mHomeParamsMapping.put("1501", 6);  // 健康宣教
        mHomeParamsMapping.put("1502", 10); // 健康百科
        // 查询
        mHomeParamsMapping.put("1601", 16); // 价格查询
        mHomeParamsMapping.put("1602", 17); // 电子检查单导航
        // 导诊
        mHomeParamsMapping.put("1701", 14); // 智能导诊
        // The count is fixed and does not depend on how many codes were put above.
        return HOME_ITEM_COUNT;
    }

    /**
     * @param functionCode MobileFunctionList 中的功能编码
     * @param itemCount    只考虑下标小于该数的功能项
     * @return 首页功能项下标；没有对应项时为 -1
     */
    public int isShowHomeItem(String functionCode, int itemCount) {
        // An empty table means it was never built, so callers need not call initHomeParamsMapping
        // first.
        if (mHomeParamsMapping.isEmpty()) {
            initHomeParamsMapping();
        }
        if (functionCode == null) {
            return -1;
        }
        // The code is trimmed before lookup, so " 1205 " finds the same index as "1205".
        Integer pos = mHomeParamsMapping.get(functionCode.trim());
        // Indices at or above itemCount count as absent. Code "1205" maps to 18, so itemCount 18
        // gives -1 and itemCount 19 gives 18.
        if (pos == null || pos >= itemCount) {
            return -1;
        }
        return pos;
    }

    /**
     * 拆分逗号分隔的多值参数
     *
     * @return 不为 null；参数为 null 或空时为空列表
     */
    public static List<String> getFields(String multiValue) {
        List<String> fields = new ArrayList<String>();
        if (multiValue == null) {
            return fields;
        }
        // Empty pieces are dropped: " a, ,b," gives [a, b].
        for (String field : multiValue.split(",")) {
            String f = field.trim();
            if (f.length() > 0) {
                fields.add(f);
            }
        }
        return fields;
    }

    /**
     * @return 参数值，不为 null（没有时为空串）
     */
    public static String getValue(Map<String, String> params, String key) {
        if (params == null || key == null) {
            return "";
        }
        String value = params.get(key);
        // Values are trimmed, so " 1 " later counts as "1".
        return value == null ? "" : value.trim();
    }

    public static boolean isShow(String code, List<String> fields) {
        // Exact, case-sensitive match on the code as given; the code is not trimmed.
        return fields != null && fields.contains(code);
    }

    /**
     * 开关参数是否为 "1"
     */
    public static boolean hasFunction(Map<String, String> params, String key) {
        // Only "1" turns a switch on; "01", "true" and an absent key all read as off.
        return "1".equals(getValue(params, key));
    }

    public static boolean hasSubHospitals(Map<String, String> params) {
        return hasFunction(params, "HasSubHospitals");
    }

    /**
     * 科室层级：1 一级，2 两级；未配置为 1
     */
    public static int getDepthOfDept(Map<String, String> params) {
        // Any value other than "2", including "3" or an empty one, gives 1.
        return "2".equals(getValue(params, "DepthOfDept")) ? 2 : 1;
    }

    public static boolean hasDeptQueue(Map<String, String> params) {
        return hasFunction(params, "HasDeptQueue");
    }

    public static boolean hasDrugQueue(Map<String, String> params) {
        return hasFunction(params, "HasDrugQueue");
    }

    /**
     * 预约号源是否有具体时间点
     */
    public static boolean hasOrderDetailTime() {
        // If GlobalSettings holds no map, getValue returns "" and the switch reads as off.
        return hasFunction(GlobalSettings.INSTANCE.getHospitalParams(), "HasOrderDetailTime");
    }

    /**
     * 是否先选日期再选科室
     */
    public static boolean isShowDateBeforeDepartSelect() {
        return hasFunction(GlobalSettings.INSTANCE.getHospitalParams(), "IsShowDateBeforeDepartSelect");
    }

    /**
     * 是否显示医生类别（号别）选择
     */
    public static boolean isShowDoctorCategory() {
        return hasFunction(GlobalSettings.INSTANCE.getHospitalParams(), "IsShowDoctorCategory");
    }

    /**
     * 是否显示预约识别码：1 显示
     */
    public static int isShowOrderIdentity() {
        // Same switch test as the others, returned as 1 or 0 instead of a boolean.
        return hasFunction(GlobalSettings.INSTANCE.getHospitalParams(), "IsShowOrderIdentity") ? 1 : 0;
    }

    public static boolean canCancelAppointment() {
        return hasFunction(GlobalSettings.INSTANCE.getHospitalParams(), "CanCancelAppointment");
    }
}
