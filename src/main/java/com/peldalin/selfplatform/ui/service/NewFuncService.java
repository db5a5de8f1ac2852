/*
 * Keeps a private "newFunc" preferences store that is wiped whenever the installed version code
 * differs from the one saved there, so state kept in it lasts for one app version. The constructor
 * builds the class map for the list type, opens the store and runs the version check.
 */
package com.peldalin.selfplatform.ui.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.ui.HospitalizationFeeActivity;
import com.peldalin.selfplatform.ui.WatingQueueActivity;

public class NewFuncService {
	
	private SparseArray<Class<?>> homeItemClass;
	private SharedPreferences mPrefrences;
	private SharedPreferences.Editor mEditor;
	private int mCurrentType;

	public NewFuncService(Context appContext, int currentListType) {
		mCurrentType = currentListType;
		switch (mCurrentType) {
		case 0:
			// homeItemClass is only built for type 0 and stays null for any other type.
			homeItemClass = new SparseArray<Class<?>>();
			homeItemClass.append(3, HospitalizationFeeActivity.class);
			homeItemClass.append(8, WatingQueueActivity.class);
			break;
		}
		mPrefrences = appContext.getSharedPreferences("newFunc", Context.MODE_PRIVATE);
		mEditor = mPrefrences.edit();
		
		checkIsNewApp(appContext);
	}

	/*
	 * When user install a new version of this app, this shared preference will
	 * reset to a new instance
	 */
	private void checkIsNewApp(Context appContext) {
		String key = "newFuncVer";
		int curVersion = CommonUtils.getAppVerCode(appContext);
		// With nothing stored, the default 1 counts as a match when the version code is also 1.
		// Otherwise, for example, stored 1 and current 5 clears every key and saves 5.
		int nfsVersion = mPrefrences.getInt(key, 1);
		if (curVersion != nfsVersion) {
			mEditor.clear();
			mEditor.putInt(key, curVersion);
			mEditor.commit();
		}
	}
}
