package com.peldalin.selfplatform.module.net.request;

/**
 * Base of the hospital (HIS) request bodies. Subclasses declare their own fields (Note, DeptID, ...), so none of those may be added here.
 */
public class TBody {
    //医院编码
    private String HospCode;

    //终端编号
    private String TerminalNo;

    public String getHospCode() {
        return HospCode;
    }

    public void setHospCode(String hospCode) {
        HospCode = hospCode;
    }

    public String getTerminalNo() {
        return TerminalNo;
    }

    public void setTerminalNo(String terminalNo) {
        TerminalNo = terminalNo;
    }
}
