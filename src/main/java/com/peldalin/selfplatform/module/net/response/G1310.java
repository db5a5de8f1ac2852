/*
 * Describes one past registration: its ID, date, time slot, department, doctor, source, rank and
 * total fee, all read-only. TimeRegion is text here, while G1510 keeps the same concept as an int,
 * so code handling both must convert between them.
 */
package com.peldalin.selfplatform.module.net.response;

/**
 * Registration record (1310). TimeRegion is a numeric text or null.
 */
public class G1310 {
    //挂号ID
    private String RegID;

    //挂号日期
    private String RegDate;

    //时段
    private String TimeRegion;

    //科室名称
    private String DeptName;

    //医生姓名
    private String DoctName;

    //号源名称
    private String RegSourceName;

    //级别名称
    private String RankName;

    //总挂号费
    private double TotalRegFee;

    public String getRegID() {
        return RegID;
    }

    public String getRegDate() {
        return RegDate;
    }

    public String getTimeRegion() {
        return TimeRegion;
    }

    public String getDeptName() {
        return DeptName;
    }

    public String getDoctName() {
        return DoctName;
    }

    public String getRegSourceName() {
        return RegSourceName;
    }

    public String getRankName() {
        return RankName;
    }

    /**
     * The fee is a primitive double, so a missing fee reads as 0.0.
     */
    public double getTotalRegFee() {
        return TotalRegFee;
    }
}
