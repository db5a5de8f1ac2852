/*
 * Lists the unpaid recipes of the current family member's first bound hospital card and pays the
 * ones the user selects. onCreate reads the pay type codes from the hospital's "PayType"
 * parameter, builds the views and starts a chain of loads: bound cards, then that card's patient
 * info and balance, then the recipe list. The selection lives in StaticValueUtils, which is shared
 * with RecipeAdapter, and a local "RecipeCheck" broadcast keeps fee and the total label in step
 * with it. The pay button takes one of two paths: card pay through executePay, which first checks
 * the balance, or an order through executeoOtherPay that is handed to PayMode. Network errors show
 * a message and then close the screen one second later through handler message 8193.
 */
package com.peldalin.selfplatform.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.interfaces.INoCardCallback;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.common.utils.StaticValueUtils;
import com.peldalin.selfplatform.config.HospitalParams;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_UserInfo;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.beans.OrderParamater;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.response.G1011;
import com.peldalin.selfplatform.module.net.response.G1611;
import com.peldalin.selfplatform.module.net.response.G1612;
import com.peldalin.selfplatform.module.net.response.OrderResult;
import com.peldalin.selfplatform.module.net.response.RecipeInfo;
import com.peldalin.selfplatform.module.net.response.RecipeList;
import com.peldalin.selfplatform.module.pay.common.PayMode;
import com.peldalin.selfplatform.module.pay.zhifubao.Product;
import com.peldalin.selfplatform.ui.adapter.RecipeAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 处方缴费Activity
 *
 */
