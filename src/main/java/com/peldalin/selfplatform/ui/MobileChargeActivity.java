/*
 * Lets the current family account enter a top-up amount for a bound card and hands the request on
 * to MobileSettleNewActivity. onCreate starts an async load of bound cards, which fills the card
 * field and then starts a second async load for the first card's patient info and balance. Those
 * callbacks set the shared fields cardInfo and mPatientInfo, which the confirm button later reads.
 * The amount can also be filled from a local broadcast with action "mobile_charge", whose receiver
 * is registered in onCreate and removed in onDestroy.
 */
package com.peldalin.selfplatform.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.TextUtil;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_Phr_CardBindRec;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.response.G1011;
import com.peldalin.selfplatform.ui.adapter.MobileChargeAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MobileChargeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Single-choice dialog adapter over list; the card-load callback refreshes it after refilling
     * list.
     */
    private ArrayAdapter<String> dialogAdapter;
    /**
     * Formatted numbers of the bound cards whose card number is not null, in the order the server
     * returned them.
     */
    private List<String> list;
    private EditText mobile_charge,card_edit;
    private TextView login_name,cardMoney;
    /**
     * First bound card returned by the server, or null until a non-empty load succeeds; confirm
     * refuses to continue while it is null.
     */
    private ExT_Phr_CardBindRec cardInfo;
    /**
     * Patient info for cardInfo; set only when the load returns a result that passes
     * checkMedicalCardLogout.
     */
    private G1011 mPatientInfo;
    private GridView gridView;
    private MobileChargeAdapter adapter;
    /**
     * Grid items, copied from the payType string array.
     */
    private List<String> data;
    private ChoiceOnClickListener choiceListener;
    private Button confirmRgtBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_charge);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The callbacks use list, card_edit and dialogAdapter, which initViews creates, so they
        // depend on arriving after onCreate has finished.
        loadBindedCardNewAsync();
        IntentFilter intentFilter = new IntentFilter();  
		intentFilter.addAction("mobile_charge");  
		//注册广播  
		LocalBroadcastManager.getInstance(MobileChargeActivity.this).registerReceiver(receiver, intentFilter); 
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        login_name = (TextView) findViewById(R.id.login_name);

        T_Phr_BaseInfo baseInfo = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
        if(baseInfo != null) {
            if(baseInfo.getName() != null){
                login_name.setText(baseInfo.getName());
            }
        }
        cardMoney = (TextView) findViewById(R.id.cardMoney);
        gridView = (GridView)findViewById(R.id.charge_view);
        mobile_charge = (EditText) findViewById(R.id.mobile_charge);
        card_edit = (EditText) findViewById(R.id.card_edit);
        confirmRgtBtn = (Button)findViewById(R.id.confirmRgtBtn);
        // Each payType entry becomes one grid cell through MobileChargeAdapter.
        String[] array = getResources().getStringArray(R.array.payType);
        data = new ArrayList<String>();
        list = new ArrayList<String>();
        dialogAdapter = new ArrayAdapter<String>(MobileChargeActivity.this,
        									android.R.layout.select_dialog_singlechoice,list);
        
        for (String str : array) {
            data.add(str);
        }
        adapter = new MobileChargeAdapter(this, data);
        gridView.setAdapter(adapter);
        choiceListener = new ChoiceOnClickListener();
        
        // Shows a Done action on the keyboard for the amount field.
        mobile_charge.setImeOptions(EditorInfo.IME_ACTION_DONE);
        
    }
    
    @Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(MobileChargeActivity.this).unregisterReceiver(receiver); //记得要取消广播接收器
		super.onDestroy();
	}
    
    /**
     * Copies the "Value" extra of a "mobile_charge" broadcast into the amount field; a missing
     * value leaves the field unchanged.
     */
    BroadcastReceiver receiver=new BroadcastReceiver() {  
        @Override 
        public void onReceive(Context context, Intent intent) {  
        	// mobile_charge is only assigned in initViews, so this check skips broadcasts that
        	// arrive before the views exist.
        	if(mobile_charge != null){ 
        		String value = intent.getExtras().getString("Value");
        		if(value!=null){
        			mobile_charge.setText(value);
	    	        // Puts the cursor after the new text so further typing appends to it.
	    	        mobile_charge.setSelection(mobile_charge.getText().length());
        		}
        	}
        }  
    }; 
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides the screen out to the right, matching the up-button exit below.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // Falls through to the superclass call after closing, so its result is what this
                // method returns.
                finish(R.anim.push_right_in, R.anim.push_right_out);
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void initEvents() {
        mobile_charge.setOnClickListener(this);
        confirmRgtBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Tapping the amount field forces focus and opens the keyboard.
            case R.id.mobile_charge:
                showSoftInput(mobile_charge);
                break;

            case R.id.confirmRgtBtn:
                String cardValue = card_edit.getText().toString();
                String chargeValue = mobile_charge.getText().toString();
                String name = login_name.getText().toString();
                // Checks run in order (card number and a loaded bound card, then amount present,
                // then amount format), and only the first failure is shown.
                if (cardValue == null || cardValue.isEmpty() || cardInfo == null) {
                    showNoChargeDialog(getString(R.string.no_card_input));
                } else {
                    if (chargeValue == null || chargeValue.isEmpty()) {
                        showNoChargeDialog(getString(R.string.no_money_input));
                    } else {
                        if (!TextUtil.matchCash(chargeValue)) {
                            showNoChargeDialog(getString(R.string.error_money_input));
                        } else {
                            // mPatientInfo is passed as it is, so it may still be null if its
                            // load has not finished or was rejected.
                            Intent intent = new Intent(MobileChargeActivity.this, MobileSettleNewActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("CardValue", cardValue);
                            bundle.putString("ChargeValue", chargeValue);
                            bundle.putString("Name", name);
                            bundle.putString("flag", "3");
                            bundle.putSerializable("CardInfo", cardInfo);
                            bundle.putSerializable("patientInfo", mPatientInfo);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                }
                break;

        }
    }

    /**
     * Makes the field focusable in both modes before requesting focus, because the IME only shows
     * for a focused view; flag 0 means no special show request.
     */
    public void showSoftInput(EditText edit) {
        edit.setFocusable(true);
        edit.setFocusableInTouchMode(true);
        edit.requestFocus();
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit, 0);
    }

    /**
     * Both buttons only close the dialog; the user stays on this screen to correct the input.
     */
    private void showNoChargeDialog(String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.cardChargeTitle));
        builder.setMessage(text);
        builder.setPositiveButton(getString(R.string.dialog_cofirm), null);
        builder.setNegativeButton(getString(R.string.dialog_cancel), null);
        builder.create().show();
    }
    
    
    
    
    
    /*********************************************************
     * 用户已绑定的就诊卡/健康卡 异步加载
     **********************************************************/
    private void loadBindedCardNewAsync() {
        ApiCodeTemplate.loadBindedCardAsync(MobileChargeActivity.this,
                "MobileChargeActivity", 
                GlobalSettings.INSTANCE.getCurrentFamilyAccount(),
                new RequestCallback<List<ExT_Phr_CardBindRec>>() {
            @Override
            public void onRequestSuccess(List<ExT_Phr_CardBindRec> result) {

                // A null or empty list changes nothing, so cardInfo stays null and confirm keeps
                // showing the no-card message.
                if (result != null && !result.isEmpty()) {
                    list.clear();
                    // The first record is taken even if its card number is null. Example: result
                    // [A with null number, B]: cardInfo is A, list holds only B's number,
                    // card_edit shows B's number, and no balance is loaded because A has no
                    // number.
                    cardInfo = result.get(0);
                    for (ExT_Phr_CardBindRec cardBind : result) {
                        if (cardBind.getCardNo() != null ) {
                            list.add(cardBind.getCardNoFormat());
                        }
                    }
                    if (!list.isEmpty()) {
                        card_edit.setText(list.get(0));
                    }
                    
                    // The balance is requested only for the first record and only when it has a
                    // card number.
                    if (result != null && result.get(0).getCardNo() != null) {
                        loadBindCardMoney(result.get(0));
                    }
                    
                    dialogAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onRequestError(RequestError error) {
                CommonUtils.showError(MobileChargeActivity.this, (Exception) error.getException());
                // Without the card list the screen cannot work, so a load failure shows the error
                // and closes it.
                finish(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }
    
    /*********************************************************
     * 绑卡已有余额请求
     **********************************************************/
    private void loadBindCardMoney(T_Phr_CardBindRec cardInfo) {
        ApiCodeTemplate.loadPatientInfoAsync(MobileChargeActivity.this,
                "MobileChargeActivity", cardInfo,
                new RequestCallback<G1011>() {
            @Override
            public void onRequestSuccess(G1011 result) {
                // A result that fails the logout check is dropped, leaving mPatientInfo and the
                // shown balance as they were.
                if (result != null && ApiCodeTemplate.checkMedicalCardLogout(MobileChargeActivity.this,
                		result, GlobalSettings.INSTANCE.getCurrentFamilyAccount(), null)) {
                    mPatientInfo = result;
                    // A missing balance is shown as the formatted value of "0", followed by the 元
                    // suffix.
                    if (result.getMoney() == null) {
                        cardMoney.setText(CommonUtils.getDoubleData("0")+"元");
                    } else {
                        cardMoney.setText(CommonUtils.getDoubleData(result.getMoney())+"元");
                    }
                }
            }

            @Override
            public void onRequestError(RequestError error) {
                // Unlike the card load, this failure keeps the screen open with mPatientInfo null
                // and the balance text unchanged.
                CommonUtils.showError(MobileChargeActivity.this, (Exception) error.getException());

            }
        });
    }
    
    /**
     * Records the index of the last item tapped in a choice dialog; it starts at 0, so the first
     * item counts as chosen before any tap.
     */
    class ChoiceOnClickListener implements DialogInterface.OnClickListener {
        private int which =0;
        @Override
        public void onClick(DialogInterface dialog, int which) {
            this.which = which;
        }
    }

}
