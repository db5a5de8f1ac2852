/*
 * Shows the medical reports of the current family member for a month range, gathered across all of
 * the member's bound cards. Loading starts with the card list. With no card, a dialog offers to
 * bind one, and the binding screen's result reloads the cards; otherwise one background report
 * query runs per card, and each appends its rows to the list behind the adapter. The range comes
 * from the month widget at start and is replaced on each month selection, which reloads cards and
 * reports. A failed card lookup shows the error and closes the screen a second later through the
 * handler's 8193 message.
 */
package com.peldalin.selfplatform.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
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
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.AsyncTasks;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.connector.implement.tRequest.TRequest;
import com.peldalin.selfplatform.module.net.request.T2110;
import com.peldalin.selfplatform.module.net.response.G2110;
import com.peldalin.selfplatform.ui.adapter.ReportAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.view.MonthSelectWidget;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ReportActivity extends BaseActivity{
    private LinearLayout startLayout;
    private LinearLayout endLayout;
    private View loadingView;
    private PullToRefreshListView report_lv;
    private ReportAdapter adapter;
    /**
     * Backing list shared with the adapter; it is changed here and followed by
     * notifyDataSetChanged.
     */
    private List<G2110> reportList;
    /**
     * Account whose cards and reports are loaded. It is read once in onCreate and reused by every
     * reload.
     */
    private T_Phr_BaseInfo mMember;
    private TextView mEmptyText;
    private List<String> dateList;
    /**
     * Start and end of the range sent in every report request, taken from the month widget.
     */
    private String mStrDateStart;
    private String mStrDateEnd;
    private MonthSelectWidget mMonthSelectWidget;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        dateList = new ArrayList<String>();
        String[] dateType = this.getResources().getStringArray(R.array.dateType);
        for (String dateStr : dateType) {
        	dateList.add(dateStr);
        }
        
        mMember = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
        initViews();
        initEvents();
        loadCardBindingAsync(mMember);
    }
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	case android.R.id.home:
    		finish(R.anim.push_right_in, R.anim.push_right_out);
    		break;
    	}
		return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initViews() {
        startLayout =(LinearLayout)findViewById(R.id.date_start_Layout);
        endLayout = (LinearLayout)findViewById(R.id.date_end_layout);
        loadingView = findViewById(R.id.loadingview);
        mEmptyText = (TextView)findViewById(R.id.text_empty);
        report_lv = (PullToRefreshListView)findViewById(R.id.reportLV);
        mMonthSelectWidget = (MonthSelectWidget)findViewById(R.id.month_select);
        // The widget returns the start at index 0 and the end at index 1.
        String[] startEnd = mMonthSelectWidget.getCurrentSelectDate();
        mStrDateStart = startEnd[0];
        mStrDateEnd = startEnd[1];
        
        reportList = new ArrayList<G2110>();
        adapter = new ReportAdapter(reportList, this);
        report_lv.setAdapter(adapter);
        // The empty view appears whenever the list is empty, and also carries the no-card message.
        report_lv.setEmptyView(mEmptyText);
        // Message 8193 closes the screen with the slide-right animation; it is sent only from the
        // card-lookup error path.
        mHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 8193:					//退出
					finish(R.anim.push_right_in, R.anim.push_right_out);
					break;
				}
				return false;
			}
		});
    }

    @Override
    protected void initEvents() {
    	mMonthSelectWidget.setMonthSelectListener(new MonthSelectWidget.OnMonthSelectListener() {
			
			@Override
			public void onMonthSelect(String start, String end) {
				// A new range reloads from the card list, because report queries are made per
				// card.
				mStrDateStart = start;
				mStrDateEnd = end;
				loadCardBindingAsync(mMember);
			}
		});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1: the card screen opened from the no-card dialog; after binding the cards are loaded again
        if (requestCode == 1 && resultCode == RESULT_OK) {
            loadCardBindingAsync(mMember);
        }
    }

    private void loadCardBindingAsync(T_Phr_BaseInfo mMember) {
        ApiCodeTemplate.loadBindedCardAsync(this, loadingView, "ReportActivity", mMember, new RequestCallback<List<ExT_Phr_CardBindRec>>() {
            @Override
            public void onRequestSuccess(List<ExT_Phr_CardBindRec> result) {
                if (result == null || result.isEmpty()) {
                	CommonUtils.showNoCardDialog(ReportActivity.this, new INoCardCallback() {
                		@Override
                        public void isBindNow(boolean isBind) {
                			if (isBind) {
                				// Request code 1 matches the check in onActivityResult, which
                				// reloads the cards after a successful bind.
                				openActivityForResult(HosCardOperationActivity.class, 1);
                			}
                			else {
                				// Declining to bind leaves the list empty and puts the no-card
                				// text in the empty view.
                				mEmptyText.setText(R.string.msg_empty_no_card);
                        		mEmptyText.setVisibility(View.VISIBLE);
                			}
                        }
                    });
                	
                } else {
                    // One report query runs for each non-null card; the list is cleared once here and
                    // each result is added to it, so the reports of all cards are shown.
                    reportList.clear();
                    adapter.notifyDataSetChanged();
                    for (final ExT_Phr_CardBindRec cardInfo: result){
                        if (cardInfo != null) {
                            initData(cardInfo);
                        }
                    }
                }

            }

            @Override
            public void onRequestError(RequestError error) {
                CommonUtils.showError(ReportActivity.this, (Exception) error.getException());
                // The 1000 ms delay keeps the error visible before the screen closes.
                mHandler.sendEmptyMessageDelayed(8193, 1000);
            }
        });

    }

    /**
     * Runs one card's report query in the background through doSilAsyncTask, with loadingView
     * passed as its loading indicator; results are added when that card's task finishes.
     */
    public void initData(final ExT_Phr_CardBindRec cardInfo) {
        AsyncTasks.doSilAsyncTask(loadingView , new AsyncCallback<List<G2110>>() {

			@Override
			public List<G2110> callAsync() throws Exception {
				TRequest<T2110> request = new TRequest<T2110>();
                // Common header for request code 2110.
                TRequest.commonHeader(request, 2110, false);
                request.setBody(new T2110());
                request.getBody().setHospCode(GlobalSettings.INSTANCE.getHospCode());
                request.getBody().setTerminalNo(GlobalSettings.INSTANCE.getTerminalNO());
                    // Card number and type go out only when the card has a number; the type
                    // becomes a string by concatenation, so 1 is sent as "1".
                    if (cardInfo != null && cardInfo.getCardNo() != null) {
                    	request.getBody().setCardNo(cardInfo.getCardNo());
                    	request.getBody().setCardType("" + cardInfo.getCardType());
                    }
                request.getBody().setPatientID(cardInfo.getPatientID());
                request.getBody().setStartDate(mStrDateStart);
                request.getBody().setEndDate(mStrDateEnd);
                JSONObject bodyData = WebUtil.httpExecute(request, true);

                Type listType = new TypeToken<List<G2110>>() {}.getType();
                // Parses the reply's "Item" array into G2110 objects using a Gson type token.
                return JsonUtil.toListObject(bodyData, "Item", G2110.class, listType);
			}

			@Override
			public void onPostCall(List<G2110> result) {
				// The list was cleared when the cards were loaded; this card's reports are added to it,
				// and with no result for any card it stays empty and shows the empty view.
				if (result != null && result.size() > 0) {
					for (G2110 g2110 : result) {
						if (g2110 != null)
							reportList.add(g2110);
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onCallFailed(Exception exception) {
				Logger.e("ReportActivity", "" + exception.getLocalizedMessage());
	            // With a message, the toast is shown and the whole list is cleared, including rows
	            // other cards have already added; without one, a generic toast is shown and the
	            // list is kept.
	            if(exception.getLocalizedMessage() != null){
	                showToast(exception.getLocalizedMessage());
	                reportList.clear();
	                adapter.notifyDataSetChanged();
	            }
	            else{
	                showToast(R.string.msg_service_disconnected);
	            }
			}
		});
    }
}
