/*
 * Describes one booked appointment: order number, state and identity, date, time slot and window,
 * department, doctor, rank, source, total fee, payment mode and transaction serial. OrderNo,
 * OrderIdentity, RegSourceID, PayMode and TranSerNo share names with fields of T1512, so a record
 * can supply those values for a cancellation request. All fields are read-only.
 */
package com.peldalin.selfplatform.module.net.response;

/**
 * Appointment record (1510). OrderState 1 = cancellable; TimeRegion is an int here (0 = none).
 */
public class G1510 {
    //预约单号
    private String OrderNo;

    //预约状态
    private int OrderState;

    //预约识别码
    private String OrderIdentity;

    //预约日期
    private String OrderDate;

    //时段
    private int TimeRegion;

    //开始时间
    private String StartTime;

    //结束时间
    private String EndTime;

    //科室名称
    private String DeptName;

    //医生姓名
    private String DoctName;

    //级别名称
    private String RankName;

    //号源ID
    private String RegSourceID;

    //号源名称
    private String RegSourceName;

    //总挂号费
    private double TotalRegFee;

    //支付方式
    private String PayMode;

    //交易流水号
    private String TranSerNo;

    public String getOrderNo() {
        return OrderNo;
    }

    /**
     * The state is a primitive int, so a missing state reads as 0, which is not the cancellable
     * value 1.
     */
    public int getOrderState() {
        return OrderState;
    }

    public String getOrderIdentity() {
        return OrderIdentity;
    }

    public String getOrderDate() {
        return OrderDate;
    }

    /**
     * This int differs from the text TimeRegion of G1310 and G1417, so the two cannot be compared
     * without converting one of them.
     */
    public int getTimeRegion() {
        return TimeRegion;
    }

    public String getStartTime() {
        return StartTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public String getDeptName() {
        return DeptName;
    }

    public String getDoctName() {
        return DoctName;
    }

    public String getRankName() {
        return RankName;
    }

    public String getRegSourceID() {
        return RegSourceID;
    }

    public String getRegSourceName() {
        return RegSourceName;
    }

    public double getTotalRegFee() {
        return TotalRegFee;
    }

    public String getPayMode() {
        return PayMode;
    }

    public String getTranSerNo() {
        return TranSerNo;
    }
}
