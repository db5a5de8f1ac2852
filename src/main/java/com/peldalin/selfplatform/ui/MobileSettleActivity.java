/*
 * Shows a confirmation screen for a registration (flag "1") or a charge (flag "3") and starts
 * payment for it. onCreate reads the card, amount, name, doctor and date from the launching Intent
 * and the current user and family account from GlobalSettings. initViews then fills the screen and
 * initEvents wires the listeners. The checkboxes act as a single-choice group through
 * onCheckedChanged. The pay button reaches payAdaptive, which either opens BocWebActivity or calls
 * createOrder; createOrder sends an order request through AsyncTasks and, on success, opens
 * ExternalPartner with the returned order number, while pay_flag blocks a second payment in the
 * meantime.
 */
package com.peldalin.selfplatform.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.JsonUtil;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.config.HospitalParams;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_UserInfo;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.AsyncTasks;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.connector.implement.tRequest.TRequest;
import com.peldalin.selfplatform.module.net.request.OrderInfo;
import com.peldalin.selfplatform.module.net.request.PayInfo;
import com.peldalin.selfplatform.module.net.request.Request;
import com.peldalin.selfplatform.module.net.request.T1214;
import com.peldalin.selfplatform.module.net.request.T1710;
import com.peldalin.selfplatform.module.net.response.G1011;
import com.peldalin.selfplatform.module.net.response.G1211;
import com.peldalin.selfplatform.module.net.response.G1417;
import com.peldalin.selfplatform.module.net.response.OrderResult;
import com.peldalin.selfplatform.module.pay.boc.BocWebActivity;
import com.peldalin.selfplatform.module.pay.xml.XmlParser;
import com.peldalin.selfplatform.module.pay.zhifubao.ExternalPartner;
import com.peldalin.selfplatform.module.pay.zhifubao.Product;
import com.peldalin.selfplatform.ui.base.BaseActivity;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 手机办理界面之结算界面
 */