public class RecipeActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private RecipeAdapter adapter;
    private ListView recipe_lv;
    private TextView cardID;
    private TextView login_name;
    private TextView cardMoney;
    private TextView tFee;
    private View zhifubao_layout;
    private View palpay_layout;
    private View weixin_layout;
    private View mobile_settle;
    private View boc_layout;
    private View icbc_layout;
    private View bcm_layout;
    private View ccb_layout;
    private Button recipeBtn;
    private TextView text_empty;
    private View layout_recipe;
    private View loadingView;
    private LayoutInflater inflater;
    /**
     * First bound card, set in loadCardBindingAsync; both pay paths send it, so it must be loaded
     * before the pay button is used.
     */
    private ExT_Phr_CardBindRec cardInfo;
    private T_Phr_BaseInfo mMember;
    /**
     * The same list instance is given to the adapter, so it is cleared and refilled in place
     * rather than replaced.
     */
    private List<RecipeList> recipeList;
    private View cardPay_layout;
    private CheckBox zhifubao_iv;
    private CheckBox palpay_iv;
    private CheckBox weixin_iv;
    private CheckBox boc_iv;
    private CheckBox icbc_iv;
    private CheckBox bcm_iv;
    private CheckBox ccb_iv;
    private CheckBox cardPay_iv;
    /**
     * Total of the selected recipes, used as the amount for both pay paths.
     */
    private double fee;
    /**
     * Set from loadBindCardMoney even when the result is null; it is passed to the recipe load and
     * to both pay paths.
     */
    private G1011 patientInfo;
    /**
     * Pay type codes; initSettle and onCreate show and pre-check the pay options from which codes
     * this list contains.
     */
    private List<String> settleParams;
    /**
     * Card balance parsed from the formatted balance text, or 0 when the response has no balance;
     * card pay is refused when fee exceeds it.
     */
    private double money;
    private boolean onlyOne;
    /**
     * Pay type code sent with the order and to PayMode.pay; onCheckedChanged keeps it matched to
     * the checked option.
     */
    private String mPayMode;
    private boolean pay_flag = true;
    /**
     * True while cardPay_iv is the checked option; together with cardPay_iv.isChecked() it routes
     * the pay button to the card path.
     */
    private boolean identify = false;

    private T_UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        IntentFilter filter = new IntentFilter();
        filter.addAction("RecipeCheck");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver
                , filter
        );
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMember = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
        userInfo = GlobalSettings.INSTANCE.getCurrentUser();
        // settleParams is handed to PayMode on the next line before initViews uses it to lay out
        // the pay options.
        settleParams = HospitalParams.getFields(GlobalSettings.INSTANCE.getHospitalParams().get("PayType"));
        PayMode.getInstance().addWXPayMode(settleParams);
        initViews();
        initEvents();
        loadCardBindingAsync(mMember);
        // Runs after initEvents, so checking a box here goes through onCheckedChanged, which
        // unchecks the default zhifubao_iv and sets mPayMode. For example, settleParams ["9"]
        // checks palpay_iv and sets mPayMode to "9"; a single "1", or more than one code, keeps
        // the default.
        if (settleParams.size() == 1 && !settleParams.contains("1")) {
            if (settleParams.contains("7")) {
                zhifubao_iv.setChecked(true);
            }
            if (settleParams.contains("9")) {
                palpay_iv.setChecked(true);
            }
            if (settleParams.contains("6")) {
                weixin_iv.setChecked(true);
            }
            if (settleParams.contains("10")) {
                boc_iv.setChecked(true);
            }
        }
    }

    /**
     * Handles the local "RecipeCheck" broadcast. It reads the "OnlyOne" flag from the extras, so
     * the broadcast must carry extras. It sets fee to the selected recipes' total, redraws it and
     * refreshes the list only when the flag is true.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            onlyOne = bundle.getBoolean("OnlyOne");
            fee = getSelectedFee();
            String feeText = "总额：" + CommonUtils.getDoubleData(fee + "") + "元";
            tFee.setText(feeText);
            if (onlyOne) {
                adapter.notifyDataSetChanged();
            }
        }
    };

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
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A "0" alone hides the whole mobile_settle area; "0" together with other codes, or a "1",
     * shows card pay; otherwise card pay is hidden. Codes "7", "9", "6" and "10" then each toggle
     * their own layout, so ["0","7"] shows card pay and zhifubao. The icbc, bcm and ccb layouts
     * keep whatever visibility the layout file gives them.
     */
    public void initSettle() {
        if (settleParams.contains("0")) {
            if (settleParams.size() == 1)
                mobile_settle.setVisibility(View.GONE);
            else cardPay_layout.setVisibility(View.VISIBLE);
        } else if (settleParams.contains("1")) {
            cardPay_layout.setVisibility(View.VISIBLE);
        } else cardPay_layout.setVisibility(View.GONE);
        if (settleParams.contains("7")) {
            zhifubao_layout.setVisibility(View.VISIBLE);
        } else {
            zhifubao_layout.setVisibility(View.GONE);
        }
        if (settleParams.contains("9")) {
            palpay_layout.setVisibility(View.VISIBLE);
        } else {
            palpay_layout.setVisibility(View.GONE);
        }
        if (settleParams.contains("6")) {
            weixin_layout.setVisibility(View.VISIBLE);
        } else {
            weixin_layout.setVisibility(View.GONE);
        }
        if (settleParams.contains("10")) {
            boc_layout.setVisibility(View.VISIBLE);
        } else {
            boc_layout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews() {
        layout_recipe = inflater.inflate(R.layout.recipe_footer, null);
        recipeBtn = (Button) findViewById(R.id.recipeBtn);
        mobile_settle = findViewById(R.id.mobile_settle);
        loadingView = findViewById(R.id.loadingView);
        text_empty = (TextView) findViewById(R.id.text_empty);
        recipe_lv = (ListView) findViewById(R.id.recipeLV);
        cardID = (TextView) findViewById(R.id.cardID);
        login_name = (TextView) findViewById(R.id.login_name);
        // mMember comes from GlobalSettings in onCreate and must be non-null here.
        login_name.setText(mMember.getName());

        cardMoney = (TextView) findViewById(R.id.cardMoney);
        tFee = (TextView) findViewById(R.id.tFee);
        zhifubao_layout = findViewById(R.id.zhifubao_layout);
        palpay_layout = findViewById(R.id.palpay_layout);
        weixin_layout = findViewById(R.id.weixin_layout);
        boc_layout = findViewById(R.id.boc_layout);
        icbc_layout = findViewById(R.id.icbc_layout);
        bcm_layout = findViewById(R.id.bcm_layout);
        ccb_layout = findViewById(R.id.ccb_layout);
        cardPay_layout = findViewById(R.id.cardPay_layout);
        cardPay_iv = (CheckBox) findViewById(R.id.cardPay_iv);
        zhifubao_iv = (CheckBox) findViewById(R.id.zhifubao_iv);
        palpay_iv = (CheckBox) findViewById(R.id.upay_iv);
        weixin_iv = (CheckBox) findViewById(R.id.weixin_iv);
        boc_iv = (CheckBox) findViewById(R.id.boc_iv);
        icbc_iv = (CheckBox) findViewById(R.id.icbc_iv);
        bcm_iv = (CheckBox) findViewById(R.id.bcm_iv);
        ccb_iv = (CheckBox) findViewById(R.id.ccb_iv);

        // The listeners are attached later in initEvents, so this check does not reach
        // onCheckedChanged; mPayMode is set by hand on the next line to match it.
        zhifubao_iv.setChecked(true);
        mPayMode = "7";

        recipeList = new ArrayList<>();
        // No selection is left from an earlier screen; the adapter selects when it first draws.
        StaticValueUtils.clearRegs();
        StaticValueUtils.clearCheckStatus();
        adapter = new RecipeAdapter(recipeList, this);
        recipe_lv.setAdapter(adapter);
        recipe_lv.setEmptyView(text_empty);
        if (settleParams != null)
            initSettle();
        // Message 8193 closes the screen with the slide-out animation; the error paths send it
        // with a 1000 ms delay.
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
                // Returning false lets the Handler's own handleMessage run after this callback.
                return false;
            }
        });
    }

    /**
     * Must run after initViews. Each layout click is routed through onClick to its checkbox, and
     * every checkbox shares onCheckedChanged.
     */
    @Override
    protected void initEvents() {
        cardPay_layout.setOnClickListener(this);
        zhifubao_layout.setOnClickListener(this);
        palpay_layout.setOnClickListener(this);
        weixin_layout.setOnClickListener(this);
        boc_layout.setOnClickListener(this);
        icbc_layout.setOnClickListener(this);
        bcm_layout.setOnClickListener(this);
        ccb_layout.setOnClickListener(this);
        cardPay_iv.setOnCheckedChangeListener(this);
        zhifubao_iv.setOnCheckedChangeListener(this);
        palpay_iv.setOnCheckedChangeListener(this);
        weixin_iv.setOnCheckedChangeListener(this);
        boc_iv.setOnCheckedChangeListener(this);
        icbc_iv.setOnCheckedChangeListener(this);
        bcm_iv.setOnCheckedChangeListener(this);
        ccb_iv.setOnCheckedChangeListener(this);
        recipeBtn.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1: the card binding screen opened from the no-card dialog; a bound card loads the recipes.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            loadCardBindingAsync(mMember);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 异步加载己绑定的医院就诊卡
     */
    private void loadCardBindingAsync(T_Phr_BaseInfo member) {
        // An empty or null result offers card binding; binding opens HosCardOperationActivity with
        // request code 1, and onActivityResult reloads from there. A request error shows the error
        // and closes the screen after one second.
        ApiCodeTemplate.loadBindedCardAsync(null, loadingView, "RecipeActivity", member,
                new RequestCallback<List<ExT_Phr_CardBindRec>>() {
                    @Override
                    public void onRequestSuccess(List<ExT_Phr_CardBindRec> result) {
                        if (result == null || result.isEmpty()) {
                            CommonUtils.showNoCardDialog(RecipeActivity.this, new INoCardCallback() {
                                @Override
                                public void isBindNow(boolean isBind) {
                                    if (isBind) {
                                        openActivityForResult(HosCardOperationActivity.class, 1);
                                    } else {
                                        text_empty.setText(R.string.msg_empty_no_card);
                                        text_empty.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        } else {
                            // The first card is kept for payment. The loop stops at the first
                            // non-null card: its number label, the current patient ID and its
                            // balance and recipe loads, so all of them belong to the paying card.
                            cardInfo = result.get(0);
                            for (final ExT_Phr_CardBindRec cardInfo : result) {
                                if (cardInfo == null)
                                    continue;
                                cardID.setText(cardInfo.getCardNo());
                                GlobalSettings.INSTANCE.setCurPatientId(cardInfo.getPatientID());
                                loadBindCardMoney(cardInfo);
                                break;
                            }
                        }
                    }

                    @Override
                    public void onRequestError(RequestError error) {
                        CommonUtils.showError(RecipeActivity.this, (Exception) error.getException());
                        mHandler.sendEmptyMessageDelayed(8193, 1000);
                    }
                });
    }

    /**
     * 加载对应就诊卡所对应的余额信息
     */
    private void loadBindCardMoney(final ExT_Phr_CardBindRec cardInfo) {
        // Second link of the load chain; a non-null patient info starts the recipe load through
        // initData_v2.
        ApiCodeTemplate.loadPatientInfoAsync(this, "RecipeActivity", loadingView, cardInfo,
                new RequestCallback<G1011>() {
                    @Override
                    public void onRequestSuccess(G1011 result) {
                        patientInfo = result;
                        // A null result leaves the balance label unchanged and starts no recipe
                        // load.
                        if (result != null) {
                            initData_v2(cardInfo, result);
                            if (result.getMoney() == null) {
                                cardMoney.setText(CommonUtils.getDoubleData("0") + "元");
                                money = 0;
                            } else {
                                cardMoney.setText(CommonUtils.getDoubleData(result.getMoney()) + "元");
                                // money is parsed from the same formatted text the label shows, so
                                // the balance check compares against the figure the user sees.
                                money = Double.valueOf(CommonUtils.getDoubleData(result.getMoney()));
                            }
                        }
                    }

                    @Override
                    public void onRequestError(RequestError error) {
                        CommonUtils.showError(RecipeActivity.this, (Exception) error.getException());
                    }
                });
    }

    /**
     * 给对应的listView加载数据
     */
    public void initData_v2(final ExT_Phr_CardBindRec cardInfo, final G1011 patientInfo) {
        // callAsync fetches the recipe list for this card and patient, and onPostCall or
        // onCallFailed then updates the views.
        doProgressAsyncTask(loadingView, new AsyncCallback<G1611>() {
            @Override
            public G1611 callAsync() throws Exception {
                return ApiCodeTemplate.getRecipeListAsync(cardInfo, patientInfo);
            }

            @Override
            public void onPostCall(G1611 g1611) {
                // Clearing first means a reload after payment does not keep the paid recipes in
                // the list.
                recipeList.clear();
                if (g1611 == null || g1611.getRecipeList().isEmpty()) {
                    fee = 0;
                    tFee.setText("总额：" + CommonUtils.getDoubleData(fee + "") + "元");
                    text_empty.setText(R.string.msg_empty_no_recipe);
                    text_empty.setVisibility(View.VISIBLE);
                } else {
                    // fee starts as the total string parsed as a double; paying takes the selection. A
                    // non-numeric total throws NumberFormatException here. An empty result sets
                    // fee and the total label to 0.
                    fee = Double.valueOf(g1611.getTotalFee());
                    String feeText = "总额：" + CommonUtils.getDoubleData(g1611.getTotalFee()) + "元";
                    tFee.setText(feeText);
                    recipeList.addAll(g1611.getRecipeList());
                    // The adapter gets the patient and card before the redraw on the next lines.
                    adapter.setPatientInfo(patientInfo);
                    adapter.setCardInfo(cardInfo);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCallFailed(Exception exception) {
                CommonUtils.showError(RecipeActivity.this, exception);
                recipeList.clear();
                adapter.notifyDataSetChanged();
                text_empty.setText(R.string.msg_empty_no_recipe);
                text_empty.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recipeBtn:
                // With no selected registration IDs, a toast is shown and nothing is paid.
                if (StaticValueUtils.getRegs().isEmpty()) {
                    showToast(R.string.pay_msg_no_recipe_selected);
                    break;
                }
                // Recomputed from the selection, so payment uses the selected recipes rather than
                // the list total set by initData_v2.
                fee = getSelectedFee();
                if (identify || cardPay_iv.isChecked()) {
                    pay_flag = false;
                    // Example: fee 30.00 with money 25.50 opens MobileChargeActivity and pays
                    // nothing; a fee equal to the balance is paid.
                    if (fee > money) {
                        Toast.makeText(this, "余额不足，请充值", Toast.LENGTH_SHORT).show();
                        openActivity(MobileChargeActivity.class);
                    } else {
                        try {
                            // Exceptions thrown while starting the card payment are only logged;
                            // the user sees no message.
                            executePay();
                        } catch (Exception e) {
                            Logger.e("RecipeActivity", e.getLocalizedMessage());
                        }
                    }
                } else {
                    pay_flag = false;
                    executeoOtherPay();
                }
                break;
            // Clicking a row only ever checks its box, and onCheckedChanged then unchecks the
            // others; clicking the checked row changes nothing.
            case R.id.cardPay_layout:
                if (!cardPay_iv.isChecked())
                    cardPay_iv.setChecked(true);
                break;
            case R.id.zhifubao_layout:
                if (!zhifubao_iv.isChecked()) {
                    zhifubao_iv.setChecked(true);
                    mPayMode = "7";//支付宝支付
                }
                break;
            case R.id.palpay_layout:
                if (!palpay_iv.isChecked()) {
                    palpay_iv.setChecked(true);
                }
                break;
            case R.id.weixin_layout:
                if (!weixin_iv.isChecked()) {
                    weixin_iv.setChecked(true);
                    mPayMode = "6";//微信支付
                }
                break;
            case R.id.boc_layout:
                if (!boc_iv.isChecked()) {
                    boc_iv.setChecked(true);
                }
                break;
            case R.id.icbc_layout:
                if (!icbc_iv.isChecked()) {
                    icbc_iv.setChecked(true);
                }
                break;
            case R.id.bcm_layout:
                if (!bcm_iv.isChecked()) {
                    bcm_iv.setChecked(true);
                }
                break;
            case R.id.ccb_layout:
                if (!ccb_iv.isChecked()) {
                    ccb_iv.setChecked(true);
                }
                break;
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // If the last checked box was just unticked, card pay is checked instead, so one option
        // always stays checked. For example, unticking zhifubao_iv re-enters this method for
        // cardPay_iv, which sets identify and unchecks the rest.
        if (!cardPay_iv.isChecked() && !zhifubao_iv.isChecked() && !weixin_iv.isChecked()
                && !palpay_iv.isChecked() && !boc_iv.isChecked() && !icbc_iv.isChecked()
                && !bcm_iv.isChecked() && !ccb_iv.isChecked()) {
            cardPay_iv.setChecked(true);
        }
        // Only checking events act. The unchecking calls in each branch re-enter this method with
        // isChecked false and pass the test above, because the newly checked box is still checked.
        if (isChecked) {
            // The card branch leaves mPayMode unchanged; each other branch sets its own code, for
            // example boc_iv sets "10".
            if (buttonView.getId() == R.id.cardPay_iv) {
                identify = true;
                zhifubao_iv.setChecked(false);
                palpay_iv.setChecked(false);
                weixin_iv.setChecked(false);
                boc_iv.setChecked(false);
                icbc_iv.setChecked(false);
                bcm_iv.setChecked(false);
                ccb_iv.setChecked(false);
            } else if (buttonView.getId() == R.id.zhifubao_iv) {
                identify = false;
                mPayMode = "7";
                cardPay_iv.setChecked(false);
                palpay_iv.setChecked(false);
                weixin_iv.setChecked(false);
                boc_iv.setChecked(false);
                icbc_iv.setChecked(false);
                bcm_iv.setChecked(false);
                ccb_iv.setChecked(false);
            } else if (buttonView.getId() == R.id.upay_iv) {
                identify = false;
                mPayMode = "9";
                cardPay_iv.setChecked(false);
                zhifubao_iv.setChecked(false);
                weixin_iv.setChecked(false);
                boc_iv.setChecked(false);
                icbc_iv.setChecked(false);
                bcm_iv.setChecked(false);
                ccb_iv.setChecked(false);
            } else if (buttonView.getId() == R.id.weixin_iv) {
                identify = false;
                mPayMode = "6";
                cardPay_iv.setChecked(false);
                zhifubao_iv.setChecked(false);
                palpay_iv.setChecked(false);
                boc_iv.setChecked(false);
                icbc_iv.setChecked(false);
                bcm_iv.setChecked(false);
                ccb_iv.setChecked(false);
            } else if (buttonView.getId() == R.id.boc_iv) {
                identify = false;
                mPayMode = "10";
                cardPay_iv.setChecked(false);
                zhifubao_iv.setChecked(false);
                palpay_iv.setChecked(false);
                weixin_iv.setChecked(false);
                icbc_iv.setChecked(false);
                bcm_iv.setChecked(false);
                ccb_iv.setChecked(false);
            } else if (buttonView.getId() == R.id.icbc_iv) {
                identify = false;
                mPayMode = "12";
                cardPay_iv.setChecked(false);
                zhifubao_iv.setChecked(false);
                palpay_iv.setChecked(false);
                weixin_iv.setChecked(false);
                boc_iv.setChecked(false);
                bcm_iv.setChecked(false);
                ccb_iv.setChecked(false);
            } else if (buttonView.getId() == R.id.bcm_iv) {
                identify = false;
                mPayMode = "13";
                cardPay_iv.setChecked(false);
                zhifubao_iv.setChecked(false);
                palpay_iv.setChecked(false);
                weixin_iv.setChecked(false);
                boc_iv.setChecked(false);
                icbc_iv.setChecked(false);
                ccb_iv.setChecked(false);
            } else if (buttonView.getId() == R.id.ccb_iv) {
                identify = false;
                mPayMode = "14";
                cardPay_iv.setChecked(false);
                zhifubao_iv.setChecked(false);
                palpay_iv.setChecked(false);
                weixin_iv.setChecked(false);
                boc_iv.setChecked(false);
                icbc_iv.setChecked(false);
                bcm_iv.setChecked(false);
            }
        }
    }

    /**
     * Joins the selected registration IDs with "|" after removing duplicates; the HashSet does not
     * keep the selection order.
     */
    public String getRegIDs() {
        List<String> regIDList = StaticValueUtils.getRegs();
        Set<String> regSet = new HashSet<>(regIDList);
        Iterator<String> it = regSet.iterator();
        StringBuffer stringBuffer = new StringBuffer();
        // The size test uses the list, not the set. A single entry is returned as is; an empty
        // list falls through to the loop and gives "", which onClick prevents by checking for an
        // empty selection first.
        if (regIDList.size() == 1) {
            return it.next();
        } else {
            // i counts the separators already written, and one is appended after each of the first
            // size−1 IDs. {"A","B","C"} gives "A|B|C" in set order, and a list of "A","A" gives
            // set size 1 and so "A".
            for (int i = 0; it.hasNext(); ) {
                stringBuffer.append(it.next());
                if (i <= regSet.size() - 2) {
                    i++;
                    stringBuffer.append("|");
                }
            }
            return stringBuffer.toString();
        }
    }

    /**
     * 异步执行处方缴费操作
     */
    public void executePay() throws Exception {
        // Sends the paying card, the selected total, patient info and the joined registration IDs.
        ApiCodeTemplate.doPayTreatmentOrdersAsync(this, "RecipeActivity", loadingView,
                cardInfo, fee, patientInfo, getRegIDs(), new RequestCallback<G1612>() {
                    @Override
                    public void onRequestSuccess(G1612 result) {
                        // On success the selection and list are cleared and reloaded, so the paid
                        // recipes drop out, and ECheckNavActivity is opened. A null result or an
                        // error shows a message and closes the screen after one second.
                        if (result != null) {
                            showToast("缴费成功！");
                            StaticValueUtils.clearRegs();
                            StaticValueUtils.clearCheckStatus();
                            recipeList.clear();
                            adapter.notifyDataSetChanged();
                            initData_v2(cardInfo, patientInfo);
                            gotoENav();
                        } else {
                            showToast(R.string.msg_service_disconnected);
                            pay_flag = true;
                            mHandler.sendEmptyMessageDelayed(8193, 1000);
                        }
                    }

                    @Override
                    public void onRequestError(RequestError error) {
                        CommonUtils.showError(RecipeActivity.this, (Exception) error.getException());
                        pay_flag = true;
                        mHandler.sendEmptyMessageDelayed(8193, 1000);
                    }
                });
    }


    private void gotoENav() {
        openActivity(ECheckNavActivity.class);
    }

    /**
     * 已选处方（StaticValueUtils）的金额合计
     */
    private double getSelectedFee() {
        // Sums each selected recipe's total fee; for example, "12.50" and "7.5" give 20.0. No
        // selection gives 0, and a non-numeric fee throws NumberFormatException.
        double selected = 0;
        for (RecipeInfo recipe : StaticValueUtils.checkSataus.keySet()) {
            selected += Double.valueOf(recipe.getTotalFee());
        }
        return selected;
    }

    /**
     * 选择非就诊卡支付方式时调用
     */
    public void executeoOtherPay() {
        // Builds the order from the current user, member, patient, card, selected registration IDs
        // and mPayMode, with business type "4".
        OrderParamater paramater = new OrderParamater();
        paramater.setUserInfo(userInfo);
        paramater.setBaseInfo(mMember);
        paramater.setRegIds(getRegIDs());
        paramater.setBussinessType("4");
        paramater.setPatientInfo(patientInfo);
        // "#.00" keeps two decimals and drops a leading zero: fee 0.5 formats as ".50", which
        // Double.valueOf reads back as 0.5; fee 12.5 becomes "12.50" and then 12.5. US symbols keep
        // the decimal point whatever the device's locale.
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        paramater.setTransactionValue(Double.valueOf(df.format(fee)));
        paramater.setCardInfo(cardInfo);
        paramater.setPayType(mPayMode);

        ApiCodeTemplate.createOrderAsync(this, "RecipeActivity", paramater, new RequestCallback<OrderResult>() {
            @Override
            public void onRequestSuccess(OrderResult result) {
                // Builds the product and bundle from the created order's number and prepay ID and
                // hands them to PayMode with the chosen pay code. The "Type" extra repeats the
                // order's business type "4".
                if (result != null) {
                    Product product = new Product();
                    product.setSubject("缴费");
                    product.setBody(GlobalSettings.INSTANCE.getHospitalName());
                    // The price shown for payment comes from fee, the same value sent as the
                    // order's transaction value.
                    product.setPrice(CommonUtils.getDoubleData(fee + ""));
                    Bundle bundle = new Bundle();
                    bundle.putString("OrderNo", result.getOrderNo());
                    bundle.putSerializable("Product", product);
                    bundle.putSerializable("CardValue", cardInfo.getCardNo());
                    bundle.putSerializable("Name", mMember.getName());
                    bundle.putString("RegID", getRegIDs());
                    bundle.putString("Type", "4");
                    bundle.putString("PrepayId", result.getPrepayId());
                    PayMode.getInstance().pay(RecipeActivity.this, mPayMode, bundle);
                    pay_flag = true;
                } else {
                    showToast(R.string.msg_service_disconnected);
                    pay_flag = true;
                    mHandler.sendEmptyMessageDelayed(8193, 1000);
                }
            }

            @Override
            public void onRequestError(RequestError error) {
                CommonUtils.showError(RecipeActivity.this, (Exception) error.getException());
                pay_flag = true;
                mHandler.sendEmptyMessageDelayed(8193, 1000);
            }
        });
    }
}
