/*
 * Holds one person's base record as a plain serializable bean: twenty-six private fields, each
 * with a getter and setter that read or write the field directly, with no checks or conversion. An
 * object starts empty, with only EhrID set, or with every field set at once. Later changes go
 * through the setters. Nothing in the class validates, copies or derives values, so a caller reads
 * back exactly what was stored.
 */
package com.peldalin.selfplatform.db.gen;

public class T_Phr_BaseInfo implements java.io.Serializable {

    /**
     * The only field the one-argument constructor fills; nothing here enforces that it is set or
     * unique.
     */
    private String EhrID;
    private String EhrCode;
    private String Name;
    /**
     * Coded values are kept as boxed Integer, so null stays distinct from 0 and marks a value that
     * was never supplied; the class does not limit the range of any code.
     */
    private Integer Sex;
    /**
     * Stored by reference: getBirthDay returns this same Date object and setBirthDay keeps the
     * caller's object, so a later setTime on that Date elsewhere also changes this record.
     */
    private java.util.Date BirthDay;
    private String IDCard;
    private String NowAddressCode;
    private String NowAddress;
    private String RegAddressCode;
    private String RegAddress;
    private String WorkUnit;
    private String SelfPhone;
    private String RelationName;
    private String RelationPhone;
    /**
     * Like Sex, each of these seven Integer codes may be null and accepts any int value.
     */
    private Integer LiveType;
    private Integer Nation;
    private Integer BloodType;
    private Integer EduDegree;
    private Integer Occupation;
    private Integer MaritalStatus;
    private Integer PayType;
    private String OlderDisease;
    private String CreateOrg;
    private String CreateMan;
    /**
     * Boxed Long, so an unset value reads back as null rather than 0.
     */
    private Long UserId;
    private String Alias;

    /**
     * Leaves every field null until it is filled through the setters.
     */
    public T_Phr_BaseInfo() {
    }

    /**
     * Sets EhrID alone and leaves the other twenty-five fields null.
     */
    public T_Phr_BaseInfo(String EhrID) {
        this.EhrID = EhrID;
    }

    /**
     * Assigns each argument to the field of the same name, in declaration order; the arguments are
     * positional and many are String, so swapping two of them, for example NowAddress and
     * RegAddress, still compiles but stores each value under the wrong field.
     */
    public T_Phr_BaseInfo(String EhrID, String EhrCode, String Name, Integer Sex, java.util.Date BirthDay, String IDCard, String NowAddressCode, String NowAddress, String RegAddressCode, String RegAddress, String WorkUnit, String SelfPhone, String RelationName, String RelationPhone, Integer LiveType, Integer Nation, Integer BloodType, Integer EduDegree, Integer Occupation, Integer MaritalStatus, Integer PayType, String OlderDisease, String CreateOrg, String CreateMan, Long UserId, String Alias) {
        this.EhrID = EhrID;
        this.EhrCode = EhrCode;
        this.Name = Name;
        this.Sex = Sex;
        this.BirthDay = BirthDay;
        this.IDCard = IDCard;
        this.NowAddressCode = NowAddressCode;
        this.NowAddress = NowAddress;
        this.RegAddressCode = RegAddressCode;
        this.RegAddress = RegAddress;
        this.WorkUnit = WorkUnit;
        this.SelfPhone = SelfPhone;
        this.RelationName = RelationName;
        this.RelationPhone = RelationPhone;
        this.LiveType = LiveType;
        this.Nation = Nation;
        this.BloodType = BloodType;
        this.EduDegree = EduDegree;
        this.Occupation = Occupation;
        this.MaritalStatus = MaritalStatus;
        this.PayType = PayType;
        this.OlderDisease = OlderDisease;
        this.CreateOrg = CreateOrg;
        this.CreateMan = CreateMan;
        this.UserId = UserId;
        this.Alias = Alias;
    }

    public String getEhrID() {
        return EhrID;
    }

