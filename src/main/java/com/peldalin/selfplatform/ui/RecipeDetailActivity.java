/*
 * Shows the medicine lines of one prescription, either from data passed in by the previous screen
 * or by querying the server. onCreate reads the intent extras before initViews, because initViews
 * fills the header from recipeInfo and creates the list that onCreate then fills. When the card or
 * the prescription is missing, loadCardBindingAsync fetches the bound cards, and the first card
 * triggers initData. initData runs the 1611 request in the background and appends the returned
 * lines to the same list behind the adapter. mHandler is shared by the error path, which posts
 * message 8193 to close the screen.
 */
package com.peldalin.selfplatform.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.interfaces.INoCardCallback;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.JsonUtil;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_Phr_CardBindRec;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.connector.implement.tRequest.TRequest;
import com.peldalin.selfplatform.module.net.request.T1611;
import com.peldalin.selfplatform.module.net.response.G1011;
import com.peldalin.selfplatform.module.net.response.RecipeDetail;
import com.peldalin.selfplatform.module.net.response.RecipeList;
import com.peldalin.selfplatform.ui.adapter.RecipeDetailAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 处方详情界面
 * 
 */
public class RecipeDetailActivity extends BaseActivity {

	/**
	 * Pull-to-refresh list whose adapter is bound to recipeDetailList.
	 */
	private PullToRefreshListView listView;
	private List<RecipeDetail> recipeDetailList;
	private RecipeDetailAdapter adapter;
	private TextView EmptyText;
	private TextView RecipeType;
	private TextView recipename;
	private TextView RecipeTime;
	private TextView DeptName;
	private TextView DoctName;
	private TextView TotalFee;
	private View mHeader;
	private View mHeaderTotalFee;
	private TextView mTotalFeeHeader;

