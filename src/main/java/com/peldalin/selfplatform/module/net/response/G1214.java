/*
 * Response data for a registration-fee result. It holds a transaction serial number, a breakdown
 * of the separate fees, the insurance-covered and personal shares, the visit location and waiting
 * number, a receipt number and a note. Every value is a String, so no amount is parsed, summed or
 * validated here. Each field starts null until its setter is called.
 */
package com.peldalin.selfplatform.module.net.response;

public class G1214 {

    //备注
    private String Note;

    //交易流水号
    private String TranSerNo;

    //总挂号费
    private String TotalRegFee;

    //挂号费
    private String RegFee;

    //诊疗费
    private String TreatFee;

    //服务类费用
    private String ServicesFee;

    //材料费
    private String MetaFee;

    //其他费用
    private String OtherFee;

    //病历本费
    private String PatientBookFee;

    //医保统筹金额
    private String MedInsureFee;

    //个人自付金额
    private String PersonalFee;

    //就诊地点
    private String TreatLocation;

    //候诊号
    private String WaitTreatNo;

    //收据号
    private String ReceiptNo;

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }

    public String getTranSerNo() {
        return TranSerNo;
    }

    public void setTranSerNo(String tranSerNo) {
        TranSerNo = tranSerNo;
    }

    /**
     * The total is returned exactly as stored; it is not recomputed from RegFee, TreatFee and the
     * other fee fields.
     */
    public String getTotalRegFee() {
        return TotalRegFee;
    }

    public void setTotalRegFee(String totalRegFee) {
        TotalRegFee = totalRegFee;
    }

    public String getRegFee() {
        return RegFee;
    }

    public void setRegFee(String regFee) {
        RegFee = regFee;
    }

    public String getTreatFee() {
        return TreatFee;
    }

    public void setTreatFee(String treatFee) {
        TreatFee = treatFee;
    }

    public String getServicesFee() {
        return ServicesFee;
    }

    public void setServicesFee(String servicesFee) {
        ServicesFee = servicesFee;
    }

    public String getMetaFee() {
        return MetaFee;
    }

    public void setMetaFee(String metaFee) {
        MetaFee = metaFee;
    }

    public String getOtherFee() {
        return OtherFee;
    }

    public void setOtherFee(String otherFee) {
        OtherFee = otherFee;
    }

    public String getPatientBookFee() {
        return PatientBookFee;
    }

    public void setPatientBookFee(String patientBookFee) {
        PatientBookFee = patientBookFee;
    }

    /**
     * The insurance share is kept as text like every other amount, so this class does no
     * arithmetic between it and PersonalFee.
     */
    public String getMedInsureFee() {
        return MedInsureFee;
    }

    public void setMedInsureFee(String medInsureFee) {
        MedInsureFee = medInsureFee;
    }

    public String getPersonalFee() {
        return PersonalFee;
    }

    public void setPersonalFee(String personalFee) {
        PersonalFee = personalFee;
    }

    public String getTreatLocation() {
        return TreatLocation;
    }

    public void setTreatLocation(String treatLocation) {
        TreatLocation = treatLocation;
    }

    /**
     * The waiting number is held as a string, so any leading zeros or letters in it are preserved
     * as given.
     */
    public String getWaitTreatNo() {
        return WaitTreatNo;
    }

    public void setWaitTreatNo(String waitTreatNo) {
        WaitTreatNo = waitTreatNo;
    }

    public String getReceiptNo() {
        return ReceiptNo;
    }

    public void setReceiptNo(String receiptNo) {
        ReceiptNo = receiptNo;
    }
}