    public void setEhrID(String EhrID) {
        this.EhrID = EhrID;
    }

    public String getEhrCode() {
        return EhrCode;
    }

    public void setEhrCode(String EhrCode) {
        this.EhrCode = EhrCode;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public Integer getSex() {
        return Sex;
    }

    public void setSex(Integer Sex) {
        this.Sex = Sex;
    }

    public java.util.Date getBirthDay() {
        return BirthDay;
    }

    /**
     * Keeps the given object rather than a copy; passing null clears the birthday.
     */
    public void setBirthDay(java.util.Date BirthDay) {
        this.BirthDay = BirthDay;
    }

    public String getIDCard() {
        return IDCard;
    }

    public void setIDCard(String IDCard) {
        this.IDCard = IDCard;
    }

    public String getNowAddressCode() {
        return NowAddressCode;
    }

    public void setNowAddressCode(String NowAddressCode) {
        this.NowAddressCode = NowAddressCode;
    }

    public String getNowAddress() {
        return NowAddress;
    }

    public void setNowAddress(String NowAddress) {
        this.NowAddress = NowAddress;
    }

    public String getRegAddressCode() {
        return RegAddressCode;
    }

    public void setRegAddressCode(String RegAddressCode) {
        this.RegAddressCode = RegAddressCode;
    }

    public String getRegAddress() {
        return RegAddress;
    }

    public void setRegAddress(String RegAddress) {
        this.RegAddress = RegAddress;
    }

    public String getWorkUnit() {
        return WorkUnit;
    }

    public void setWorkUnit(String WorkUnit) {
        this.WorkUnit = WorkUnit;
    }

    public String getSelfPhone() {
        return SelfPhone;
    }

    public void setSelfPhone(String SelfPhone) {
        this.SelfPhone = SelfPhone;
    }

    public String getRelationName() {
        return RelationName;
    }

    public void setRelationName(String RelationName) {
        this.RelationName = RelationName;
    }

    public String getRelationPhone() {
        return RelationPhone;
    }

    public void setRelationPhone(String RelationPhone) {
        this.RelationPhone = RelationPhone;
    }

    public Integer getLiveType() {
        return LiveType;
    }

    public void setLiveType(Integer LiveType) {
        this.LiveType = LiveType;
    }

    public Integer getNation() {
        return Nation;
    }

    public void setNation(Integer Nation) {
        this.Nation = Nation;
    }

    public Integer getBloodType() {
        return BloodType;
    }

    public void setBloodType(Integer BloodType) {
        this.BloodType = BloodType;
    }

    public Integer getEduDegree() {
        return EduDegree;
    }

    public void setEduDegree(Integer EduDegree) {
        this.EduDegree = EduDegree;
    }

    public Integer getOccupation() {
        return Occupation;
    }

    public void setOccupation(Integer Occupation) {
        this.Occupation = Occupation;
    }

    public Integer getMaritalStatus() {
        return MaritalStatus;
    }

    public void setMaritalStatus(Integer MaritalStatus) {
        this.MaritalStatus = MaritalStatus;
    }

    public Integer getPayType() {
        return PayType;
    }

    public void setPayType(Integer PayType) {
        this.PayType = PayType;
    }

    public String getOlderDisease() {
        return OlderDisease;
    }

    public void setOlderDisease(String OlderDisease) {
        this.OlderDisease = OlderDisease;
    }

    public String getCreateOrg() {
        return CreateOrg;
    }

    public void setCreateOrg(String CreateOrg) {
        this.CreateOrg = CreateOrg;
    }

    public String getCreateMan() {
        return CreateMan;
    }

    public void setCreateMan(String CreateMan) {
        this.CreateMan = CreateMan;
    }

    public Long getUserId() {
        return UserId;
    }

    public void setUserId(Long UserId) {
        this.UserId = UserId;
    }

    public String getAlias() {
        return Alias;
    }

    public void setAlias(String Alias) {
        this.Alias = Alias;
    }

}