@Deprecated
public class MobileSettleActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Row layouts for the payment methods; tapping a row checks its checkbox in onClick.
	 * initSettle shows or hides only the zhifubao, palpay, weixin and boc rows, so icbc_layout,
	 * bcm_layout and ccb_layout keep the visibility set in the layout file.
	 */
	private View regist_layout, settle_layout, zhifubao_layout, palpay_layout,
			boc_layout, icbc_layout,  weixin_layout, bcm_layout, ccb_layout,cardPay_layout;
	/**
	 * Payment-method checkboxes, kept to at most one checked by onCheckedChanged. payAdaptive
	 * reads only boc_iv and zhifubao_iv, so any other choice ends in the "under construction"
	 * toast. cardPay_iv gets no listener and its row is hidden.
	 */
	private CheckBox cardPay_iv,zhifubao_iv, boc_iv, palpay_iv, icbc_iv, bcm_iv, ccb_iv,weixin_iv;
	private TextView chargeNum, cardNum, rgtTimeTV, amountTV, doctorTV, hospitalTV, departmentTV, IDNumberTV;
	private TextView mobileTV, sexTV, personDctTV, nameTV, cardMoney,doctorRank,tv_card;

    /**
     * Values from the launching Intent. chargeValue is a plain decimal string that createOrder and
     * initPayInfo parse with Double.valueOf. initView2 appends a half-day suffix to orderDate.
     */
    private String name, cardValue, chargeValue,orderDate;
    private Button payBtn;
    /**
     * True while no payment is in progress. payAdaptive clears it before starting one, and each
     * createOrder callback sets it back. The boc path clears it and closes the screen.
     */
    private boolean pay_flag = true;
    /**
     * Business type from the Intent: "1" shows the registration summary and "3" shows the charge
     * summary. Any other value leaves both summary layouts as the layout file sets them, and
     * createOrder then sets no business type or business payload.
     */
    private String flag;
    private G1211 dept;
    private G1417 dct;
    /**
     * Payment-method codes parsed from the hospital's PayType parameter. It stays null when that
     * key is absent, and initViews then skips initSettle.
     */
    private List<String> settleParams;
    private T_UserInfo userInfo;
    /**
     * personInfo and baseInfo are both read from getCurrentFamilyAccount in onCreate. personInfo
     * fills the registration summary, and baseInfo supplies the ID card number for the order and
     * for ExternalPartner.
     */
    private T_Phr_BaseInfo personInfo;
    /**
     * Card binding passed in the Intent; createOrder hands it to ApiCodeTemplate.getPatientInfo.
     */
    private ExT_Phr_CardBindRec cardInfo;
    private T_Phr_BaseInfo baseInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_settle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Map<String, String> map = GlobalSettings.INSTANCE.getHospitalParams();
        if(map.get("PayType") != null){
            settleParams = HospitalParams.getFields(map.get("PayType"));
        }
        // Handles only message 8193, which closes the screen with the slide-out animation.
        // createOrder sends it with a 1000 ms delay after a failure, so the error toast appears
        // before the screen goes.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 8193:
                        finish(R.anim.push_right_in, R.anim.push_right_out);
                        break;
                }
                return false;
            }
        });
        // The fields must be filled before initViews, because initViews writes them into TextViews
        // and initView2 reads personInfo, dct and orderDate.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        cardValue = bundle.getString("CardValue");
        chargeValue = bundle.getString("ChargeValue");
        name = bundle.getString("Name");
        flag = bundle.getString("flag");
        personInfo = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
        // dct holds the doctor and schedule data that initView2 displays and that a flag "1" order
        // copies into its T1214 request.
        dct = (G1417) intent.getSerializableExtra("Dct");
        dept = (G1211) intent.getSerializableExtra("Dept");
        orderDate = intent.getStringExtra("OrderDate");
        cardInfo = (ExT_Phr_CardBindRec) intent.getSerializableExtra("CardInfo");

        baseInfo = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
        // userInfo supplies the account id and phone number for the order and the transaction
        // account in initPayInfo.
        userInfo = GlobalSettings.INSTANCE.getCurrentUser();

        initViews();
        // Runs after initViews, because it attaches listeners to the views that initViews looks
        // up.
        initEvents();
    }

    @Override
    protected void initViews() {
        regist_layout = findViewById(R.id.regist_layout);
        settle_layout = findViewById(R.id.settle_layout);
        cardPay_layout = findViewById(R.id.cardPay_layout);
        // The card-payment row is always hidden here and gets no click listener in initEvents.
        cardPay_layout.setVisibility(View.GONE);
        zhifubao_layout = findViewById(R.id.zhifubao_layout);
        palpay_layout = findViewById(R.id.palpay_layout);
        weixin_layout = findViewById(R.id.weixin_layout);
        boc_layout = findViewById(R.id.boc_layout);
        icbc_layout = findViewById(R.id.icbc_layout);
        bcm_layout = findViewById(R.id.bcm_layout);
        ccb_layout = findViewById(R.id.ccb_layout);
        cardPay_iv = (CheckBox) findViewById(R.id.cardPay_iv);
        zhifubao_iv = (CheckBox) findViewById(R.id.zhifubao_iv);
        palpay_iv = (CheckBox) findViewById(R.id.upay_iv);
        weixin_iv = (CheckBox) findViewById(R.id.weixin_iv);
        boc_iv = (CheckBox) findViewById(R.id.boc_iv);
        icbc_iv = (CheckBox) findViewById(R.id.icbc_iv);
        bcm_iv = (CheckBox) findViewById(R.id.bcm_iv);
        ccb_iv = (CheckBox) findViewById(R.id.ccb_iv);
        cardNum = (TextView) findViewById(R.id.cardNum);
        nameTV = (TextView) findViewById(R.id.name);
        chargeNum = (TextView) findViewById(R.id.chargeNum);
        payBtn = (Button) findViewById(R.id.payBtn);

        cardNum.setText(cardValue);
        // The "¥" prefix goes only into the TextView; chargeValue stays bare so it can still be
        // parsed as a number.
        chargeNum.setText("¥" + chargeValue);
        nameTV.setText(name);
        // Set before initEvents attaches listeners, so onCheckedChanged does not run for this
        // default choice; the other checkboxes keep their layout-file state.
        zhifubao_iv.setChecked(true);


        personDctTV = (TextView) findViewById(R.id.personDct);
        sexTV = (TextView) findViewById(R.id.sex);
        mobileTV = (TextView) findViewById(R.id.mobile);
        IDNumberTV = (TextView) findViewById(R.id.IDNumber);
        departmentTV = (TextView) findViewById(R.id.departmentTV);
        hospitalTV = (TextView) findViewById(R.id.register_confirm_hospital);
        doctorTV = (TextView) findViewById(R.id.doctor);
        rgtTimeTV = (TextView) findViewById(R.id.rgtTime);
        amountTV = (TextView) findViewById(R.id.amount);
        cardMoney =(TextView) findViewById(R.id.cardMoney);
        doctorRank = (TextView) findViewById(R.id.doctorRank);
        tv_card = (TextView) findViewById(R.id.sp_card);


        if (settleParams != null) {
            initSettle();
        }
        // Chooses which summary panel is visible; only flag "1" fills the registration panel
        // through initView2.
        if (flag.equals("1")) {
            settle_layout.setVisibility(View.GONE);
            regist_layout.setVisibility(View.VISIBLE);
            initView2();
        }else if(flag.equals("3")){
            settle_layout.setVisibility(View.VISIBLE);
            regist_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Maps codes "1" to "4" to the zhifubao, palpay, weixin and boc rows. Example: ["2","4"] shows
     * palpay and boc and hides weixin. The final line then makes zhifubao visible whatever the
     * list holds.
     */
    public void initSettle() {
        if (settleParams.contains("1")) {
            zhifubao_layout.setVisibility(View.VISIBLE);
        } else {
            zhifubao_layout.setVisibility(View.GONE);
        }
        if (settleParams.contains("2")) {
            palpay_layout.setVisibility(View.VISIBLE);
        } else {
            palpay_layout.setVisibility(View.GONE);
        }
        if (settleParams.contains("3")) {
            weixin_layout.setVisibility(View.VISIBLE);
        } else {
            weixin_layout.setVisibility(View.GONE);
        }
        if (settleParams.contains("4")) {
            boc_layout.setVisibility(View.VISIBLE);
        } else {
            boc_layout.setVisibility(View.GONE);
        }
        // Runs after the check for code "1", so the zhifubao row stays visible even when the list
        // lacks that code. zhifubao_iv is checked in initViews whether or not its row would have
        // been hidden.
        zhifubao_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the registration panel from personInfo and dct. It is called only for flag "1" and
     * needs both to be non-null.
     */
    private void initView2() {
        personDctTV.setText(personInfo.getName());
        // Only 1 maps to 男; any other value, 0 included, shows 女.
        if (personInfo.getSex() == 1) {
            sexTV.setText("男");
        } else {
            sexTV.setText("女");
        }
        mobileTV.setText(personInfo.getSelfPhone());
        IDNumberTV.setText(personInfo.getIDCard());

        departmentTV.setText(dct.getDeptName());
        hospitalTV.setText(R.string.app_name);
        doctorTV.setText(dct.getRegSourceName());

        Logger.d("MobileSettleActivity",dct.getTimeRegion());
        // The time region's last character picks the suffix: "1" appends 上午 and "2" appends 下午.
        // Any other ending shows the date unchanged. The orderDate field itself keeps the suffix.
        if(dct.getTimeRegion().endsWith("1")){
            orderDate = orderDate + "上午";
            rgtTimeTV.setText(orderDate);
        }else if(dct.getTimeRegion().endsWith("2")){
            orderDate = orderDate + "下午";
            rgtTimeTV.setText(orderDate);
        }else {
            rgtTimeTV.setText(orderDate);
        }

        // A zero RegFee falls back to TotalRegFee. Example: RegFee 0 and TotalRegFee 12.5 give the
        // formatted 12.5 followed by 元, while a nonzero RegFee is shown as is.
        amountTV.setText(CommonUtils.cashText(CommonUtils.formatCash(dct.getRegFee() == 0D ? dct.getTotalRegFee() : dct.getRegFee()) +"元"));

        doctorRank.setText(dct.getRankName());

    }

    /**
     * Every visible row and every checkbox except cardPay_iv share this activity as their
     * listener, so onClick and onCheckedChanged dispatch on the view id.
     */
    @Override
    protected void initEvents() {
        zhifubao_layout.setOnClickListener(this);
        palpay_layout.setOnClickListener(this);
        weixin_layout.setOnClickListener(this);
        boc_layout.setOnClickListener(this);
        icbc_layout.setOnClickListener(this);
        bcm_layout.setOnClickListener(this);
        ccb_layout.setOnClickListener(this);
        zhifubao_iv.setOnCheckedChangeListener(this);
        palpay_iv.setOnCheckedChangeListener(this);
        weixin_iv.setOnCheckedChangeListener(this);
        boc_iv.setOnCheckedChangeListener(this);
        icbc_iv.setOnCheckedChangeListener(this);
        bcm_iv.setOnCheckedChangeListener(this);
        ccb_iv.setOnCheckedChangeListener(this);
        payBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zhifubao_layout:
                if (!zhifubao_iv.isChecked()) {
                    zhifubao_iv.setChecked(true);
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
            case R.id.payBtn:
                // For a charge, both the card number and the amount must be non-empty or the tap
                // does nothing, with no message. Other flags go straight to payAdaptive.
                if(flag.equals("3")){
                    if (cardValue != null && !cardValue.isEmpty()) {
                        if (chargeValue != null && !chargeValue.isEmpty()) payAdaptive();
                    }
                }else{
                    payAdaptive();
                }
                break;
            default:
        }
    }

    /**
     * Does nothing while pay_flag is false, which drops repeat taps during a pending order. The
     * boc choice takes priority over zhifubao, although onCheckedChanged normally keeps only one
     * checked.
     */
    public void payAdaptive(){
        if (pay_flag){
            if(boc_iv.isChecked()){
                pay_flag = false;
                Intent it = new Intent(this, BocWebActivity.class);
                it.putExtra("name",name);
                it.putExtra("cardNum",cardValue);
                it.putExtra("chargeNum",chargeValue);
                startActivity(it);
                // The screen closes right after BocWebActivity starts, so pay_flag is never reset
                // on this path.
                finish(R.anim.push_right_in, R.anim.push_right_out);
            }else if(zhifubao_iv.isChecked()){
                pay_flag = false;
                createOrder();
            }else{
                // Reached for palpay, weixin, icbc, bcm, ccb or no selection at all; pay_flag
                // stays true, so the user can choose again.
                Toast.makeText(this,"其他支付建设中",Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The transition call follows super so the back exit uses the same slide animation as
        // finish.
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
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            if (buttonView.getId() == R.id.zhifubao_iv) {
                palpay_iv.setChecked(false);
                weixin_iv.setChecked(false);
                boc_iv.setChecked(false);
                icbc_iv.setChecked(false);
                bcm_iv.setChecked(false);
                ccb_iv.setChecked(false);
            } else if (buttonView.getId() == R.id.upay_iv) {
                zhifubao_iv.setChecked(false);
                weixin_iv.setChecked(false);
                boc_iv.setChecked(false);
                icbc_iv.setChecked(false);
                bcm_iv.setChecked(false);
                ccb_iv.setChecked(false);
            } else if (buttonView.getId() == R.id.weixin_iv) {
                zhifubao_iv.setChecked(false);
                palpay_iv.setChecked(false);
                boc_iv.setChecked(false);
                icbc_iv.setChecked(false);
                bcm_iv.setChecked(false);
                ccb_iv.setChecked(false);
            } else if (buttonView.getId() == R.id.boc_iv) {
                zhifubao_iv.setChecked(false);
                palpay_iv.setChecked(false);
                weixin_iv.setChecked(false);
                icbc_iv.setChecked(false);
                bcm_iv.setChecked(false);
                ccb_iv.setChecked(false);
            } else if (buttonView.getId() == R.id.icbc_iv) {
                zhifubao_iv.setChecked(false);
                palpay_iv.setChecked(false);
                weixin_iv.setChecked(false);
                boc_iv.setChecked(false);
                bcm_iv.setChecked(false);
                ccb_iv.setChecked(false);
            } else if (buttonView.getId() == R.id.bcm_iv) {
                zhifubao_iv.setChecked(false);
                palpay_iv.setChecked(false);
                weixin_iv.setChecked(false);
                boc_iv.setChecked(false);
                icbc_iv.setChecked(false);
                ccb_iv.setChecked(false);
            } else if (buttonView.getId() == R.id.ccb_iv) {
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
     * Returns the XmlParser string for r1214 when flag is "1" or for r1710 when flag is "3". Any
     * other flag yields an empty string. The request that the flag does not use may be null.
     */
    public String getBusXMLy(final String flag, final TRequest<T1214> r1214, final TRequest<T1710> r1710){
        StringBuilder builder = new StringBuilder();
        if(flag.equals("1")) {
            builder.append(XmlParser.getRegisterJSON(r1214));
        } else if(flag.equals("3")){
            builder.append(XmlParser.getChargeJSON(r1710));
        }

        return builder.toString();
    }

    /**
     * Builds the payment record for a charge request. The transaction account is the user id as
     * text, the amount is chargeValue parsed, and the date and time come from the current clock.
     * Each field set to null is one marked optional.
     */
    public PayInfo initPayInfo(){
        String dataStr = CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date());
        PayInfo payInfo = new PayInfo();
        payInfo.setAuthorizeNo(null);//银联持卡人身份信息，可空；
        payInfo.setBankPNo(null);//银联参考号，可空
        payInfo.setPOSID(null);//银联终端代码，可空
        payInfo.setPOSSerNo(null);//银联终端交易序号，可空
        payInfo.setReceiptNo(null);//银联凭证号，可空
        payInfo.setTranAccount(userInfo.getUserId() + "");//交易账号，必填
        payInfo.setTranAmt(Double.valueOf(chargeValue));//交易金额(元),必填
        // With an empty formatted date, both date fields are sent as null instead of being sliced.
        if(!TextUtils.isEmpty(dataStr)){
            // dataStr has the form yyyy-MM-dd HH:mm:ss. Removing "-" gives yyyyMMdd HH:mm:ss,
            // whose first 8 chars are yyyyMMdd. Removing ":" leaves the first 11 chars (yyyy-MM-dd
            // plus the space) in place, so substring(11) is HHmmss. Changing the pattern above
            // breaks both offsets.
            payInfo.setTranDate(dataStr.replace("-","").substring(0,8));//交易日期
            payInfo.setTranTime(dataStr.replace(":","").substring(11));//交易时间

        }else{
            // Reached only when the formatted current date is empty.
            payInfo.setTranDate(null);//交易日期
            payInfo.setTranTime(null);//交易时间
        }
        payInfo.setTranSerNo(null);//交易序号 可空（前置流水号）
        return payInfo;
    }

    /**
     * Builds an order request (FunCode 1015) plus a business payload for the current flag and
     * posts it via WebUtil.httpExecute. The OrderResult from callAsync goes to onPostCall, and
     * onCallFailed handles an exception. Both callbacks restore pay_flag.
     */
    public void createOrder() {
        AsyncTasks.doAsyncTask(this, getString(R.string.dialog_content_loading), new AsyncCallback<OrderResult>() {
            @Override
            public OrderResult callAsync() throws Exception {
                // Fetched first for either flag, although only the flag "3" branch reads
                // patientInfo.
                final G1011 patientInfo = ApiCodeTemplate.getPatientInfo(MobileSettleActivity.this, cardInfo);
                final Request<OrderInfo> request = new Request<OrderInfo>();
                request.getHeader().setFunCode(1015);
                request.getHeader().setAppTypeCode("9");
                request.getHeader().setAppCode("2");
                request.getHeader().setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
                request.setBody(new OrderInfo());
                request.getBody().setHospCode(WebUtil.HOSP_CODE);
                request.getBody().setPayType("3");
                request.getBody().setAccount(userInfo.getUserId()+"");

                // Without braces each branch covers one statement; a flag other than "1" or "3"
                // leaves BusinessType unset.
                if(flag.equals("1"))
                    request.getBody().setBusinessType("1");//挂号业务
                else if(flag.equals("3"))
                    request.getBody().setBusinessType("3");//缴费业务

                // Double.valueOf throws NumberFormatException for a null or non-numeric
                // chargeValue. The same value is parsed again for RegFee and in initPayInfo.
                request.getBody().setAmount(Double.valueOf(chargeValue));//充值金额
                request.getBody().setUserName(name);//姓名
                request.getBody().setCardNo(cardValue);//卡号
                request.getBody().setCardType("1");
                request.getBody().setIDCardNo(baseInfo.getIDCard());//身份证
                request.getBody().setPhoneNo(userInfo.getMobilePhone());//手机号
                request.getBody().setTerminalNo(WebUtil.TERMINAL_NO());

                // The registration payload copies the department, doctor, source and time region
                // from dct, and it also parses the fee from chargeValue.
                if(flag.equals("1")){
                    final TRequest<T1214> r1214 = new TRequest<T1214>();
                    r1214.getHeader().setFunCode(1214);
                    r1214.getHeader().setAppTypeCode("9");
                    r1214.getHeader().setAppCode("2");
                    r1214.getHeader().setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
                    r1214.setBody(new T1214());
                    r1214.getBody().setHospCode(WebUtil.HOSP_CODE);
                    r1214.getBody().setCardNo(cardValue);
                    r1214.getBody().setCardType("1");
                    r1214.getBody().setDeptID(dct.getDeptID());//科室id
                    r1214.getBody().setDoctID(dct.getDoctID());//医生id
                    r1214.getBody().setPayMode("7");
                    r1214.getBody().setRegSourceID(dct.getRegSourceID());//挂号源id
                    r1214.getBody().setRegFee(Double.valueOf(chargeValue));//挂号费
                    r1214.getBody().setTimeRegion(dct.getTimeRegion());//挂号时间 1上午 2下午

                    // getBusXMLy turns r1214 into the string stored in the order; the unused
                    // charge argument is null.
                    request.getBody().setBusinessRequestData(getBusXMLy(flag,r1214,null));
                }else if(flag.equals("3")){
                    final TRequest<T1710> r1710 = new TRequest<T1710>();
                    r1710.getHeader().setFunCode(1710);
                    r1710.getHeader().setAppTypeCode("9");
                    r1710.getHeader().setAppCode("2");
                    r1710.getHeader().setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
                    r1710.setBody(new T1710());
                    r1710.getBody().setHospCode(WebUtil.HOSP_CODE);
                    r1710.getBody().setCardNo(cardValue);
                    r1710.getBody().setCardType("1");
                    // Only this branch reads the patient id from getPatientInfo.
                    r1710.getBody().setPatientID(patientInfo.getPatientID());
                    r1710.getBody().setPayMode("7");
                    r1710.getBody().setSecurityNo(null);//安全校验码
                    r1710.getBody().setTerminalNo(WebUtil.TERMINAL_NO());
                    r1710.getBody().setTerTranSerNo(null);
                    // initPayInfo stamps its own date and time, taken separately from the header
                    // ReqTime above.
                    r1710.getBody().setPayInfo(initPayInfo());

                    // getBusXMLy turns r1710 into the string stored in the order; the unused
                    // registration argument is null.
                    request.getBody().setBusinessRequestData(getBusXMLy(flag,null,r1710));
                }
                // The JSON response is mapped to OrderResult, and its order number is what
                // onPostCall passes on.
                final JSONObject bodyData = WebUtil.httpExecute(request, false);
                return JsonUtil.toObject(bodyData, OrderResult.class);
            }

            @Override
            public void onPostCall(OrderResult result) {
                // A null result is handled like a failure: a toast, pay_flag reset, and the screen
                // closing after one second.
                if(result != null){
                    Product product = new Product();
                    product.setSubject("预交金充值");//商品名称
                    product.setBody(GlobalSettings.INSTANCE.getHospitalName());//商品简介
                    product.setPrice(chargeValue);//商品价格

                    Bundle bundle = new Bundle();
                    bundle.putString("OrderNo", result.getOrderNo());
                    bundle.putString("IDCard", baseInfo.getIDCard());
                    bundle.putString("Name", name);
                    bundle.putSerializable("Product", product);
                    bundle.putString("CardValue", cardValue);
                    bundle.putString("Type", "3");
                    //支付宝支付
                    openActivity(ExternalPartner.class, bundle);
                    // This screen stays open while ExternalPartner runs, so clearing the guard
                    // lets the user pay again after coming back.
                    pay_flag = true;
                }else{
                    showToast(R.string.msg_service_disconnected);
                    pay_flag = true;
                    mHandler.sendEmptyMessageDelayed(8193, 1000L);
                }

            }

            @Override
            public void onCallFailed(Exception exception) {
                // Appending "" makes a null message log as the text "null" rather than passing
                // null to Logger.
                Logger.e("MobileSettleActivity", exception.getLocalizedMessage() + "");
                pay_flag = true;
                showToast(R.string.msg_service_disconnected);
                // The same delayed close as for a null result, so any failure also leaves the
                // screen.
                mHandler.sendEmptyMessageDelayed(8193, 1000L);
            }
        }, false);
    }
}
