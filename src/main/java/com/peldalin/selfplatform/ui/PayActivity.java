/*
 * Lists fee records for the current family member's first bound card over the month chosen in the
 * month widget. Loading takes two steps: loadCardBindingAsync fetches the bound cards, then
 * loadPayRecords queries records for the first card and the stored start and end dates. Changing
 * the month repeats the second step, or both steps when no card is known yet. With no card, a
 * dialog offers binding, and a successful return from binding restarts the chain. A card lookup
 * error closes the screen after one second through a handler message. groupByDay turns the results
 * into day header rows, each followed by that day's records, all in the one list the adapter
 * shows.
 */
package com.peldalin.selfplatform.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.interfaces.INoCardCallback;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.module.net.connector.GWINet;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.connector.implement.tRequest.TRequest;
import com.peldalin.selfplatform.module.net.request.T2110;
import com.peldalin.selfplatform.module.net.response.G1910;
import com.peldalin.selfplatform.ui.adapter.PayGroupedAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.view.MonthSelectWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 费用查询：当前就诊人第一张诊疗卡在所选月份的费用记录（1910），按日分组，每组有当日合计；
 * 记录的明细按钮打开 PayDetailActivity（1911）
 */
public class PayActivity extends BaseActivity {
    private static final String TAG = "PayActivity";

