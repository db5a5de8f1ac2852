/*
 * Request body that extends TBody with a single DoctorClassId string, read and written through
 * plain accessors.
 */
package com.peldalin.selfplatform.module.net.request;

public class T1034 extends TBody {
    //医生类别ID
    private String DoctorClassId;

    public String getDoctorClassId() {
        return DoctorClassId;
    }

    public void setDoctorClassId(String doctorClassId) {
        DoctorClassId = doctorClassId;
    }
}
