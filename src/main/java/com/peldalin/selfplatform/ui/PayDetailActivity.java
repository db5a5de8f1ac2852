/*
 * Shows the detail screen for one payment record. onCreate reads a G1910 extra under "Pay" and a
 * G1615 extra under "Reciepe", and takes the member from GlobalSettings' current family account.
 * It reads these before initViews, which uses them to fill the header texts. initData then passes
 * both extras and the loading view to ApiCodeTemplate.loadPayRecordDetailsAsync. Its callback
 * refills the list shared with PayDetailNewAdapter; an empty result or an error opens a prompt
 * dialog whose confirm button closes the screen.
 */
package com.peldalin.selfplatform.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.TextUtil;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.response.G1615;
import com.peldalin.selfplatform.module.net.response.G1910;
import com.peldalin.selfplatform.module.net.response.G1911;
import com.peldalin.selfplatform.ui.adapter.PayDetailNewAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.base.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public class PayDetailActivity extends BaseActivity {
    private ListView pay_detail_lv;
    private List<G1911> payDetailList;
    private TextView tv_name; //名字
    private TextView feeID; //编号
    private TextView itemfee; //金额
    private TextView feeDate; //日期
    private PayDetailNewAdapter adapter;
    private TextView mPayDateLabel;
    private G1615 mReciepe;
    private G1910 payNo;
    private T_Phr_BaseInfo mMember;

    private View mLoadingView;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        addHomeButton();

        // Either extra may be null when the caller did not put it in the intent; initViews and
        // initData both handle that case.
        payNo = (G1910) getIntent().getSerializableExtra("Pay");
        mMember = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
        mReciepe = (G1615) getIntent().getSerializableExtra("Reciepe");
        initViews();
        initEvents();
        initData();
    }

    @Override
    protected void initViews() {
        mLoadingView = findViewById(R.id.loadingView);
        emptyView = findViewById(R.id.empty_text);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setText(mMember.getName());
        feeID = (TextView) findViewById(R.id.feeID);
        itemfee = (TextView) findViewById(R.id.itemfee);
        feeDate = (TextView) findViewById(R.id.feeDate);
        mPayDateLabel = (TextView) findViewById(R.id.pay_detail_date_label);
        // payNo wins when both extras are present, so only its fields are shown. When neither is
        // present, the four header texts other than the name keep whatever the layout gives them.
        // The title changes only for a non-empty department name.
        if (payNo != null) {
            if (!TextUtil.isEmpty(payNo.getExecDeptName())) {
                setTitle(payNo.getExecDeptName());
            }
            feeID.setText(payNo.getItemID());
            // The fee's string form gets the 元 suffix, so a fee of 12.5 shows as "12.5元".
            itemfee.setText(payNo.getItemFee() + "元");
            feeDate.setText(payNo.getDate());
        } else if (mReciepe != null) {
            setTitle(mReciepe.getRecipeName());
            feeID.setText(mReciepe.getRecipeNo());
            itemfee.setText(mReciepe.getTotalFee() + "元");
            feeDate.setText(mReciepe.getPaymentTime());
            // Only the G1615 branch relabels the date field as a payment date.
            mPayDateLabel.setText("缴费日期");
        }
        pay_detail_lv = (ListView) findViewById(R.id.payDetailLV);
        // The empty view shows whenever payDetailList has no rows: before the request returns, and
        // after an error clears the list.
        pay_detail_lv.setEmptyView(emptyView);
        payDetailList = new ArrayList<G1911>();
        // The adapter holds this same list instance. Later updates must change payDetailList in
        // place and then call notifyDataSetChanged; assigning a new list would leave the adapter
        // showing the old one.
        adapter = new PayDetailNewAdapter(payDetailList, this);
        pay_detail_lv.setAdapter(adapter);
    }

    @Override
    protected void initEvents() {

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
                // The Up button closes with the same right-slide animation pair that onBackPressed
                // uses.
                finish(R.anim.push_right_in, R.anim.push_right_out);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * load data from Back End
     */
    public void initData() {
        // Both header sources go to the request, and at most one of them is normally non-null.
        ApiCodeTemplate.loadPayRecordDetailsAsync(null, "PayDetailActivity", mLoadingView,
                payNo, mReciepe, new RequestCallback<List<G1911>>() {
                    @Override
                    public void onRequestSuccess(List<G1911> result) {
                        // A null or empty result counts as no data: the current rows stay and the
                        // prompt dialog opens. Null entries are skipped, so a result of [a, null,
                        // b] gives two rows.
                        if (result != null && result.size() > 0) {
                            payDetailList.clear();
                            for (G1911 payDetailItem : result) {
                                if (payDetailItem != null)
                                    payDetailList.add(payDetailItem);
                            }
                            adapter.notifyDataSetChanged();
                        } else
                            showBackDialog("没有查到数据，请重新查询！");
                    }

                    @Override
                    public void onRequestError(RequestError error) {
                        // The list is cleared first so no stale rows remain. The dialog shows the
                        // cause's localized message when a cause exists, and otherwise the generic
                        // disconnected string.
                        Exception ex = (Exception) error.getException();
                        payDetailList.clear();
                        adapter.notifyDataSetChanged();
                        if (ex != null && ex.getCause() != null) {
                            showBackDialog(ex.getCause().getLocalizedMessage());
                        } else {
                            showBackDialog(getString(R.string.msg_service_disconnected));
                        }
                    }
                });
    }

    /**
     * A touch outside only dismisses the dialog and leaves the screen open. Only the confirm
     * button finishes the activity.
     */
    private void showBackDialog(String content) {
        BaseDialog baseDialog = new BaseDialog(this);
        baseDialog.showHeader(true);
        baseDialog.showFooter(true);
        baseDialog.setCanceledOnTouchOutside(true);
        baseDialog.setTitle(getText(R.string.dialog_title_prompt));
        baseDialog.setContent(content);
        baseDialog.setLeftButton(getString(R.string.dialog_cofirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        baseDialog.show();
    }
}
