/*
 * Shows a patient's registration records and appointment records as swipeable tabs, each a list
 * fragment fed by its own background loader (id 0 for registrations, id 1 for appointments).
 * Hospital parameters decide which tabs exist, and the month picker writes a static date range
 * that both loaders read when they query the server. Each loader resolves a bound medical card and
 * patient info before fetching records, and reports failures or the found card back to the
 * activity through EventBus. Tab switches, month picks and a local "RegisterInfo" broadcast
 * destroy and restart the loaders so the lists reload for the current range.
 */
package com.peldalin.selfplatform.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.interfaces.INoCardCallback;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.common.utils.NetworkUtil;
import com.peldalin.selfplatform.config.HospitalParams;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.response.G1011;
import com.peldalin.selfplatform.module.net.response.G1310;
import com.peldalin.selfplatform.module.net.response.G1510;
import com.peldalin.selfplatform.ui.adapter.AppointmentAdapter;
import com.peldalin.selfplatform.ui.adapter.RegisterAdapter;
import com.peldalin.selfplatform.ui.adapter.TabsAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.view.MonthSelectWidget;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class RegisterInfoActivity extends BaseActivity {

	/**
	 * Tab tags identify the tabs for onTabChanged, onEvent(String) and the saved "tab" state, so
	 * they must stay unique and stable.
	 */
	private static final String TAB_TAG_REGIST = "tag_regist";
	private static final String TAB_TAG_APPOINT = "tag_appointment";

	/** Handler message: finish the activity after a delay. */
	private static final int DELAY = 8193;

	/**
	 * Values for RegisterEvent.status; onEventMainThread switches on them to decide between
	 * storing the card, offering to bind one, or showing a toast.
	 */
	private static final int STATUS_OK = 0;
	private static final int STATUS_NO_CARD = 1;
	private static final int STATUS_ERROR = 2;

	/**
	 * Values for RegisterEvent.type, naming the step that produced the event: card lookup, patient
	 * lookup or record query.
	 */
	private static final int EVENT_TYPE_GET_CARD = 10;
	private static final int EVENT_TYPE_GET_PATIENT = 11;
	private static final int EVENT_TYPE_GET_RECORD = 12;

	TabHost mTabHost;
	ViewPager mViewPager;
	TabsAdapter mTabsAdapter;
	/**
	 * Static so the static nested loaders can read the range through getStartDate/getEndDate
	 * without holding the activity; written by updateMonthWidget and the month listener.
	 */
	private static String mStrDateStart;
	private static String mStrDateEnd;
	private MonthSelectWidget mMonthSelectWidget;
	/**
	 * Card record reported by the last successful load; fragments read it in onCreateLoader and
	 * pass it to new loaders so they can skip the card lookup.
	 */
	private ExT_Phr_CardBindRec mCardInfo = null;

	/**
	 * Set from the hospital's MobileFunctionList in handleHospitalParams; they decide which tabs
	 * are added and which loader ids updateData restarts.
	 */
	private boolean mIsRegistEnabled = false;
	private boolean mIsAppointEnabled = false;

	BroadcastReceiver receiver = new BroadcastReceiver() { //这里是用广播，刷新数据
		@Override
		public void onReceive(Context context, Intent intent) {
			updateData();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserved_record);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		IntentFilter intentFilter = new IntentFilter();
		// The action string must match what senders broadcast; the receiver is registered here and
		// unregistered in onDestroy to match the activity lifetime.
		intentFilter.addAction("RegisterInfo");
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		localBroadcastManager.registerReceiver(receiver, intentFilter);

		// Must run before initTabHost, which reads the two enabled flags to decide which tabs to
		// add.
		handleHospitalParams(); //处理标识（显示哪一些）
		// Must run before initTabHost, since handleOrderDateParams there uses mMonthSelectWidget,
		// which is found here.
		initViews();
		initTabHost(savedInstanceState);
		initEvents();
		EventBus.getDefault().register(this);
		// Sets the picker's maximum date for whichever tab is current and seeds the static date
		// range before any loader reads it.
		updateMonthWidget(mTabHost.getCurrentTabTag().equalsIgnoreCase(TAB_TAG_APPOINT));
	}

	/**
	 * Builds the tab host and pager, adds a tab for each enabled feature, and restores the saved
	 * tab by its tag.
	 */
	private void initTabHost(Bundle savedInstanceState) {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		final View tabs = findViewById(android.R.id.tabs);
		mTabHost.setup();
		mViewPager = (ViewPager) findViewById(R.id.pager);

		// Overrides onTabChanged so each switch also toggles the month picker and posts the tab
		// tag, which the activity's onEvent(String) receives to adjust the range and reload.
		mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager) {
			@Override
			public void onTabChanged(String tabId) {
				super.onTabChanged(tabId);
				handleOrderDateParams(tabId.equals(TAB_TAG_APPOINT));
				EventBus.getDefault().post(tabId); // onEvent(String): 按页签更新可选月份并重新加载
			}
		};
		if (mIsRegistEnabled) {
			mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_TAG_REGIST).setIndicator("挂号记录"), RegisterFragment.class, null);
		} else {
			// With only one feature enabled there is a single page, so the tab strip is hidden in
			// either branch.
			tabs.setVisibility(View.GONE);
		}
		if (mIsAppointEnabled) {
			mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_TAG_APPOINT).setIndicator("预约记录"), AppointmentFragment.class, null);
		} else {
			tabs.setVisibility(View.GONE);
		}

		// The appointment tab starts current only when it is the sole tab, so the picker
		// visibility is chosen for it in that case alone.
		handleOrderDateParams(!mIsRegistEnabled && mIsAppointEnabled);

		if (savedInstanceState != null) {
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}
	}

	/**
	 * Receives the tab tag posted from onTabChanged; recomputes the allowed months for that tab,
	 * then reloads both lists with the new range.
	 */
	public void onEvent(String event) {
		updateMonthWidget(event.equalsIgnoreCase(TAB_TAG_APPOINT));
		updateData();
	}

	/*刷新数据*/
	private void updateData() {
		if (mIsRegistEnabled) {
			getSupportLoaderManager().destroyLoader(0);
			getSupportLoaderManager().restartLoader(0, null, (RegisterFragment) mTabsAdapter.getCurrentItem(0));
			getSupportLoaderManager().destroyLoader(1);
			if (mIsAppointEnabled) getSupportLoaderManager().restartLoader(1, null, (AppointmentFragment) mTabsAdapter.getCurrentItem(1));
		} else {
			getSupportLoaderManager().destroyLoader(1);
			getSupportLoaderManager().restartLoader(1, null, (AppointmentFragment) mTabsAdapter.getCurrentItem(0));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under "tab" so initTabHost can restore the same tab after recreation.
		outState.putString("tab", mTabHost.getCurrentTabTag());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		localBroadcastManager.unregisterReceiver(receiver);
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void initViews() {
		mMonthSelectWidget = (MonthSelectWidget) findViewById(R.id.month_select);

		// The handler only reacts to DELAY, which is sent when the user declines to bind a card,
		// closing the screen after a pause.
		mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case DELAY:
					finish(R.anim.push_right_in, R.anim.push_right_out);
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Function code "1002" enables the registration tab and "1001" the appointment tab; flags stay
	 * false when the code is absent.
	 */
	private void handleHospitalParams() {
		List<String> params = HospitalParams.getFields(GlobalSettings.INSTANCE.getHospitalParams().get("MobileFunctionList"));
		if (HospitalParams.isShow("1002", params)) {
			mIsRegistEnabled = true;
		}
		if (HospitalParams.isShow("1001", params)) {
			mIsAppointEnabled = true;
		}
	}

	/**
	 * Read by the loaders on their background threads when querying records; the values are
	 * whatever updateMonthWidget or the month listener last wrote.
	 */
	public static String getStartDate() {
		return mStrDateStart;
	}

	public static String getEndDate() {
		return mStrDateEnd;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applied after super so the closing uses the same right-slide animation as the home
		// button.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button closes with the same slide animation; super is still called with the
			// item afterwards.
			finish(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 *挂号记录
	 */
	public static class RegisterFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<G1310>> {

		List<G1310> mInfos = null;
		RegisterAdapter mAdapter = null;
		private ExT_Phr_CardBindRec mCardInfo = null;
		private View mLoadingContainer = null;
		private TextView mEmptyText = null;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			Logger.d("regist", "onCreateView");
			View v = inflater.inflate(R.layout.layout_fragment_list, container, false);
			mEmptyText = (TextView) v.findViewById(android.R.id.empty);
			mLoadingContainer = v.findViewById(R.id.progressContainer);
			return v;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			Logger.d("regist", "onActivityCreated");

			// Adapter and list are created here rather than in onCreate because the views they
			// touch only exist after onCreateView.
			mInfos = new ArrayList<>();
			mAdapter = new RegisterAdapter(getActivity(), mInfos);
			setListAdapter(mAdapter);
			setListShown(false);
			setEmptyText("没有挂号记录!");

			ListView lv = getListView();
			lv.setDivider(null);
			// initLoader reuses an existing loader with id 0 if the activity already restarted it.
			getLoaderManager().initLoader(0, null, this);
		}

		@Override
		public void setListAdapter(ListAdapter adapter) {
			// Installs mAdapter on the list view directly, whatever adapter is passed.
			ListView v = getListView();
			v.setAdapter(mAdapter);
		}

		/**
		 * Only position 0 refers to this list; other positions are left to the appointment
		 * fragment.
		 */
		public void onEvent(UpdateEvent event) {
			if (event.pos == 0) {
				getLoaderManager().restartLoader(0, null, this);
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}

		@Override
		public void onPause() {
			super.onPause();
		}

		@Override
		public void setListShown(boolean shown) {
			// When shown, the empty text appears only if no records were loaded; the progress view
			// is hidden in both cases. When not shown only the progress view changes.
			if (shown) {
				if (mInfos.isEmpty()) {
					mEmptyText.setVisibility(View.VISIBLE);
				} else {
					mEmptyText.setVisibility(View.GONE);
				}
				mLoadingContainer.setVisibility(View.GONE);
			} else {
				mLoadingContainer.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void setEmptyText(CharSequence text) {
			mEmptyText.setText(text);
			mEmptyText.setVisibility(View.GONE);
		}

		@Override
		public Loader<List<G1310>> onCreateLoader(int id, Bundle args) {
			Logger.d("regist", "onCreateLoader");
			// Takes the card stored by the activity; when null the loader looks the card up
			// itself.
			mCardInfo = ((RegisterInfoActivity) getActivity()).getCardInfo();
			// Clears the old rows and shows progress so results from a previous month are not
			// displayed while the new range loads.
			mInfos.clear();
			mAdapter.notifyDataSetChanged();
			setListShown(false);
			mEmptyText.setVisibility(View.GONE);
			return new RegisterLoader(getActivity(), mCardInfo);
		}

		@Override
		public void onLoadFinished(Loader<List<G1310>> loader, List<G1310> data) {
			Logger.d("regist", "onLoadFinished");
			mInfos.clear();
			// A null result, returned on every failure path, leaves the list empty so the empty
			// text is shown.
			if (data != null && !data.isEmpty()) {
				// Removes every null entry one at a time so the adapter only receives real
				// records.
				while (data.contains(null))
					data.remove(null);
				mInfos.addAll(data);
			}
			mAdapter.notifyDataSetChanged();

			setListShown(true);
		}

		@Override
		public void onLoaderReset(Loader<List<G1310>> loader) {
			mInfos.clear();
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs the card, patient and registration-record lookups off the main thread; failures are
	 * posted as RegisterEvents and yield a null result.
	 */
	private static class RegisterLoader extends AsyncTaskLoader<List<G1310>> {

		private List<G1310> mInfos = null;
		private ExT_Phr_CardBindRec mCardInfo = null;
		private BaseActivity mBaseActivity;

		public RegisterLoader(Context context, ExT_Phr_CardBindRec cardinfo) {
			super(context);
			mBaseActivity = (BaseActivity) context;
			mCardInfo = cardinfo;
		}

		@Override
		public List<G1310> loadInBackground() {
			RegisterEvent event = new RegisterEvent();
			ExT_Phr_CardBindRec rec = mCardInfo;
			T_Phr_BaseInfo curMember = GlobalSettings.INSTANCE.getCurrentFamilyAccount();

			// Without a card from the activity, the first card bound to the current family account
			// is used; no network or an exception ends the load with a GET_CARD error.
			if (rec == null) {
				try {
					if (NetworkUtil.isServiceAvaliable(getContext())) {
						List<ExT_Phr_CardBindRec> recs = ApiCodeTemplate.getBindedCard(curMember);
						if (recs == null || recs.isEmpty()) {
							rec = null;
						} else {
							rec = recs.get(0);
						}
					} else {
						event.status = STATUS_ERROR;
						event.type = EVENT_TYPE_GET_CARD;
						event.msg = getContext().getString(R.string.msg_service_disconnected);
						EventBus.getDefault().post(event);
						return null;
					}
				} catch (Exception e) {
					event.status = STATUS_ERROR;
					event.type = EVENT_TYPE_GET_CARD;
					event.msg = getContext().getString(R.string.msg_service_disconnected);
					EventBus.getDefault().post(event);
					return null;
				}
			}

			if (rec != null) {

				// When no patient info is cached only the patient id is stored; otherwise patient
				// info is fetched again and checked against the card before being cached.
				if (GlobalSettings.INSTANCE.getCurPatientInfo() == null) {
					GlobalSettings.INSTANCE.setCurPatientId(rec.getPatientID());
				} else {
					G1011 patient;
					try {
						patient = ApiCodeTemplate.getPatientInfo(mBaseActivity, rec);
					} catch (Exception e) {
						Logger.e("RegisterInfoActivity", "RegisterLoader#getPaitent", e);
						event.status = STATUS_ERROR;
						event.type = EVENT_TYPE_GET_PATIENT;
						event.msg = getContext().getString(R.string.msg_service_disconnected);
						EventBus.getDefault().post(event);
						return null;
					}

					// A failed logout check ends the load with an error message asking the user to
					// bind a card again.
					if (!ApiCodeTemplate.checkMedicalCardLogout(mBaseActivity, patient, curMember, null)) {
						event.status = STATUS_ERROR;
						event.msg = "您的诊疗卡不存在或已被注销，请重新绑卡！";
						EventBus.getDefault().post(event);
						return null;

					}
					if (patient == null) {
						event.status = STATUS_ERROR;
						event.msg = getContext().getString(R.string.msg_empty_no_patient);
						EventBus.getDefault().post(event);
						return null;
					}
					GlobalSettings.INSTANCE.setCurPatientInfo(patient);
				}
			} else {
				event.status = STATUS_NO_CARD;
				event.msg = getContext().getString(R.string.msg_empty_no_card);
				EventBus.getDefault().post(event);

				return null;
			}

			event.data = rec;
			event.status = STATUS_OK;
			// Posts the card record object itself, not the RegisterEvent built above.
			EventBus.getDefault().post(rec);

			List<G1310> appointInfo = null;
			try {
				// Queries registrations for the static range the month picker last set.
				appointInfo = ApiCodeTemplate.getRegisertInfo(rec, getStartDate(), getEndDate());
			} catch (Exception e) {
				Logger.e("RegisterInfoActivity", "RegisterLoader#getRegisertInfo", e);
				event.status = STATUS_ERROR;
				event.type = EVENT_TYPE_GET_RECORD;
				// The exception's own message is preferred for the toast, falling back to the
				// generic disconnected text.
				if (e.getLocalizedMessage() != null) {
					event.msg = e.getLocalizedMessage();
				} else {
					event.msg = getContext().getString(R.string.msg_service_disconnected);
				}
				EventBus.getDefault().post(event);
				return null;
			}

			return appointInfo;
		}

		@Override
		public void deliverResult(List<G1310> data) {
			// Caches the result so onStartLoading can redeliver it; delivery only happens while
			// the loader is started.
			mInfos = data;
			if (isStarted()) {
				super.deliverResult(data);
			}
		}

		@Override
		protected void onReset() {
			super.onReset();
			Logger.d(TAB_TAG_REGIST, "onReset");
			// Cancels any running load before the cache is dropped, so the next start loads again.
			onStopLoading();
			mInfos = null;
		}

		@Override
		protected void onStartLoading() {
			super.onStartLoading();
			// A cached result is delivered at once; a fresh load runs only when nothing is cached
			// or content changed.
			if (mInfos != null) {
				deliverResult(mInfos);
			}
			if (mInfos == null || takeContentChanged()) {
				forceLoad();
			}
		}

		@Override
		protected void onStopLoading() {
			super.onStopLoading();
			cancelLoad();
		}
	}

	/**
	 *预约记录
	 */
	public static class AppointmentFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<G1510>> {

		private List<G1510> mInfos = null;
		AppointmentAdapter mAdapter = null;
		private ExT_Phr_CardBindRec mCardInfo = null;
		private View mLoadingContainer = null;
		private TextView mEmptyText = null;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			Logger.d("appoint", "onCreateView");
			View v = inflater.inflate(R.layout.layout_fragment_list, container, false);
			mEmptyText = (TextView) v.findViewById(android.R.id.empty);
			mLoadingContainer = v.findViewById(R.id.progressContainer);

			return v;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			Logger.d("appoint", "onActivityCreated");
			mInfos = new ArrayList<>();
			mAdapter = new AppointmentAdapter(mInfos, (BaseActivity) getActivity());
			setListAdapter(mAdapter);
			ListView lv = getListView();
			lv.setDivider(null);
			setEmptyText("没有预约记录!");
			// Shows progress until the first load finishes; the empty text was hidden by
			// setEmptyText just before.
			setListShown(false);
			// Uses id 1, the same id the activity destroys and restarts in updateData and the
			// month listener.
			getLoaderManager().initLoader(1, null, this);
		}

		@Override
		public void setListShown(boolean shown) {
			if (shown) {
				if (mInfos.isEmpty()) {
					mEmptyText.setVisibility(View.VISIBLE);
				} else {
					mEmptyText.setVisibility(View.GONE);
				}
				mLoadingContainer.setVisibility(View.GONE);
			} else {
				mLoadingContainer.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void setListAdapter(ListAdapter adapter) {
			ListView v = getListView();
			v.setAdapter(mAdapter);
		}

		@Override
		public void setEmptyText(CharSequence text) {
			mEmptyText.setText(text);
			mEmptyText.setVisibility(View.GONE);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}

		@Override
		public void onPause() {
			super.onPause();
		}

		@Override
		public Loader<List<G1510>> onCreateLoader(int id, Bundle args) {
			Logger.d("appoint", "onCreateLoader");
			mCardInfo = ((RegisterInfoActivity) getActivity()).getCardInfo();
			mInfos.clear();
			mAdapter.notifyDataSetChanged();
			setListShown(false);
			mEmptyText.setVisibility(View.GONE);
			// The loader receives the activity's card, possibly null, and looks one up itself when
			// needed.
			return new AppointmentLoader(getActivity(), mCardInfo);
		}

		@Override
		public void onLoadFinished(Loader<List<G1510>> loader, List<G1510> data) {
			Logger.d("appoint", "onLoadFinished");
			mInfos.clear();
			if (data != null && !data.isEmpty()) {
				while (data.contains(null))
					data.remove(null);
				mInfos.addAll(data);
				// The card may have been stored by the activity only after this loader was
				// created, so it is read again before the adapter gets it.
				if (mCardInfo == null) {
					mCardInfo = ((RegisterInfoActivity) getActivity()).getCardInfo();
				}
				mAdapter.setCardInfo(mCardInfo);
			}
			mAdapter.notifyDataSetChanged();

			setListShown(true);
		}

		@Override
		public void onLoaderReset(Loader<List<G1510>> loader) {
			mAdapter.clear();

		}
	}

	/**
	 * Runs the card, patient and appointment lookups off the main thread, posting RegisterEvents
	 * for errors and for a successful non-empty result.
	 */
	private static class AppointmentLoader extends AsyncTaskLoader<List<G1510>> {

		private List<G1510> mInfos = null;
		private ExT_Phr_CardBindRec mCardInfo = null;
		private BaseActivity mBaseActivity;

		public AppointmentLoader(Context context, ExT_Phr_CardBindRec card) {
			super(context);
			mBaseActivity = (BaseActivity) context;
			mCardInfo = card;
		}

		@Override
		public List<G1510> loadInBackground() {
			RegisterEvent event = new RegisterEvent();
			ExT_Phr_CardBindRec rec = mCardInfo;
			T_Phr_BaseInfo member = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
			if (rec == null) {
				try {
					if (NetworkUtil.isServiceAvaliable(getContext())) {
						List<ExT_Phr_CardBindRec> recs = ApiCodeTemplate.getBindedCard(member);
						if (recs.isEmpty()) {
							rec = null;
						} else {
							rec = recs.get(0);
						}

						// Keeps the found card in the loader so later loads by the same loader
						// skip the lookup.
						mCardInfo = rec;
					} else {
						event.status = STATUS_ERROR;
						event.type = EVENT_TYPE_GET_CARD;
						event.msg = getContext().getString(R.string.msg_service_disconnected);
						EventBus.getDefault().post(event);
						return null;
					}
				} catch (Exception e) {
					event.status = STATUS_ERROR;
					event.type = EVENT_TYPE_GET_CARD;
					if (e.getLocalizedMessage() != null) {
						event.msg = e.getLocalizedMessage();
					} else {
						event.msg = getContext().getString(R.string.msg_service_disconnected);
					}
					EventBus.getDefault().post(event);
					return null;
				}
			}

			List<G1510> appointInfo;
			if (rec != null) {
				// Patient info is fetched only when none is cached yet; a cached patient is reused
				// as is.
				if (GlobalSettings.INSTANCE.getCurPatientInfo() == null) {
					G1011 patient;
					try {
						patient = ApiCodeTemplate.getPatientInfo(mBaseActivity, rec);
					} catch (Exception e) {
						Logger.e("RegisterInfoActivity", "AppointmentLoader#getPaitent", e);
						event.status = STATUS_ERROR;
						event.type = EVENT_TYPE_GET_PATIENT;
						if (e.getLocalizedMessage() != null) {
							event.msg = e.getLocalizedMessage();
						} else {
							event.msg = getContext().getString(R.string.msg_service_disconnected);
						}
						EventBus.getDefault().post(event);
						return null;
					}

					if (patient == null) {
						event.status = STATUS_ERROR;
						event.type = EVENT_TYPE_GET_PATIENT;
						event.msg = getContext().getString(R.string.msg_empty_no_patient);
						EventBus.getDefault().post(event);
						return null;
					}
					GlobalSettings.INSTANCE.setCurPatientInfo(patient);
				}
				try {
					// Queries appointments for the static range the month picker last set.
					appointInfo = ApiCodeTemplate.getAppointInfo(rec, getStartDate(), getEndDate());
				} catch (Exception e) {
					Logger.e("RegisterInfoActivity", "AppointmentLoader#getAppointInfo", e);
					event.status = STATUS_ERROR;
					event.type = EVENT_TYPE_GET_RECORD;
					if (e.getLocalizedMessage() != null) {
						event.msg = e.getLocalizedMessage();
					} else {
						event.msg = getContext().getString(R.string.msg_service_disconnected);
					}
					EventBus.getDefault().post(event);
					return null;
				}

				// Only a non-empty result posts a STATUS_OK event carrying the card, which
				// onEventMainThread stores in the activity; an empty list is turned into null.
				if (appointInfo != null && !appointInfo.isEmpty()) {
					event.status = STATUS_OK;
					event.type = EVENT_TYPE_GET_RECORD;
					event.data = rec;
					EventBus.getDefault().post(event);
				} else {
					appointInfo = null;
				}
			} else {
				// No card: posts NO_CARD with type GET_CARD, the combination that makes the
				// activity offer the bind-card dialog.
				event.status = STATUS_NO_CARD;
				event.type = EVENT_TYPE_GET_CARD;
				EventBus.getDefault().post(event);
				return null;
			}
			return appointInfo;
		}

		@Override
		public void deliverResult(List<G1510> data) {
			// Caches the result for redelivery in onStartLoading; only delivered while the loader
			// is started.
			mInfos = data;
			if (isStarted()) {
				super.deliverResult(data);
			}
		}

		@Override
		protected void onReset() {
			super.onReset();
			onStopLoading();
			mInfos = null;
		}

		@Override
		protected void onStartLoading() {
			super.onStartLoading();
			if (mInfos != null) {
				deliverResult(mInfos);
			}
			if (mInfos == null || takeContentChanged()) {
				forceLoad();
			}
		}

		@Override
		protected void onStopLoading() {
			super.onStopLoading();
			cancelLoad();
		}
	}

	/**
	 * Posted by the loaders from background threads and handled in onEventMainThread; status takes
	 * a STATUS_ value, type an EVENT_TYPE_ value, data the card on success and msg the toast text.
	 */
	private static class RegisterEvent {
		public int status;
		public Object data = null;
		public String msg = null;
		public int type;
	}

	/**
	 * Null until a load reports a card, and cleared again in onActivityResult.
	 */
	public ExT_Phr_CardBindRec getCardInfo() {
		return mCardInfo;
	}

	/**
	 * pos selects which list should reload; the registration fragment reacts only to 0.
	 */
	private static class UpdateEvent {
		public int pos;
	}

	@Override
	protected void initEvents() {
		mMonthSelectWidget.setMonthSelectListener(new MonthSelectWidget.OnMonthSelectListener() {

			@Override
			public void onMonthSelect(String start, String end) {
				// Stores the picked range in the static fields the loaders read, then restarts the
				// loaders with the same id and position rules as updateData.
				mStrDateStart = start;
				mStrDateEnd = end;
				if (mIsRegistEnabled) {
					getSupportLoaderManager().destroyLoader(0);
					getSupportLoaderManager().restartLoader(0, null, (RegisterFragment) mTabsAdapter.getCurrentItem(0));
					getSupportLoaderManager().destroyLoader(1);
					if (mIsAppointEnabled) getSupportLoaderManager().restartLoader(1, null, (AppointmentFragment) mTabsAdapter.getCurrentItem(1));
				} else {
					getSupportLoaderManager().destroyLoader(1);
					getSupportLoaderManager().restartLoader(1, null, (AppointmentFragment) mTabsAdapter.getCurrentItem(0));
				}
			}
		});

		mTabHost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

	private void handleOrderDateParams(boolean isAppoint) {
		Map<String, String> params = GlobalSettings.INSTANCE.getHospitalParams();
		// The month picker is hidden for appointments only when the hospital parameter
		// CanOrderRegisterRecordFiltered is "0"; registrations always show it.
		if (isAppoint && "0".equals(HospitalParams.getValue(params, "CanOrderRegisterRecordFiltered"))) {
			mMonthSelectWidget.setVisibility(View.GONE);
		} else {
			mMonthSelectWidget.setVisibility(View.VISIBLE);
		}
	}

	private void updateMonthWidget(boolean isAppoint) {
		if (!isAppoint) {
			// Registration records lie in the past, so nothing after today can be picked.
			mMonthSelectWidget.setMaxDate(new Date());
		} else {
			// Appointments may lie ahead: allow selecting up to the month after next
			long curTime = 24 * 60 * 60 * 1000;
			Calendar cal = Calendar.getInstance();
			// Each pass moves to the last day of the month and adds one day, landing on the first
			// of the next month. From March 15: March 31 becomes April 1, then April 30 becomes
			// May 1.
			for (int i = 0; i < 2; i++) {
				// The last day of the current month.
				cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
				curTime = cal.getTimeInMillis() + 24 * 60 * 60 * 1000;
				cal.setTimeInMillis(curTime);
			}
			// One more day past the first of the month after next, so in the example the maximum
			// becomes May 2.
			curTime = cal.getTimeInMillis() + 24 * 60 * 60 * 1000;
			mMonthSelectWidget.setMaxDate(new Date(curTime));
			mMonthSelectWidget.setCurrentDate(new Date());
		}
		// Reads back the range the widget now selects, so loaders use a range within the new
		// limits.
		String[] dates = mMonthSelectWidget.getCurrentSelectDate();
		mStrDateStart = dates[0];
		mStrDateEnd = dates[1];
	}

	/**
	 * Runs on the main thread because the loaders post from background threads and this handler
	 * shows dialogs and toasts.
	 */
	public void onEventMainThread(RegisterEvent event) {
		switch (event.status) {
		case STATUS_OK:
			Logger.d("onEventMain", "cardinfo");
			// Stores the card so later loaders created by the fragments receive it and skip the
			// card lookup.
			mCardInfo = (ExT_Phr_CardBindRec) event.data;
			break;
		case STATUS_NO_CARD:
			// The bind-card dialog appears only for NO_CARD events whose type is GET_CARD.
			if (event.type == EVENT_TYPE_GET_CARD) {
				CommonUtils.showNoCardDialog(this, new INoCardCallback() {

					@Override
					public void isBindNow(boolean bind) {
						if (bind) { //去绑卡
							// Request code 1; whatever the result, onActivityResult clears the
							// card and drops both loaders.
							openActivityForResult(HosCardOperationActivity.class, 1);
						} else {
							// Declining closes the screen after 1000 ms through the DELAY message.
							mHandler.sendEmptyMessageDelayed(DELAY, 1000);
						}
					}
				});
			}
			break;
		case STATUS_ERROR: {

			// Each error type shows its message as a toast; events with other types show nothing.
			switch (event.type) {
			case EVENT_TYPE_GET_CARD: {
				showToast(event.msg);
			}
				break;
			case EVENT_TYPE_GET_RECORD: {
				showToast(event.msg);
			}
				break;
			case EVENT_TYPE_GET_PATIENT: {
				showToast(event.msg);
			}
				break;
			default:
				break;
			}
		}
			break;
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Drops the stored card and both loaders so the next restart looks up the card again, for
		// example after a card was bound.
		mCardInfo = null;
		getSupportLoaderManager().destroyLoader(0);
		getSupportLoaderManager().destroyLoader(1);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
