/*
 * Plain holder of a transaction serial number and a note, each with its own getter and setter.
 */
package com.peldalin.selfplatform.module.net.response;

public class G1512 {
	private String TranSerNo;
	private String Note;
	public String getTranSerNo() {
		return TranSerNo;
	}
	public void setTranSerNo(String tranSerNo) {
		TranSerNo = tranSerNo;
	}
	public String getNote() {
		return Note;
	}
	public void setNote(String note) {
		Note = note;
	}
}
