/*
 * Holds the same thirteen user fields as T_UserInfo, each with a plain getter and setter and no
 * validation. The last identifier is named EnhrId here rather than EhrId, so code that copies
 * between the two classes by accessor name will not match that field.
 */
package com.peldalin.selfplatform.db.gen;

import java.util.Date;

public class User {
	private Long UserId;
	private String UserCode;
	private String UserName;
	private String NickName;
	private String UserPwd;
	private String MobilePhone;
	private String EMail;
	private String RoleCode;
	/**
	 * Kept as text, unlike RecordDate; nothing in this class checks its format.
	 */
	private String RegDate;//注册日期
	private String UserStatus;
	private String RecordMan;
	private Date RecordDate;
	private String EnhrId;
	
	public User() {
		
	}
	/**
	 * Only UserId is set; all other fields stay null.
	 */
	public User(Long UserId){
		this.setUserId(UserId);
	}
	
		
	/**
	 * Parameters are lower-camel and fields upper-camel, so assignments such as UserId = userId
	 * reach the fields only because of that case difference. Renaming a parameter to match its
	 * field would make the assignment write the parameter to itself.
	 */
	public User(Long userId, String userCode, String userName,
			String nickName, String userPwd, String mobilePhone, String eMail,
			String roleCode, String regDate, String userStatus,
			String recordMan, Date recordDate, String enhrId) {
		super();
		UserId = userId;
		UserCode = userCode;
		UserName = userName;
		NickName = nickName;
		UserPwd = userPwd;
		MobilePhone = mobilePhone;
		EMail = eMail;
		RoleCode = roleCode;
		RegDate = regDate;
		UserStatus = userStatus;
		RecordMan = recordMan;
		RecordDate = recordDate;
		EnhrId = enhrId;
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
	 * Hands back the stored Date itself, so mutating it changes this object too.
	 */
	public Date getRecordDate() {
		return RecordDate;
	}
	public void setRecordDate(Date RecordDate) {
		this.RecordDate = RecordDate;
	}
	public String getEnhrId() {
		return EnhrId;
	}
	public void setEnhrId(String EnhrId) {
		this.EnhrId = EnhrId;
	}

}