	/**
	 * Supplies the card number and type for the 1611 request; it is replaced by the first bound
	 * card when absent from the intent.
	 */
	private ExT_Phr_CardBindRec mCardInfo;// 卡数据
	/**
	 * When null, the plain header is hidden and only the total-fee header is shown.
	 */
	private RecipeList recipeInfo;
	/**
	 * When present, adds the patient ID and limits the query to today's date.
	 */
	private G1011 mPatientInfo;
	private View loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recipe_detail);
		// 设置左上角返回键
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// 提取从上一个Activity传递过来的数据
		Intent intent = getIntent();
		if (intent != null) {
			recipeInfo = (RecipeList) intent.getSerializableExtra(RecipeList.class.getSimpleName());
			mCardInfo = (ExT_Phr_CardBindRec) intent.getSerializableExtra(T_Phr_CardBindRec.class.getSimpleName());
			mPatientInfo = (G1011) intent.getSerializableExtra("patientInfo");
		}
		initViews();
		initEvents();

		// Without both a card and a prescription, details come only from the network after a card
		// is found; otherwise the list passed in is shown directly and no request is made.
		if (mCardInfo == null || recipeInfo == null) {
			loadCardBindingAsync(GlobalSettings.INSTANCE.getCurrentFamilyAccount());
		} else if (recipeInfo.getRecipeDetailList() != null && recipeInfo.getRecipeDetailList().size() > 0) {
			// Null entries are skipped, so the list holds only real items.
			for (RecipeDetail recipeDetail : recipeInfo.getRecipeDetailList()) {
				if (recipeDetail != null) {
					recipeDetailList.add(recipeDetail);
				}
			}
			// The total comes from the passed-in prescription here, but from the response's
			// TotalFee field in initData.
			mTotalFeeHeader.setText(CommonUtils.cashText(recipeInfo.getRecipeInfo().getTotalFee() + "元"));
			adapter.notifyDataSetChanged();
			EmptyText.setVisibility(View.GONE);
		} else {
			EmptyText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initViews() {

		loadingView = findViewById(R.id.layout_loading);
		EmptyText = (TextView) findViewById(R.id.recipeDetailTV);
		RecipeType = (TextView) findViewById(R.id.tv_recipeID);
		recipename = (TextView) findViewById(R.id.recipename);
		RecipeTime = (TextView) findViewById(R.id.tv_recipeTime);
		DeptName = (TextView) findViewById(R.id.tv_recipeDept);
		DoctName = (TextView) findViewById(R.id.tv_recipeDct);
		TotalFee = (TextView) findViewById(R.id.TotalFee);
		mHeaderTotalFee = findViewById(R.id.recipeDetail_header_total);
		mHeader = findViewById(R.id.recipeDetail_header_other);
		mTotalFeeHeader = (TextView) findViewById(R.id.recipeDetail_totalFee_Only);
		EmptyText.setVisibility(View.GONE);

		// recipeInfo is already set by onCreate, so the header can be filled before the list
		// exists.
		if (recipeInfo != null) {
			RecipeType.setText(recipeInfo.getRecipeInfo().getRecipeType());
			recipename.setText(recipeInfo.getRecipeInfo().getRecipeName());
			RecipeTime.setText(recipeInfo.getRecipeInfo().getRecipeTime());
			DeptName.setText(recipeInfo.getRecipeInfo().getDeptName());
			DoctName.setText(recipeInfo.getRecipeInfo().getDoctName());
			// The fee is turned into a string with "" + before formatting, and the yuan sign is
			// appended.
			TotalFee.setText(CommonUtils.getDoubleData("" + recipeInfo.getRecipeInfo().getTotalFee()) + "元");
		} else {
			mHeader.setVisibility(View.GONE);
			mHeaderTotalFee.setVisibility(View.VISIBLE);
			setTitle(R.string.StayPayActivity);
		}
		listView = (PullToRefreshListView) findViewById(R.id.recipeDetailLV);
		recipeDetailList = new ArrayList<RecipeDetail>();
		adapter = new RecipeDetailAdapter(recipeDetailList, this);
		listView.setAdapter(adapter);
		// Message 8193 closes the screen with the slide-out animation; the error callback sends
		// it.
		mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 8193:
					finish(R.anim.push_right_in, R.anim.push_right_out);
					break;
				default:
					break;
				}
				// Returning false lets the Handler's own handleMessage run as well.
				return false;
			}
		});
	}

	@Override
	protected void initEvents() {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The transition is set after super so it replaces the default exit animation.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
		// The super result is returned even after finish, so the base class still sees the item.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1: the card binding screen opened from the no-card dialog; a bound card loads the details.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			loadCardBindingAsync(GlobalSettings.INSTANCE.getCurrentFamilyAccount());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void loadCardBindingAsync(T_Phr_BaseInfo mMember) {
		ApiCodeTemplate.loadBindedCardAsync(this, loadingView, "RecipeDetailActivity", mMember,
				new RequestCallback<List<ExT_Phr_CardBindRec>>() {

					@Override
					public void onRequestSuccess(List<ExT_Phr_CardBindRec> result) {
						// With no bound card, the user may open the card screen; its result
						// arrives in onActivityResult with request code 1.
						if (result == null || result.isEmpty()) {
							CommonUtils.showNoCardDialog(RecipeDetailActivity.this, new INoCardCallback() {

								@Override
								public void isBindNow(boolean isBind) {
									if (isBind) {
										openActivityForResult(HosCardOperationActivity.class, 1);
									}
								}
							});
						} else {
							// Only the first bound card is used, and it triggers the detail query.
							mCardInfo = result.get(0);
							initData();
						}
					}

					@Override
					public void onRequestError(RequestError error) {
						CommonUtils.showError(RecipeDetailActivity.this, (Exception) error.getException());
						// The one-second delay keeps the error visible before the screen closes.
						mHandler.sendEmptyMessageDelayed(8193, 1000);
					}
				});
	}

	public void initData() {

		doProgressAsyncTask(loadingView, new AsyncCallback<List<RecipeDetail>>() {
			// Carries TotalFee from the background call to onPostCall; it stays "" when the
			// response has no such field.
			String totalFee = "";

			@Override
			public List<RecipeDetail> callAsync() throws Exception {

				TRequest<T1611> request = new TRequest<T1611>();
				TRequest.commonHeader(request, 1611, false);
				request.setBody(new T1611());
				request.getBody().setHospCode(GlobalSettings.INSTANCE.getHospCode());
				request.getBody().setTerminalNo(GlobalSettings.INSTANCE.getTerminalNO());
				// The prescription ID is sent as RegID only when a prescription was passed in.
				if (recipeInfo != null && recipeInfo.getRecipeInfo().getRecipeID() != null) {
					request.getBody().setRegID(recipeInfo.getRecipeInfo().getRecipeID());
				}
				if (mCardInfo != null) {
					request.getBody().setCardNo(mCardInfo.getCardNo());
					request.getBody().setCardType(mCardInfo.getCardType() + "");
				}
				if (mPatientInfo != null) {
					request.getBody().setPatientID(mPatientInfo.getPatientID());
					// Start and end are the same day, so the query covers today only.
					String date = CommonUtils.phareDateFormat("yyyy-MM-dd", new Date());
					request.getBody().setStartDate(date);
					request.getBody().setEndDate(date);
				} else {
					request.getBody().setPatientID("");
				}

				JSONObject bodyData = WebUtil.httpExecute(request, false);
				if (bodyData != null && !bodyData.isNull("TotalFee")) {
					this.totalFee = bodyData.getString("TotalFee");
				}

				// The detail items sit under Items, then RecipeList, then RecipeDetailList, and
				// are read as a list keyed "RecipeDetail".
				JSONObject RecipeDetailListData = bodyData.getJSONObject("Items").getJSONObject("RecipeList")
						.getJSONObject("RecipeDetailList");
				Type listType = new TypeToken<List<RecipeDetail>>() {
				}.getType();
				return JsonUtil.toListObject(RecipeDetailListData, "RecipeDetail", RecipeDetail.class, listType);
			}

			@Override
			public void onPostCall(List<RecipeDetail> result) {
				// Items are appended without clearing, so a second run adds to what is already
				// shown.
				if (result != null && result.size() > 0) {
					for (RecipeDetail recipeDetail : result) {
						if (recipeDetail != null) {
							recipeDetailList.add(recipeDetail);
						}
					}
					mTotalFeeHeader.setText(CommonUtils.cashText(this.totalFee + "元"));
					adapter.notifyDataSetChanged();
					EmptyText.setVisibility(View.GONE);
				} else {
					EmptyText.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onCallFailed(Exception exception) {
				// A failed request shows the empty text and logs the message; "" guards against a
				// null message.
				EmptyText.setVisibility(View.VISIBLE);
				Logger.e("RecipeDetailActivity", exception.getLocalizedMessage() + "");
			}
		});
	}
}