    private View loadingView;
    private ListView pay_lv;
    private TextView mEmptyText;
    private TextView mTvName;
    private TextView mTvCardNo;
    private MonthSelectWidget mMonthSelectWidget;
    private PayGroupedAdapter adapter;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place and never replaced.
     */
    private List<G1910> payList;
    private T_Phr_BaseInfo mMember;
    /**
     * Null until the bound-card lookup succeeds; the month listener uses this to decide which step
     * to rerun.
     */
    private ExT_Phr_CardBindRec mCardInfo;
    /**
     * Date strings from MonthSelectWidget, passed to the request unchanged; initViews sets them to
     * the widget's initial selection.
     */
    private String mStrDateStart;
    private String mStrDateEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // This may be null; initViews sets the name only when a member exists.
        mMember = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
        initViews();
        initEvents();
        loadCardBindingAsync(mMember);
    }

    @Override
    protected void initViews() {
        loadingView = findViewById(R.id.loadingView);
        mEmptyText = (TextView) findViewById(R.id.text_empty);
        mTvName = (TextView) findViewById(R.id.pay_member_name);
        mTvCardNo = (TextView) findViewById(R.id.pay_card_no);
        pay_lv = (ListView) findViewById(R.id.payLV);
        mMonthSelectWidget = (MonthSelectWidget) findViewById(R.id.month_select);
        if (mMember != null) {
            mTvName.setText(mMember.getName());
        }
        // Read before initEvents registers the listener, so the first query uses the widget's
        // initial month.
        String[] startEnd = mMonthSelectWidget.getCurrentSelectDate();
        mStrDateStart = startEnd[0];
        mStrDateEnd = startEnd[1];

        payList = new ArrayList<G1910>();
        adapter = new PayGroupedAdapter(payList, this);
        pay_lv.setAdapter(adapter);
        pay_lv.setEmptyView(mEmptyText);
        // 8193：加载诊疗卡失败后关闭界面
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Returning false lets the Handler's own handleMessage run as well.
                if (msg.what == 8193) {
                    finish(R.anim.push_right_in, R.anim.push_right_out);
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
                mStrDateStart = start;
                mStrDateEnd = end;
                // With no card yet, a month change retries the card lookup, which then loads
                // records for the new range.
                if (mCardInfo != null) {
                    loadPayRecords(mCardInfo);
                } else {
                    loadCardBindingAsync(mMember);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 绑卡回来后重新加载
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Request code 1 is the one used when the no-card dialog opens the binding screen.
            loadCardBindingAsync(mMember);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    private void loadCardBindingAsync(T_Phr_BaseInfo member) {
        ApiCodeTemplate.loadBindedCardAsync(this, loadingView, TAG, member,
                new RequestCallback<List<ExT_Phr_CardBindRec>>() {
                    @Override
                    public void onRequestSuccess(List<ExT_Phr_CardBindRec> result) {
                        // An empty list, or a list whose first element is null, counts as having
                        // no card.
                        if (result == null || result.isEmpty() || result.get(0) == null) {
                            CommonUtils.showNoCardDialog(PayActivity.this, new INoCardCallback() {
                                @Override
                                public void isBindNow(boolean isBind) {
                                    if (isBind) {
                                        // The result comes back through onActivityResult with
                                        // request code 1.
                                        openActivityForResult(HosCardOperationActivity.class, 1);
                                    } else {
                                        mEmptyText.setText(R.string.msg_empty_no_card);
                                        mEmptyText.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        } else {
                            // Only the first bound card is queried; any others are not used.
                            mCardInfo = result.get(0);
                            mTvCardNo.setText(mCardInfo.getCardNo());
                            loadPayRecords(mCardInfo);
                        }
                    }

                    @Override
                    public void onRequestError(RequestError error) {
                        CommonUtils.showError(PayActivity.this, (Exception) error.getException());
                        // The delay gives the error time to show before message 8193 closes the
                        // screen.
                        mHandler.sendEmptyMessageDelayed(8193, 1000);
                    }
                });
    }

    /**
     * 按卡和起止日期查询费用记录（1910）
     */
    private void loadPayRecords(ExT_Phr_CardBindRec cardInfo) {
        TRequest<T2110> request = new TRequest<T2110>();
        TRequest.commonHeader(request, 1910, false);
        request.setBody(new T2110());
        request.getBody().setHospCode(GlobalSettings.INSTANCE.getHospCode());
        request.getBody().setTerminalNo(GlobalSettings.INSTANCE.getTerminalNO());
        request.getBody().setCardNo(cardInfo.getCardNo());
        // A null card type is sent as "1"; otherwise its numeric value is sent as a string.
        request.getBody().setCardType(cardInfo.getCardType() == null ? "1" : String.valueOf(cardInfo.getCardType()));
        request.getBody().setPatientID(cardInfo.getPatientID());
        request.getBody().setStartDate(mStrDateStart);
        request.getBody().setEndDate(mStrDateEnd);

        GWINet.connect().createRequest().postGWI(null, request)
                .fromGWI()
                .setLoadingView(loadingView)
                .mappingInto(new TypeToken<List<G1910>>() {
                })
                .execute(TAG, new RequestCallback<List<G1910>>() {
                    @Override
                    public void onRequestSuccess(List<G1910> result) {
                        // Old rows are cleared first, so two months are never mixed; a null result
                        // leaves the list empty.
                        payList.clear();
                        if (result != null) {
                            payList.addAll(groupByDay(result));
                        }
                        // This replaces any earlier no-card text in the empty view now that a
                        // query has run.
                        mEmptyText.setText(R.string.pay_empty_fee_records);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onRequestError(RequestError error) {
                        CommonUtils.showError(PayActivity.this, (Exception) error.getException());
                        // Clearing on error stops a previous month's rows from showing under the
                        // new selection.
                        payList.clear();
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * 记录按日期（Date 的 "yy/MM/dd" 部分）分组：每组前加一行标题（CustomType 1），其 Date 为该组第一条的日期、
     * ItemFee 为当日合计。服务器按时间倒序返回，同一天的记录相邻
     */
    private static List<G1910> groupByDay(List<G1910> records) {
        // One pass that relies on records of the same day being adjacent. For example, day keys A,
        // A, B with fees 10, 5, 3 give: header A (15), both A records, header B (3), then the B
        // record.
        List<G1910> rows = new ArrayList<G1910>();
        G1910 header = null;
        String day = null;
        for (G1910 record : records) {
            // Null records are dropped and produce no row.
            if (record == null) {
                continue;
            }
            String date = record.getDate() == null ? "" : record.getDate();
            // The day key is the first 8 characters, or the whole string when it is shorter; null
            // dates become "" and are grouped together.
            String recordDay = date.length() > 8 ? date.substring(0, 8) : date;
            // A new header starts at the first record and whenever the day key changes from the
            // previous record's key.
            if (header == null || !recordDay.equals(day)) {
                header = new G1910();
                header.setCustomType(1);
                // The header keeps the full date string of its group's first record.
                header.setDate(date);
                header.setItemFee(0);
                rows.add(header);
                day = recordDay;
            }
            // Adds to the running total in the header, which is already in rows.
            header.setItemFee(header.getItemFee() + record.getItemFee());
            // Type 0 marks a detail row, as opposed to header type 1, whatever value the record
            // arrived with.
            record.setCustomType(0);
            rows.add(record);
        }
        return rows;
    }
}
