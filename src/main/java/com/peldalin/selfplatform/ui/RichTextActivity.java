/*
 * Shows one department's introduction. onCreate reads a caller tag and a G1211 department from the
 * intent extras, sets the title, and runs a background request with function code 1032 for that
 * department ID. A non-empty introduction fills the text view. Missing data, an empty result or a
 * failed call shows a toast and posts message 8193, which the handler turns into closing the
 * screen one second later.
 */
package com.peldalin.selfplatform.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.JsonUtil;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.request.Request;
import com.peldalin.selfplatform.module.net.request.T1032;
import com.peldalin.selfplatform.module.net.request.THeader;
import com.peldalin.selfplatform.module.net.response.G1211;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.fragment.ExpandableDepartFragment;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class RichTextActivity extends BaseActivity {

	private TextView mTvContent;
	private View mLoadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rich_text);
		addHomeButton();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// initViews has to run before the extras are handled, because retToBack and the callbacks
		// use mTvContent and mHandler.
		initViews();
		initEvents();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// If extras exist but have no caller key, the screen stays open and blank.
			if (extras.containsKey("key_caller_spec")) {
				handleCaller(extras.getString("key_caller_spec"), extras);
			}
		} else {
			retToBack();
		}
	}

	private void retToBack() {
		String msg = "暂无简介";
        mTvContent.setText(msg);
        showToast(msg);
        // The 1000 ms delay keeps the screen visible long enough for the toast before the handler
        // finishes it.
        mHandler.sendEmptyMessageDelayed(8193, 1000);
	}

	private void handleCaller(String callerSpec, Bundle extras) {
		// Only a call from ExpandableDepartFragment loads anything; any other caller tag leaves
		// the screen blank and open.
		if (callerSpec.equals(ExpandableDepartFragment.class.getSimpleName())) {
			if (extras.containsKey("Dept")) {
				G1211 dept = (G1211) extras.get("Dept");
				setTitle(dept.getDeptName());
				loadDeptIntroAsync(dept.getDeptID());
			} else
				retToBack();
		}
	}

	private void loadDeptIntroAsync(final String deptID) {
		doProgressAsyncTask(mLoadingView, new AsyncCallback<String>() {

			@Override
			public String callAsync() throws Exception {
				final Request<T1032> request = new Request<T1032>();
				request.setHeader(new THeader());
				request.getHeader().setFunCode(1032);
				request.getHeader().setAppTypeCode("9");
				request.getHeader().setAppCode("2");
				request.getHeader().setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));

				request.setBody(new T1032());
				request.getBody().setHospCode(WebUtil.HOSP_CODE);
				request.getBody().setDeptID(deptID);

				final JSONObject json = WebUtil.httpExecute(request, true);
				// TypeToken keeps the generic List<G1211> type, which erasure would otherwise
				// lose, so JsonUtil can build the list from the "Item" field.
				Type listType = new TypeToken<List<G1211>>(){}.getType();
				List<G1211> depts = JsonUtil.toListObject(json, "Item", G1211.class, listType);
				// Only the first returned department's introduction is used, matching the single
				// department ID sent.
				return depts.get(0).getIntroduction();
			}

			@Override            
			public void onPostCall(String result) {
                // Both null and an empty string count as no introduction and lead to the closing
                // path.
                if(!TextUtils.isEmpty(result))
				    mTvContent.setText(result);
                else
                    retToBack();
			}

			@Override
			public void onCallFailed(Exception ex) {
				// Falls back to a string resource when the exception carries no message.
				if (ex.getLocalizedMessage() != null)
					showToast(ex.getLocalizedMessage());
				else
					showToast(R.string.msg_service_disconnected);
                mHandler.sendEmptyMessageDelayed(8193, 1000);
			}

		});
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		mTvContent = (TextView) findViewById(android.R.id.text1);
		mLoadingView = findViewById(R.id.loadingview);
		
		// Message 8193 closes the screen with the slide-out animation
		mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 8193:
					finish(R.anim.push_right_in, R.anim.push_right_out);
					break;
					default:
						break;
				}
				// Returning false lets the Handler go on to its own handleMessage after this
				// callback.
				return false;
			}
			
		});
	}

	@Override
	protected void initEvents() {
	}

}
