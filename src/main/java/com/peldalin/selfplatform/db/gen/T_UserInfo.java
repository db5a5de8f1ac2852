/*
 * Holds one user record as plain mutable fields: login and display names, password, contact
 * details, role, status, registration date, who recorded it and when, plus one more identifier.
 * Every value goes in and out through a matching setter and getter with no checks or conversions,
 * so null or any other value is stored exactly as given.
 */
package com.peldalin.selfplatform.db.gen;

import java.util.Date;

public class T_UserInfo {
	private Long UserId;
	private String UserCode;
	private String UserName;
	private String NickName;
	private String UserPwd;
	private String MobilePhone;
	private String EMail;
	private String RoleCode;
	/**
	 * RegDate is plain text, unlike RecordDate, so its format is whatever the caller stores;
	 * nothing here parses or validates it.
	 */
	private String RegDate;//注册日期
	private String UserStatus;
	private String RecordMan;
	private Date RecordDate;
	private String EhrId;
	
	public T_UserInfo() {
		
	}
	/**
	 * Sets only the id, through setUserId, and leaves every other field null.
	 */
	public T_UserInfo(Long UserId){
		this.setUserId(UserId);
	}
	
		
		/**
		 * Copies all thirteen arguments into the fields of the same name, in declaration order;
		 * RegDate must be passed as text and RecordDate as a Date.
		 */
		public T_UserInfo(Long UserId, String UserCode, String UserName,
				String NickName, String UserPwd, String MobilePhone,
				String EMail, String RoleCode, String RegDate,
				String UserStatus, String RecordMan, Date RecordDate,
				String EhrId) {
			this.UserId = UserId;
			this.UserCode = UserCode;
			this.UserName = UserName;
			this.NickName = NickName;
			this.UserPwd = UserPwd;
			this.MobilePhone = MobilePhone;
			this.EMail = EMail;
			this.RoleCode = RoleCode;
			this.RegDate = RegDate;
			this.UserStatus = UserStatus;
			this.RecordMan = RecordMan;
			this.RecordDate = RecordDate;
			this.EhrId = EhrId;
		}
	public Long getUserId() {
		return UserId;
	}
	public void setUserId(Long userId) {
		this.UserId = userId;
	}	
	public String getUserCode() {
		return UserCode;
	}
	public void setUserCode(String userCode) {
		this.UserCode = userCode;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String UserName) {
		this.UserName = UserName;
	}
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String NickName) {
		this.NickName = NickName;
	}
	public String getUserPwd() {
		return UserPwd;
	}
	public void setUserPwd(String UserPwd) {
		this.UserPwd = UserPwd;
	}
	public String getMobilePhone() {
		return MobilePhone;
	}
	public void setMobilePhone(String MobilePhone) {
		this.MobilePhone = MobilePhone;
	}
	public String getEMail() {
		return EMail;
	}
	public void setEMail(String EMail) {
		this.EMail = EMail;
	}
	public String getRoleCode() {
		return RoleCode;
	}
	public void setRoleCode(String RoleCode) {
		this.RoleCode = RoleCode;
	}
	public String getRegDate() {
		return RegDate;
	}
	public void setRegDate(String RegDate) {
		this.RegDate = RegDate;
	}
	public String getUserStatus() {
		return UserStatus;
	}
	public void setUserStatus(String UserStatus) {
		this.UserStatus = UserStatus;
	}
	public String getRecordMan() {
		return RecordMan;
	}
	public void setRecordMan(String RecordMan) {
		this.RecordMan = RecordMan;
	}
	/**
	 * Returns the stored Date object itself, so changing it through this reference also changes
	 * this record.
	 */
	public Date getRecordDate() {
		return RecordDate;
	}
	public void setRecordDate(Date RecordDate) {
		this.RecordDate = RecordDate;
	}
	public String getEhrId() {
		return EhrId;
	}
	public void setEhrId(String EhrId) {
		this.EhrId = EhrId;
	}

}
