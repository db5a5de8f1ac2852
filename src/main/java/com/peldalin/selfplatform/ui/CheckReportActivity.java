/*
 * Lists check reports for the current family member within a month range. Each load first fetches
 * the member's bound cards. If there are none, a dialog offers to open the card screen for result
 * 1. Otherwise the first non-null card is used to fetch reports between the selected start and end
 * dates, and those reports replace the list contents. A month change, or a successful return from
 * binding, repeats the whole chain. mCardBind and the date fields are the state shared between
 * these callbacks.
 */
package com.peldalin.selfplatform.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.interfaces.INoCardCallback;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_Phr_CardBindRec;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.response.G2510;
import com.peldalin.selfplatform.ui.adapter.CheckReportAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.view.MonthSelectWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * @des 检查报告
 */
public class CheckReportActivity extends BaseActivity {
    public static final String TAG = CheckReportActivity.class.getSimpleName();
    private MonthSelectWidget mMonthSelectWidget;
    private String mStrDateStart;
    private String mStrDateEnd;
    private View mLoadingView;
    private ListView mCheckReportList;
    /**
     * The same list instance is handed to the adapter and then cleared and refilled in place, so
     * the adapter always sees the current contents.
     */
    private List<G2510> mCheckReports;
    private CheckReportAdapter mAdapter;
    /**
     * Still null when the adapter is built; it is set from the first non-null card and pushed to
     * the adapter after each report load.
     */
    private T_Phr_CardBindRec mCardBind;
    private TextView mEmptyText;
    private T_Phr_BaseInfo mMember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_check_report);
        // Read once at creation, so every later reload, including after a month change or binding,
        // uses this same member.
        mMember = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
        initViews();
        initEvents();
        loadCardBindingAsync(mMember);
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
            loadCardBindingAsync(mMember);
        }
    }
    @Override
    protected void initViews() {
        mLoadingView = findViewById(R.id.loadingview);
        mCheckReportList = (ListView) findViewById(R.id.check_report_list);
        mEmptyText = (TextView) findViewById(R.id.empty_text);
        mMonthSelectWidget = (MonthSelectWidget) findViewById(R.id.month_select);
        // Seeds the range from the widget's current selection so the first load uses it; index 0
        // is the start date and index 1 the end date.
        String[] startEnd = mMonthSelectWidget.getCurrentSelectDate();
        mStrDateStart = startEnd[0];
        mStrDateEnd = startEnd[1];
        mCheckReports = new ArrayList<>();
        // mCardBind is still null at this point; setCardBindRec supplies the card after reports
        // arrive.
        mAdapter = new CheckReportAdapter(this, mCheckReports, mCardBind);
        mCheckReportList.setAdapter(mAdapter);
        mCheckReportList.setEmptyView(mEmptyText);
    }
    @Override
    protected void initEvents() {
        mMonthSelectWidget.setMonthSelectListener(new MonthSelectWidget.OnMonthSelectListener() {
            @Override
            public void onMonthSelect(String dateStart, String dateEnd) {
                mStrDateStart = dateStart;
                mStrDateEnd = dateEnd;
                // Reloads from the card lookup, not only the reports, so a card bound elsewhere is
                // also picked up.
                loadCardBindingAsync(mMember);
            }
        });

    }

    /**
     * 加载绑定的就诊卡
     * @param memberInfo 就诊人信息
     */
    private void loadCardBindingAsync(T_Phr_BaseInfo memberInfo) {
        ApiCodeTemplate.loadBindedCardAsync(this, mLoadingView, TAG, memberInfo, new RequestCallback<List<ExT_Phr_CardBindRec>>() {
            @Override
            public void onRequestSuccess(List<ExT_Phr_CardBindRec> result) {
                // A null list and an empty list are both treated as having no bound card.
                if (result == null || result.isEmpty()) {
                    CommonUtils.showNoCardDialog(CheckReportActivity.this, new INoCardCallback() {
                        @Override
                        public void isBindNow(boolean isBind) {
                            if (isBind) {
                                // Request code 1 must match the check in onActivityResult, which
                                // reloads only on RESULT_OK.
                                openActivityForResult(HosCardOperationActivity.class, 1);
                            } else {
                                // Declining the dialog leaves the report list empty and shows the
                                // no-card message in the empty view.
                                mEmptyText.setText(R.string.msg_empty_no_card);
                                mEmptyText.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } else {
                    // Only the first non-null card is used, and the return stops the loop so
                    // reports are fetched once: [null, A, B] fetches for A only. If every entry is
                    // null, nothing is fetched.
                    for (ExT_Phr_CardBindRec cardInfo : result) {
                        if (cardInfo != null) {
                            mCardBind = cardInfo;
                            getCheckReportAsync(cardInfo);
                            return;
                        }
                    }
                }
            }

            @Override
            public void onRequestError(RequestError error) {
                CommonUtils.showError(CheckReportActivity.this, (Exception) error.getException());
            }
        });
    }

    private void getCheckReportAsync(ExT_Phr_CardBindRec cardInfo) {
        ApiCodeTemplate.getCheckReportAsync(TAG, mLoadingView, cardInfo, mStrDateStart, mStrDateEnd, new RequestCallback<List<G2510>>() {
            @Override
            public void onRequestSuccess(List<G2510> result) {
                // Cleared before the result is checked, so an empty or null result shows the empty
                // view rather than the previous month's reports.
                mCheckReports.clear();
                if (result != null && !result.isEmpty()) {
                    // List.remove(Object) drops one occurrence per call, so the loop repeats until
                    // no null is left: [r1, null, null] becomes [r1] after two passes.
                    while (result.contains(null)) {
                        result.remove(null);
                    }
                    mCheckReports.addAll(result);
                }

                // The card is set before notifying so rows redraw with the card used for this
                // fetch.
                mAdapter.setCardBindRec(mCardBind);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestError(RequestError error) {
                // Clearing on error keeps reports from an earlier range from staying on screen
                // beside the error.
                mCheckReports.clear();
                mAdapter.notifyDataSetChanged();
                CommonUtils.showError(CheckReportActivity.this, (Exception) error.getException());
            }
        });
    }



}
