/*
 * Holds one row of the health-education datum table as plain fields with getters and setters, and
 * has no logic of its own. Every field is a reference type, so any of them can be null.
 * T_HealthEdu_DatumDao stores a null as SQL NULL and reads it back as null.
 */
package com.peldalin.selfplatform.db.gen;

/**
 * Entity mapped to table "T__HEALTH_EDU__DATUM".
 */
public class T_HealthEdu_Datum {

    /**
     * Primary key, which may be null on a new object. In that case the DAO lets SQLite assign a
     * row id on insert and then writes it back through setDatumCode.
     */
    private Long DatumCode;
    private String DatumName;
    private String DatumIntro;
    private Integer DatumClass;
    private String DatumContent;
    private String DatumPath;
    private String DatumSource;
    private String DatumAuthor;
    /**
     * Kept as a Date here, but the DAO persists it as milliseconds since the epoch.
     */
    private java.util.Date RecordDate;
    private String RecordMan;
    /**
     * Boxed, like DatumClass, so an unset value stays null rather than defaulting to 0.
     */
    private Integer Status;
    private String DatumLogo;

    public T_HealthEdu_Datum() {
    }

    /**
     * Key-only form that leaves every other field null.
     */
    public T_HealthEdu_Datum(Long DatumCode) {
        this.DatumCode = DatumCode;
    }

    /**
     * Parameter order matches the table's column order. The DAO's readEntity relies on this when
     * it passes cursor values positionally.
     */
    public T_HealthEdu_Datum(Long DatumCode, String DatumName, String DatumIntro, Integer DatumClass, String DatumContent, String DatumPath, String DatumSource, String DatumAuthor, java.util.Date RecordDate, String RecordMan, Integer Status, String DatumLogo) {
        this.DatumCode = DatumCode;
        this.DatumName = DatumName;
        this.DatumIntro = DatumIntro;
        this.DatumClass = DatumClass;
        this.DatumContent = DatumContent;
        this.DatumPath = DatumPath;
        this.DatumSource = DatumSource;
        this.DatumAuthor = DatumAuthor;
        this.RecordDate = RecordDate;
        this.RecordMan = RecordMan;
        this.Status = Status;
        this.DatumLogo = DatumLogo;
    }

    public Long getDatumCode() {
        return DatumCode;
    }

    public void setDatumCode(Long DatumCode) {
        this.DatumCode = DatumCode;
    }

    public String getDatumName() {
        return DatumName;
    }

    public void setDatumName(String DatumName) {
        this.DatumName = DatumName;
    }

    public String getDatumIntro() {
        return DatumIntro;
    }

    public void setDatumIntro(String DatumIntro) {
        this.DatumIntro = DatumIntro;
    }

    public Integer getDatumClass() {
        return DatumClass;
    }

    public void setDatumClass(Integer DatumClass) {
        this.DatumClass = DatumClass;
    }

    public String getDatumContent() {
        return DatumContent;
    }

    public void setDatumContent(String DatumContent) {
        this.DatumContent = DatumContent;
    }

    public String getDatumPath() {
        return DatumPath;
    }

    public void setDatumPath(String DatumPath) {
        this.DatumPath = DatumPath;
    }

    public String getDatumSource() {
        return DatumSource;
    }

    public void setDatumSource(String DatumSource) {
        this.DatumSource = DatumSource;
    }

    public String getDatumAuthor() {
        return DatumAuthor;
    }

    public void setDatumAuthor(String DatumAuthor) {
        this.DatumAuthor = DatumAuthor;
    }

    public java.util.Date getRecordDate() {
        return RecordDate;
    }

    public void setRecordDate(java.util.Date RecordDate) {
        this.RecordDate = RecordDate;
    }

    public String getRecordMan() {
        return RecordMan;
    }

    public void setRecordMan(String RecordMan) {
        this.RecordMan = RecordMan;
    }

    public Integer getStatus() {
        return Status;
    }

    public void setStatus(Integer Status) {
        this.Status = Status;
    }

    public String getDatumLogo() {
        return DatumLogo;
    }

    public void setDatumLogo(String DatumLogo) {
        this.DatumLogo = DatumLogo;
    }

}
