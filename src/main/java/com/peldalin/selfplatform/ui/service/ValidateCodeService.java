/*
 * Holds one code and the time it was last issued, for matching input and a ten-minute expiry.
 */
package com.peldalin.selfplatform.ui.service;

import java.util.Date;

public class ValidateCodeService {
	
	private Date mStartDate = null;
	private String mCode = null;
	
	public void start(String code) {
		if (mStartDate != null) {
			mStartDate = null;
		}
		mStartDate = new Date();
		mCode = code;
	}
	
	public boolean isExpired() {
		Date curDate = new Date();
		// start must have run first, since mStartDate is null until then.
		long timeSpanNum = curDate.getTime() - mStartDate.getTime();
		// 10 min
		return timeSpanNum > 600000L;
	}
	
	public boolean isValid(String code) {
		// Null input or no code yet gives false.
		return code != null && mCode != null ? mCode.equals(code) : false;
	}

}
