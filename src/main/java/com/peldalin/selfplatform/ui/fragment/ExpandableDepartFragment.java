/*
 * Shows hospital departments in a two-level expandable list and opens the next doctor or date
 * screen when a department is tapped. The nested DepartLoader fetches the top-level list in the
 * background and hands it to onLoadFinished, which groups it into DepartExpandableAdapter and
 * posts the adapter on the EventBus. When the hospital parameter IsDynamicLoadingSubDepts is "1",
 * a group's children are fetched only when the group is first clicked. onCreateView must run
 * before onActivityCreated, because the empty-text and progress views it looks up are used by
 * setEmptyText and setListShown.
 */
package com.peldalin.selfplatform.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.JsonUtil;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.config.HospitalParams;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.AsyncTasks;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.request.Request;
import com.peldalin.selfplatform.module.net.request.T1211;
import com.peldalin.selfplatform.module.net.request.THeader;
import com.peldalin.selfplatform.module.net.response.G1011;
import com.peldalin.selfplatform.module.net.response.G1017;
import com.peldalin.selfplatform.module.net.response.G1211;
import com.peldalin.selfplatform.ui.DoctorActivity;
import com.peldalin.selfplatform.ui.DoctorsBeforeDateSelectActivity;
import com.peldalin.selfplatform.ui.HosCardOperationActivity;
import com.peldalin.selfplatform.ui.adapter.DepartExpandableAdapter;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ExpandableDepartFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<List<G1211>> {

	private static final String TAG = ExpandableDepartFragment.class
			.getSimpleName();

	private View mLoadingContainer = null;
	private TextView mEmptyText = null;

	/**
	 * Screen to open on child click; while null, DoctorActivity or DoctorsBeforeDateSelectActivity
	 * is chosen instead.
	 */
	private Class<?> mNextClz = null;

	/**
	 * True picks the registration department calls and false the appointment ones, both here and
	 * in DepartLoader.
	 */
	private boolean mIsTypeRegist = true;
	/**
	 * Passed as the date to the department calls; when null, the loader is built without a date.
	 */
	private String mDateOrderStr = null;
	/**
	 * Parsed with Integer.parseInt when a child is clicked, so it must hold digits; null is sent
	 * as 2.
	 */
	String mTypeID = "2";
	boolean mIsDataFromPhr = false;
	private G1017 mSubHospital = null;
	/**
	 * Set only by handleHospParams; decides whether the group-click listener is installed.
	 */
	private boolean mNeedDynamicLoading = false;

	DepartExpandableAdapter mAdapter = null;

	/**
	 * Mirror of the last loaded list; setListShown(true) uses it to choose between the list and
	 * the empty text.
	 */
	List<G1211> mDatas = null;

	final int loaderId = 0;

	public ExpandableDepartFragment() {
	}

	/**
	 * Fetches the sub-departments of one group with the group's DeptID as the parent ID, using the
	 * same date, sub-hospital and type as the top-level load. The result is merged into the
	 * adapter and the group is then expanded.
	 */
	private void loadChildDataAtPos(final ExpandableListView parent,
			final int groupPos, View loadingView, final boolean isRegist) {
		AsyncTasks.doAsyncTask(loadingView, new AsyncCallback<List<G1211>>() {
			@Override
			public List<G1211> callAsync() throws Exception {
				G1211 group = (G1211) mAdapter.getGroup(groupPos);

				String subHosCode = null;

				if (mSubHospital != null)
					subHosCode = mSubHospital.getSubHospCode();

				return isRegist ? ApiCodeTemplate.getRegistDepart(
						mDateOrderStr, subHosCode, group.getDeptID(), mTypeID)
						: ApiCodeTemplate.getAppointDepart(mDateOrderStr,
								subHosCode, group.getDeptID(), mTypeID);
			}

			@Override
			public void onPostCall(List<G1211> result) {
				// A null or empty result leaves the adapter as it is, but the group is still
				// expanded below.
				if (result != null && !result.isEmpty()) {
					CommonUtils.removeNull(result);
					mAdapter.updateLazyChildren(result, groupPos);
				}

				parent.expandGroup(groupPos);
			}

			@Override
			public void onCallFailed(Exception exception) {
				// On failure the group stays collapsed and clicking it again retries the fetch.
				Logger.e(TAG, "loadChildDataAtPos#onCallFailed", exception);
			}
		});
	}

	private ExpandableListView.OnGroupClickListener mOnGroupClickListener = new ExpandableListView.OnGroupClickListener() {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {

			boolean isExpanded = parent.isGroupExpanded(groupPosition);
			boolean consumed = false;

			// Only a collapsed group with no children yet triggers a fetch; returning true stops
			// the default expand so that the expand happens after the data arrives. In every other
			// case false lets the list toggle the group itself.
			if (mAdapter.getChildrenCount(groupPosition) == 0 && !isExpanded) {

				loadChildDataAtPos(parent, groupPosition,
						v.findViewById(R.id.expand_group_loading_view),
						mIsTypeRegist);

				consumed = true;
			}

			return consumed;
		}
	};

	/**
	 * The factory methods set plain fields rather than fragment arguments; only the bundle keys
	 * read in onCreateLoader come from arguments.
	 */
	public static ExpandableDepartFragment newInstance(boolean isTypeRegist,
			String typeID) {
		ExpandableDepartFragment instance = new ExpandableDepartFragment();
		instance.mIsTypeRegist = isTypeRegist;
		instance.mTypeID = typeID;
		return instance;
	}

	/**
	 * mTypeID keeps its default "2" in this overload.
	 */
	public static ExpandableDepartFragment newInstance(boolean isTypeRegist,
			String orderDate, Class<?> clz) {
		ExpandableDepartFragment instance = new ExpandableDepartFragment();
		instance.mIsTypeRegist = isTypeRegist;
		instance.mNextClz = clz;
		instance.mDateOrderStr = orderDate;
		return instance;
	}

	// 获取科室信息
	public static ExpandableDepartFragment newInstance(boolean isTypeRegist,
			String orderDate, String typeID) {
		ExpandableDepartFragment instance = new ExpandableDepartFragment();
		instance.mIsTypeRegist = isTypeRegist;
		instance.mDateOrderStr = orderDate;
		instance.mTypeID = typeID;
		return instance;
	}

	public void setSubHospCode(G1017 subHosp) {
		mSubHospital = subHosp;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.activity_depart_expandable,
				container, false);

		mEmptyText = ((TextView) v.findViewById(android.R.id.empty));
		mLoadingContainer = v.findViewById(R.id.progressContainer);

		return v;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Logger.d(TAG, "onListItemClick");
	}

	/**
	 * Any exception while reading the parameter leaves dynamic loading off.
	 */
	private void handleHospParams() {
		try {
			String value = HospitalParams.getValue(
					GlobalSettings.INSTANCE.getHospitalParams(),
					"IsDynamicLoadingSubDepts");
			mNeedDynamicLoading = "1".equalsIgnoreCase(value);
		} catch (Exception e) {
			// no op
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// Must precede setListAdapter, which installs the group-click listener only if dynamic
		// loading is on.
		handleHospParams();

		mDatas = new ArrayList<G1211>();

		mAdapter = new DepartExpandableAdapter(getActivity());
		setListAdapter(mAdapter);
		setEmptyText("没有科室");
		// Hides the list and shows the progress container until onLoadFinished calls
		// setListShown(true).
		setListShown(false);
		setHasOptionsMenu(true);

		// Reuses loader id 0 if it already exists, restarting it so that a fresh load runs.
		Loader<List<G1211>> loader = getLoaderManager().getLoader(loaderId);
		if (loader == null) {
			getLoaderManager().initLoader(loaderId, null, this);
		} else {
			getLoaderManager().restartLoader(loaderId, null, this);
		}
	}

	/**
	 * Reloads departments whatever the request or result code, so returning from the card screen
	 * launched by DepartLoader refreshes the list.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Loader<List<G1211>> loader = getLoaderManager().getLoader(loaderId);
		if (loader == null) {
			getLoaderManager().initLoader(loaderId, null, this);
		} else {
			getLoaderManager().restartLoader(loaderId, null, this);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Keeps the text hidden; setListShown makes it visible only after a load that produced no
	 * departments.
	 */
	@Override
	public void setEmptyText(CharSequence text) {
		mEmptyText.setText(text);
		mEmptyText.setVisibility(View.GONE);
	}

	/**
	 * Assumes the list view in the layout is an ExpandableListView and removes its group
	 * indicator.
	 */
	public void setListAdapter(ExpandableListAdapter adapter) {
		ExpandableListView elv = (ExpandableListView) getListView();
		elv.setGroupIndicator(null);
		elv.setAdapter(adapter);

		if (mNeedDynamicLoading)
			elv.setOnGroupClickListener(mOnGroupClickListener);

		elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				Intent it = new Intent();
				// The child view's tag is expected to hold its G1211 department.
				G1211 dept = (G1211) v.getTag();
				it.putExtra("is_type_regist", mIsTypeRegist);
				it.putExtra("Dept", dept);
				it.putExtra("type_id", mTypeID == null ? 2 : Integer.parseInt(mTypeID));
				it.putExtra("OrderDate", mDateOrderStr);
				if (mSubHospital != null) {
					it.putExtra("key_sub_hospital", mSubHospital);
				}
				it.putExtra("key_caller_spec",
						ExpandableDepartFragment.class.getSimpleName());
				String value = GlobalSettings.INSTANCE
						.getHospitalParams().get("OrderDateSelectPosition");
				// Value "2" for OrderDateSelectPosition routes appointments, not registrations, to
				// the date-select screen first, unless mNextClz overrides it.
				if ("2".equals(value) && !mIsTypeRegist) {
					it.setClass(
							getActivity(),
							mNextClz == null ? DoctorsBeforeDateSelectActivity.class
									: mNextClz);
				} else {
					it.setClass(getActivity(), mNextClz == null ? DoctorActivity.class
							: mNextClz);
				}
				getActivity().startActivity(it);
				// Returning false leaves the click unconsumed after the next screen has been
				// started.
				return false;
			}
		});

	}

	/**
	 * Replaces ListFragment's own toggle with this layout's views; the shown branch needs mDatas
	 * to be non-null, which onActivityCreated ensures.
	 */
	@Override
	public void setListShown(boolean shown) {
		ExpandableListView elv = (ExpandableListView) getListView();

		if (shown) {
			if (mDatas.isEmpty()) {
				mEmptyText.setVisibility(View.VISIBLE);
			} else {
				mEmptyText.setVisibility(View.GONE);
			}

			elv.setVisibility(View.VISIBLE);
			mLoadingContainer.setVisibility(View.GONE);
		} else {
			elv.setVisibility(View.GONE);
			mLoadingContainer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds the loader from the fields set by the factory, then lets fragment arguments switch on
	 * PHR mode, replace mNextClz and supply the sub-hospital. The loader's sub-hospital code comes
	 * only from the arguments.
	 */
	@Override
	public Loader<List<G1211>> onCreateLoader(int id, Bundle args) {
		DepartLoader lr = null;
		if (mDateOrderStr == null) {
			lr = new DepartLoader(getActivity(), this, mIsTypeRegist, mTypeID);
		} else {
			lr = new DepartLoader(getActivity(), this, mIsTypeRegist,
					mDateOrderStr, mTypeID);
		}
		Bundle b = getArguments();
		if (b != null) {
			// When key_is_from_phr is present, key_next_activity is read as well and replaces
			// mNextClz, possibly with null.
			if (b.containsKey("key_is_from_phr")) {
				mIsDataFromPhr = b.getBoolean("key_is_from_phr", false);
				lr.setDataFromPhr(mIsDataFromPhr);
				mNextClz = (Class<?>) b.getSerializable("key_next_activity");
			}
			if (b.containsKey("key_sub_hospital")) {
				mSubHospital = b.getParcelable("key_sub_hospital");
				lr.setSubHospitalCode(mSubHospital.getSubHospCode());
			}
		}

		return lr;
	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader<List<G1211>> l,
			List<G1211> data) {
		// A null or empty result clears the list, so setListShown(true) then shows the empty text.
		mDatas.clear();

		if (data != null && !data.isEmpty()) {
			mDatas.addAll(data);
			mAdapter.groupBy(data);
		}

		mAdapter.notifyDataSetChanged();

		// Visibility is switched only while the fragment is resumed.
		if (isResumed()) {
			setListShown(true);
		}

		// Lets other components receive the refreshed adapter.
		EventBus.getDefault().post(mAdapter);
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader<List<G1211>> l) {
		mDatas.clear();
	}

	/**
	 * Caches its last result in mDeparts and redelivers it on restart, so a configuration change
	 * does not refetch.
	 */
	private static class DepartLoader extends AsyncTaskLoader<List<G1211>> {

		private boolean mIsTypeRegist = true;
		private String mOrderDate = null;
		private String mTypeID = "2";
		private boolean mIsDataFromPhr = false;
		private String mSubHospCode = null;
		private List<G1211> mDeparts = null;
		private Fragment mFragment;

		public DepartLoader(Context context, Fragment fragment, boolean isTypeRegist, String typeID) {
			super(context);
			mIsTypeRegist = isTypeRegist;
			mFragment = fragment;
			mTypeID = typeID;
		}

		public DepartLoader(Context context, Fragment fragment, boolean isTypeRegist,
				String orderDate, String typeID) {
			super(context);
			mIsTypeRegist = isTypeRegist;
			mOrderDate = orderDate;
            mFragment = fragment;
            mTypeID = typeID;
		}

		public void setDataFromPhr(boolean isFromPhr) {
			mIsDataFromPhr = isFromPhr;
		}

		public void setSubHospitalCode(String subHosCode) {
			mSubHospCode = subHosCode;
		}

		/**
		 * Builds a PHR request with fixed header codes, the current time, the hospital code, the
		 * optional order date and the sub-hospital code. The list is then parsed from the "Item"
		 * field of the JSON response.
		 */
		private List<G1211> getDepartFromPhr() throws Exception {
			Request<T1211> req = new Request<T1211>();
			req.setHeader(new THeader());
			req.getHeader().setFunCode(1031);
			req.getHeader().setAppTypeCode("9");
			req.getHeader().setAppCode("2");
			req.getHeader().setReqTime(
					CommonUtils.phareDateFormat(
							"yyyy-MM-dd HH:mm:ss", new Date()));
			req.setBody(new T1211());

			req.getBody().setHospCode(WebUtil.HOSP_CODE);

			if (mOrderDate != null)
				req.getBody().setDate(mOrderDate);

			req.getBody().setSubHospCode(mSubHospCode);

			req.getBody().setHospCode(WebUtil.HOSP_CODE);
			req.getBody().setParDeptID(null);
			req.getBody().setPinYinCode(null);
			req.getBody().setNote("123");

			JSONObject ret = WebUtil.httpExecute(req, true);
			Type listType = new TypeToken<List<G1211>>() {
			}.getType();
			return JsonUtil.toListObject(ret, "Item", G1211.class, listType);
		}

		/**
		 * Chooses PHR or the registration or appointment calls, then optionally filters the result
		 * by the current family member's bound card. Any exception yields null, and the exception
		 * is posted on the EventBus.
		 */
		@Override
		public List<G1211> loadInBackground() {
			List<G1211> ls = null;

			try {
				if (mIsDataFromPhr) {
					ls = getDepartFromPhr();
				} else {
					if (mIsTypeRegist) {
						ls = ApiCodeTemplate.getRegistDepart(mOrderDate,
								mSubHospCode, null, mTypeID);
					} else {
						ls = ApiCodeTemplate.getAppointDepart(mOrderDate,
								mSubHospCode, null, mTypeID);
					}
					// 启用科室限制时：未绑卡则跳转到卡管理界面，否则按就诊人信息过滤科室
					if ("1".equals(HospitalParams.getValue(
							GlobalSettings.INSTANCE.getHospitalParams(),
									"IsDeptsLimitedEnabled"))) {
						T_Phr_BaseInfo curMember = GlobalSettings.INSTANCE
								.getCurrentFamilyAccount();
						List<ExT_Phr_CardBindRec> cardBindRecList = ApiCodeTemplate
								.getBindedCard(curMember);
						if (cardBindRecList.isEmpty()) {
							// Posted to the main looper because this method runs on a background
							// thread; the fragment's onActivityResult restarts the load when the
							// card screen returns.
							new Handler(Looper.getMainLooper())
									.post(new Runnable() {
										@Override
										public void run() {
                                            mFragment.startActivityForResult(new Intent(getContext(),
													HosCardOperationActivity.class),
													1);
										}
									});
							// An empty list is non-null, so it is cached and onStartLoading will
							// not refetch it on its own.
							ls = Collections.emptyList();
						} else {
							// Only the first bound card's patient data is used to filter
							// departments.
							G1011 patientInfo = ApiCodeTemplate
									.getPatientInfo(getContext(),
											cardBindRecList.get(0));
							ls = CommonUtils.filterRegistDeptsByLimits(ls,
									patientInfo);
						}

					}
				}
			} catch (Exception e) {
				// If the failure happens after the department list arrived, for example while
				// fetching cards, no list is returned, so the unfiltered one is not shown.
				Logger.e(TAG, "loadInBackground", e);
				ls = null;
				EventBus.getDefault().post(e);
			}

			return ls;
		}

		/**
		 * Caches the data even while stopped, so the next onStartLoading can deliver it.
		 */
		@Override
		public void deliverResult(List<G1211> data) {
			mDeparts = data;

			if (isStarted()) {
				super.deliverResult(data);
			}
		}

		/**
		 * Cancels any running load and drops the cache, so the next start fetches again.
		 */
		@Override
		protected void onReset() {
			super.onReset();

			onStopLoading();
			mDeparts = null;
		}

		@Override
		protected void onStartLoading() {
			super.onStartLoading();

			// 如果已经加载过，直接提交已经加载的结果数据即可，无需重新加载
			if (mDeparts != null) {
				super.deliverResult(mDeparts);
			}

			// Fetches when nothing is cached or the content has been marked changed; a null result
			// after a failure therefore triggers a new load on the next start.
			if (mDeparts == null || takeContentChanged())
				forceLoad();
		}

		@Override
		protected void onStopLoading() {
			super.onStopLoading();

			cancelLoad();
		}
	}
}
