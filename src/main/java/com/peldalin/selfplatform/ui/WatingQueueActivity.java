/*
 * Shows the waiting-queue entries for the current family account's bound hospital card and lets
 * the user refresh them or move on to department queue selection. onCreate reads the hospital
 * parameters into flags, builds the views from those flags, then starts a chain: bound cards are
 * loaded, the first non-null card fetches patient info, and that patient info fetches the queue
 * list. Queue results land in mQueueList, which the adapter reads, so each refresh refills that
 * same list. Request code 1 from the card management screen restarts the chain after a card is
 * bound.
 */
package com.peldalin.selfplatform.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.interfaces.INoCardCallback;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.config.HospitalParams;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_Phr_CardBindRec;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.response.G1011;
import com.peldalin.selfplatform.module.net.response.G1017;
import com.peldalin.selfplatform.module.net.response.GBodyDatable;
import com.peldalin.selfplatform.ui.adapter.WaitingQueueAdapter;
import com.peldalin.selfplatform.ui.adapter.WaitingQueueWordAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.dialog.SubHosSelectDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class WatingQueueActivity extends BaseActivity {

	public static final String TAG = WatingQueueActivity.class.getSimpleName();

	TextView mTvRefreshTime;

	ListView mLvQueueList;

	BaseAdapter mAdapter;

	TextView mEmptyText;

	/**
	 * First non-null bound card from the last card load; while it is null, refresh actions reload
	 * cards instead of the queue.
	 */
	ExT_Phr_CardBindRec mCardInfo;

	private View mLoadingView;

	private Button mBtnRefresh;

	private CheckedTextView mPopMenuButton;

	/**
	 * Shared with the adapter, so it is only ever cleared and refilled, never replaced.
	 */
	private List<GBodyDatable> mQueueList;

	/**
	 * Unchecks the menu button when the popup closes, undoing the toggle made when it opened.
	 */
	private PopupMenu.OnDismissListener mOnDismissListener = new PopupMenu.OnDismissListener() {

		@Override
		public void onDismiss(PopupMenu menu) {
			mPopMenuButton.setChecked(false);
		}
	};

	private PopupMenu.OnMenuItemClickListener mOnMenuItemClickListener = new PopupMenu.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(MenuItem menu) {
			int menuId = menu.getItemId();

			// Refresh follows the same card-or-queue rule as the plain refresh button.
			if (menuId == R.id.menu_refresh) {
				if (mCardInfo != null) {
					getQueueListAsync();
				} else {
					loadCardBindingAsync(GlobalSettings.INSTANCE.getCurrentFamilyAccount());
				}

			} else if (menuId == R.id.menu_depart_queue) {
				// With sub-hospitals, department selection waits until the user confirms a
				// sub-hospital in the dialog.
				if (mHasSubHospital) {
					getSubHospitalInfoAsync();
				} else {
					Bundle bundle = new Bundle();
					bundle.putBoolean("is_type_regist", false);
					// 3600 * 24 * 1000 = 86,400,000 ms, one day, which still fits in an int; the
					// order date becomes tomorrow formatted as yyyy-MM-dd.
					long tomorrowDate = new Date().getTime() + (3600 * 24 * 1000);
					bundle.putString("OrderDate", CommonUtils.phareDateFormat("yyyy-MM-dd", new Date(tomorrowDate)));
					bundle.putSerializable("key_next_activity", WaitingQueueDepartActivity.class);
					// Depth 1 opens the alphabet list and any other depth the expandable list,
					// matching the dialog path.
					openActivity(mDepthOfDept == 1 ? DepartAlphabetActivity.class : DepartExpandableActivity.class, bundle);
				}
			}

			return false;
		}
	};

	/**
	 * Set only when the sub-hospital dialog is confirmed, and passed on under "key_sub_hospital".
	 */
	private G1017 mSelectedSubHos = null;

	private void getSubHospitalInfoAsync() {

		ApiCodeTemplate.getSubHospitalInfoAsync(this, TAG, new RequestCallback<List<G1017>>() {

			@Override
			public void onRequestSuccess(List<G1017> result) {
				// A null or empty answer only shows a toast; no dialog opens.
				if (result == null || result.isEmpty()) {
					showToast("没有查询到分院信息");
					return;
				}

				// 去空
				CommonUtils.removeNull(result);

				// 弹出对话框
				showSubHospitalDialog(result);
			}

			@Override
			public void onRequestError(RequestError error) {
				CommonUtils.showError(WatingQueueActivity.this, (Exception) error.getException());
			}
		});
	}

	/**
	 * These defaults apply only until handleHospitalParams overwrites them.
	 */
	private boolean mHasSubHospital = false;
	private int mDepthOfDept = 1;

	/**
	 * Must run before initViews and initEvents, which pick the adapter, the visible controls and
	 * the listeners from these flags.
	 */
	private void handleHospitalParams() {
		Map<String, String> hosParams = GlobalSettings.INSTANCE.getHospitalParams();

		mHasSubHospital = HospitalParams.hasSubHospitals(hosParams);

		mDepthOfDept = HospitalParams.getDepthOfDept(hosParams);
		mHasDeptQueue = HospitalParams.hasDeptQueue(hosParams);
		mHasDrugQueue = HospitalParams.hasDrugQueue(hosParams);

	}

	private void showSubHospitalDialog(List<G1017> subHos) {
		// Cancel just dismisses; confirm reads the selection and opens department selection with
		// the same extras as the menu path plus the chosen sub-hospital.
		final SubHosSelectDialog ssDlg = new SubHosSelectDialog(this, subHos);
		ssDlg.show(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}, getString(R.string.dialog_cofirm), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				mSelectedSubHos = ssDlg.getSelected();

				// 根据科室深度不同，跳转用不同的页面呈递下一个页面
				Class<?> deptSelClass = null;
				// Depths 2 and higher both reach the expandable list.
				if (mDepthOfDept == 1) {// 一级科室，显示滚动条界面
					deptSelClass = DepartAlphabetActivity.class;
				} else if (mDepthOfDept == 2) {// 二级科室，显示两级列表界面
					deptSelClass = DepartExpandableActivity.class;
				} else {
					deptSelClass = DepartExpandableActivity.class;
				}

				Bundle bundle = new Bundle();
				bundle.putBoolean("is_type_regist", false);
				bundle.putParcelable("key_sub_hospital", mSelectedSubHos);
				long tomorrowDate = new Date().getTime() + (3600 * 24 * 1000);
				bundle.putString("OrderDate", CommonUtils.phareDateFormat("yyyy-MM-dd", new Date(tomorrowDate)));
				bundle.putSerializable("key_next_activity", WaitingQueueDepartActivity.class);
				openActivity(deptSelClass, bundle);

				dialog.dismiss();
			}
		});
	}

	private boolean mHasDeptQueue = false;
	private boolean mHasDrugQueue = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The order below matters: flags, then views, then listeners, then the first card load.
		setContentView(R.layout.activity_wating_queue);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// 处理当前医院的一些配置项
		handleHospitalParams();

		initViews();

		initEvents();

		loadCardBindingAsync(GlobalSettings.INSTANCE.getCurrentFamilyAccount());
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1: 未绑卡时打开的卡管理界面，绑卡回来后重新加载
		if (requestCode == 1 && resultCode == RESULT_OK) {
			loadCardBindingAsync(GlobalSettings.INSTANCE.getCurrentFamilyAccount());
		}
	}

	@Override
	protected void initViews() {

		mTvRefreshTime = (TextView) findViewById(R.id.waiting_queue_refresh_time);

		mEmptyText = (TextView) findViewById(R.id.empty_text);

		mLvQueueList = (ListView) findViewById(R.id.waiting_queue_list);

		mLoadingView = findViewById(R.id.loadingview);

		mPopMenuButton = (CheckedTextView) findViewById(R.id.waiting_queue_menu);

		mBtnRefresh = (Button) findViewById(R.id.waiting_queue_refresh);

		// Created here and handed to whichever adapter is built, so both adapter types share one
		// backing list.
		mQueueList = new ArrayList<GBodyDatable>();

		// The drug-queue flag chooses between the detailed adapter and a text-only adapter with
		// thin gray dividers.
		if (mHasDrugQueue) {// 有药品队列的医院显示详细的队列列表
			mAdapter = new WaitingQueueAdapter(this, mQueueList);
		} else {// 无药品队列的医院只显示文字列表
			mAdapter = new WaitingQueueWordAdapter(this, mQueueList);
			mLvQueueList.setDivider(getResources().getDrawable(R.color.darker_gray));
			mLvQueueList.setDividerHeight(1);
		}

		mLvQueueList.setAdapter(mAdapter);
		mLvQueueList.setEmptyView(mEmptyText);

		mTvRefreshTime.setText("--:--");

		// 一些细节的界面处理
		if (mHasDeptQueue) {// 如果有分科排队
			// Exactly one of the two controls is shown, and initEvents wires only that one.
			mBtnRefresh.setVisibility(View.GONE);
			mPopMenuButton.setVisibility(View.VISIBLE);
		} else {
			mBtnRefresh.setVisibility(View.VISIBLE);
			mPopMenuButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initEvents() {

		// Each branch attaches a listener only to the control that initViews made visible.
		if (!mHasDeptQueue) {
			mBtnRefresh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mCardInfo != null) {
						getQueueListAsync();
					} else {
						loadCardBindingAsync(GlobalSettings.INSTANCE.getCurrentFamilyAccount());
					}
				}
			});
		} else {
			mPopMenuButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Marks the button checked while the popup is open; the dismiss listener
					// clears it.
					mPopMenuButton.setChecked(!mPopMenuButton.isChecked());

					PopupMenu popMenu = new PopupMenu(WatingQueueActivity.this, v);

					// 通过反射强制弹出菜单显示图标
					try {
						// Looks for the popup's "mPopup" field and calls its
						// setForceShowIcon(true) so menu icons appear.
						Field[] fields = popMenu.getClass().getDeclaredFields();
						for (Field field : fields) {
							if ("mPopup".equals(field.getName())) {
								field.setAccessible(true);
								Object menuPopupHelper = field.get(popMenu);
								Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
								Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
								setForceIcons.invoke(menuPopupHelper, true);
								break;
							}
						}
					} catch (Exception e) {
						// Any reflection failure is only printed, and the menu still opens without
						// forced icons.
						e.printStackTrace();
					}

					MenuInflater inflater = popMenu.getMenuInflater();
					inflater.inflate(R.menu.menu_queue, popMenu.getMenu());

					popMenu.setOnDismissListener(mOnDismissListener);
					popMenu.setOnMenuItemClickListener(mOnMenuItemClickListener);

					popMenu.show();
				}
			});
		}
	}

	/**
	 * Called only after a successful queue load, so the shown time marks the last good refresh.
	 */
	private void updateTime() {
		mTvRefreshTime.setText(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
	}

	private G1011 mPatientInfo;

	/**
	 * A null patient answer ends the chain here without loading the queue.
	 */
	private void getPatientInfoAsync(T_Phr_CardBindRec cardInfo) {

		ApiCodeTemplate.loadPatientInfoAsync(this, TAG, mLoadingView, cardInfo, new RequestCallback<G1011>() {

			@Override
			public void onRequestSuccess(G1011 result) {
				mPatientInfo = result;
				if (mPatientInfo != null) {
					getQueueListAsync();
				}
			}

			@Override
			public void onRequestError(RequestError error) {
				CommonUtils.showError(WatingQueueActivity.this, (Exception) error.getException());
			}
		});
	}

	/**
	 * callAsync gathers and sorts entries, and onPostCall or onCallFailed applies the outcome to
	 * the list and views.
	 */
	private void getQueueListAsync() {
		doProgressAsyncTask(mLoadingView, new AsyncCallback<List<GBodyDatable>>() {

			@Override
			public List<GBodyDatable> callAsync() throws Exception {

				List<GBodyDatable> resultList = new ArrayList<GBodyDatable>();

				// 获取药品排队列表
				Exception dqException = null;
				// A drug-queue failure is held rather than thrown, so the general queue is still
				// requested.
				if (mHasDrugQueue) {
					try {
						resultList.addAll(ApiCodeTemplate.getDrugQueueList(WatingQueueActivity.this,
								mPatientInfo, mCardInfo));
					} catch (Exception e) {
						dqException = e;
					}
				}

				// 获取排队列表
				Exception cqException = null;
				try {
					resultList.addAll(ApiCodeTemplate.getQueueList(WatingQueueActivity.this, mPatientInfo, mCardInfo));
				} catch (Exception e) {
					cqException = e;
				}

				// 排序并返回
				if (!resultList.isEmpty()) {
					// 去空
					CommonUtils.removeNull(resultList);
					// 排序
					Collections.sort(resultList);
				} else {// 如果数据为空
					// 报错
					if (dqException != null) {
						// With nothing fetched, the drug-queue error is thrown first. If neither
						// call failed, the empty list is returned and clears the display.
						throw dqException;
					}
					if (cqException != null) {
						throw cqException;
					}
				}

				return resultList;
			}

			@Override
			public void onPostCall(List<GBodyDatable> result) {
				// Clearing even on an empty result removes entries from any earlier refresh.
				mQueueList.clear();
				if (result != null && !result.isEmpty()) {
					mQueueList.addAll(result);
				}
				updateTime();
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onCallFailed(Exception exception) {
				// When the exception has a message, it is shown and the previous list is kept; the
				// refresh time stays that of the last successful load. When it has no message, a
				// disconnection toast is shown instead.
				if (exception.getLocalizedMessage() != null) {
					mAdapter.notifyDataSetChanged();
					CommonUtils.showError(WatingQueueActivity.this, exception);
				} else {
					showToast(R.string.msg_service_disconnected);
				}
			}
		});
	}

	/**
	 * Only the first non-null card is used; a list holding only nulls starts nothing and shows
	 * nothing.
	 */
	private void loadCardBindingAsync(T_Phr_BaseInfo member) {

		ApiCodeTemplate.loadBindedCardAsync(this, mLoadingView, TAG, member,
				new RequestCallback<List<ExT_Phr_CardBindRec>>() {

					@Override
					public void onRequestSuccess(List<ExT_Phr_CardBindRec> result) {

						if (result != null && !result.isEmpty()) {
							for (ExT_Phr_CardBindRec cardInfo : result) {
								if (cardInfo != null) {
									mCardInfo = cardInfo;

									getPatientInfoAsync(mCardInfo);

									break;
								}
							}
						} else {
							CommonUtils.showNoCardDialog(WatingQueueActivity.this, new INoCardCallback() {

								@Override
								public void isBindNow(boolean isBind) {
									if (isBind) {
										// Request code 1 matches the check in onActivityResult, so
										// binding a card there reloads this screen.
										openActivityForResult(HosCardOperationActivity.class, 1);
									} else {
										// Declining to bind puts the no-card message in the list's
										// empty view.
										mEmptyText.setText(R.string.msg_empty_no_card);
										mEmptyText.setVisibility(View.VISIBLE);
									}
								}
							});
						}
					}

					@Override
					public void onRequestError(RequestError error) {
						CommonUtils.showError(WatingQueueActivity.this, (Exception) error.getException());
					}
				});
	}
}
