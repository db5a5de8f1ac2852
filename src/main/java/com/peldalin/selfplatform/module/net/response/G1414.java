/*
 * Returns what a successful booking hands back: the order identity (a field T1512 also carries),
 * the waiting number and the treatment location.
 */
package com.peldalin.selfplatform.module.net.response;

/**
 * Appointment result (1414).
 */
public class G1414 {
    //预约识别码
    private String OrderIdentity;

    //候诊号
    private String WaitTreatNo;

    //就诊地点
    private String TreatLocation;

    public String getOrderIdentity() {
        return OrderIdentity;
    }

    public String getWaitTreatNo() {
        return WaitTreatNo;
    }

    public String getTreatLocation() {
        return TreatLocation;
    }
}
