/*
 * Describes one doctor as returned by the server: record ID, name, class code, title, photo URL,
 * speciality and profile text, all exposed through getters only.
 */
package com.peldalin.selfplatform.module.net.response;

/**
 * Doctor (1033). DoctorClass is the Code of a G1034.
 */
public class G1033 {
    //信息ID
    private String RecordId;

    //姓名
    private String Name;

    //医生类别
    private String DoctorClass;

    //职称
    private String Profession;

    //照片
    private String ImageUrl;

    //擅长
    private String Specify;

    //简介
    private String Remind;

    public String getRecordId() {
        return RecordId;
    }

    public String getName() {
        return Name;
    }

    /**
     * Match this against G1034.getCode() to find the class name to display.
     */
    public String getDoctorClass() {
        return DoctorClass;
    }

    public String getProfession() {
        return Profession;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getSpecify() {
        return Specify;
    }

    public String getRemind() {
        return Remind;
    }
}
