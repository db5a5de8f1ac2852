/*
 * Lets the current family account start a mobile payment. It shows the account name, the first
 * bound card number with its balance, a grid of payment-type labels and an amount field, then
 * passes these to MobileSettleNewActivity. onCreate starts loading bound cards and registers a
 * local broadcast receiver for "mobile_charge" whose "Value" extra fills the amount field;
 * onDestroy unregisters it. A successful card load fills the card field and starts a second
 * request for that card's balance. The confirm button needs a card number, a loaded card record
 * and an amount before it opens the settle screen; otherwise a dialog names what is missing.
 */
package com.peldalin.selfplatform.ui.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_Phr_CardBindRec;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.response.G1011;
import com.peldalin.selfplatform.ui.MobileSettleNewActivity;
import com.peldalin.selfplatform.ui.adapter.MobileChargeAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机缴费
 */
public class MobileChargeFragment extends Fragment implements View.OnClickListener {
    private GridView gridView;
    /**
     * Payment-type labels copied from R.array.payType and shown in the grid.
     */
    private List<String> data;
    private MobileChargeAdapter adapter;
    private ChoiceOnClickListener choiceListener;
    private EditText mobile_charge;
    private EditText card_edit;
    private Button confirmRgtBtn;
    private TextView login_name;
    /**
     * Non-null card numbers of all bound cards, which back dialogAdapter. The card request fills
     * this list.
     */
    private List<String> list;
    private ArrayAdapter<String> dialogAdapter;
    private TextView cardMoney;
    /**
     * First bound card record from the request. It stays null until that request succeeds, and
     * confirm will not go on while it is null.
     */
    private ExT_Phr_CardBindRec cardInfo;
    /**
     * Puts a non-null "Value" from a "mobile_charge" local broadcast into the amount field. The
     * field check covers broadcasts that arrive before onCreateView has run.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mobile_charge != null) {
                String value = intent.getExtras().getString("Value");
                if (value != null) {
                    mobile_charge.setText(value);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request starts before the view exists. Its success callback writes to card_edit and
        // dialogAdapter, so it depends on the reply arriving after onCreateView.
        loadBindedCardNewAsync();
        IntentFilter filter = new IntentFilter();
        filter.addAction("mobile_charge");
        // Paired with unregisterReceiver in onDestroy, so the receiver lives as long as the
        // fragment.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_mobile_charge, container, false);
        login_name = (TextView) view.findViewById(R.id.login_name);
        T_Phr_BaseInfo currentPatient = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
        if (currentPatient != null && currentPatient.getName() != null) {
            login_name.setText(currentPatient.getName());
        }
        cardMoney = (TextView) view.findViewById(R.id.cardMoney);
        gridView = (GridView) view.findViewById(R.id.charge_view);
        mobile_charge = (EditText) view.findViewById(R.id.mobile_charge);
        card_edit = (EditText) view.findViewById(R.id.card_edit);
        confirmRgtBtn = (Button) view.findViewById(R.id.confirmRgtBtn);

        String[] labels = getResources().getStringArray(R.array.payType);
        data = new ArrayList<String>();
        list = new ArrayList<>();
        // The adapter is backed by the same list object, so refilling the list shows only after
        // notifyDataSetChanged.
        dialogAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice, list);
        for (String label : labels) {
            data.add(label);
        }

        adapter = new MobileChargeAdapter(getActivity(), data);
        gridView.setAdapter(adapter);
        choiceListener = new ChoiceOnClickListener();

        initEvents();
        return view;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroy();
    }

    protected void initEvents() {
        mobile_charge.setOnClickListener(this);
        confirmRgtBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mobile_charge:
                showSoftInput(mobile_charge);
                break;
            case R.id.confirmRgtBtn:
                String cardNo = card_edit.getText().toString();
                String chargeNo = mobile_charge.getText().toString();
                String name = login_name.getText().toString();
                // The card check comes first, so with both fields empty only the missing-card
                // message appears. A typed card number without a loaded cardInfo is also refused.
                if (cardNo == null || cardNo.isEmpty() || cardInfo == null) {
                    showNoChargeDialog(getString(R.string.no_card_input));
                } else if (chargeNo == null || chargeNo.isEmpty()) {
                    showNoChargeDialog(getString(R.string.no_money_input));
                } else {
                    Intent intent = new Intent(getActivity(), MobileSettleNewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("CardValue", cardNo);
                    bundle.putString("ChargeValue", chargeNo);
                    bundle.putString("Name", name);
                    bundle.putString("flag", "3");
                    // The whole first card record goes along with the typed card number, which the
                    // user may have edited.
                    bundle.putSerializable("CardInfo", cardInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                break;
            default:
                break;
        }
    }

    public void showSoftInput(EditText edit) {
        // Makes the field focusable before asking for focus, so a tap on it brings up the soft
        // keyboard.
        edit.setFocusable(true);
        edit.setFocusableInTouchMode(true);
        edit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit, 0);
    }

    private void showNoChargeDialog(String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.cardChargeTitle));
        builder.setMessage(text);
        // Both buttons have no listener, so either one just closes the dialog.
        builder.setPositiveButton(getString(R.string.dialog_cofirm), null);
        builder.setNegativeButton(getString(R.string.dialog_cancel), null);
        builder.create().show();
    }

    /**
     * Keeps the index of the last clicked dialog choice, starting at 0.
     */
    class ChoiceOnClickListener implements DialogInterface.OnClickListener {
        private int which = 0;

        public void onClick(DialogInterface dialog, int whichButton) {
            this.which = whichButton;
        }
    }

    private void loadBindedCardNewAsync() {

        ApiCodeTemplate.loadBindedCardAsync(this.getActivity(), "MobileChargeFragment",
                GlobalSettings.INSTANCE.getCurrentFamilyAccount(), new RequestCallback<List<ExT_Phr_CardBindRec>>() {
                    @Override
                    public void onRequestSuccess(List<ExT_Phr_CardBindRec> data) {
                        // A null or empty reply leaves every field unchanged and shows nothing.
                        if (data != null && !data.isEmpty()) {
                            list.clear();
                            // cardInfo is always the first record, even when its card number is
                            // null. The list skips null numbers, so list.get(0) can come from a
                            // later record.
                            cardInfo = data.get(0);
                            for (ExT_Phr_CardBindRec vo : data) {
                                if (vo.getCardNo() != null) {
                                    list.add(vo.getCardNo());
                                }
                            }
                            card_edit.setText(list.get(0));
                            // Balance is only requested when the first record has a card number.
                            if (data.get(0).getCardNo() != null) {
                                loadBindCardMoney(data.get(0));
                            }

                            dialogAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onRequestError(RequestError error) {
                        // The user has left the screen: nothing to show or close.
                        if (getActivity() == null) {
                            return;
                        }
                        CommonUtils.showError(getActivity(),
                                (Exception) error.getException());
                        ((BaseActivity) getActivity()).finish(R.anim.push_right_in, R.anim.push_right_out);
                    }
                });
    }

    /**
     * 加载卡余额异步数据
     */
    private void loadBindCardMoney(T_Phr_CardBindRec info) {

        ApiCodeTemplate.loadPatientInfoAsync(this.getActivity(), "MobileChargeFragment",
                info, new RequestCallback<G1011>() {
                    @Override
                    public void onRequestSuccess(G1011 data) {
                        if (data != null) {
                            // A missing amount is shown as zero, formatted through the same
                            // getDoubleData call and followed by "元".
                            if (data.getMoney() == null) {
                                cardMoney.setText(CommonUtils.getDoubleData("0")
                                        + "元");
                            } else {
                                cardMoney.setText(CommonUtils.getDoubleData(data
                                        .getMoney())
                                        + "元");
                            }
                        }
                    }

                    @Override
                    public void onRequestError(RequestError error) {
                        // Unlike a failed card load, a failed balance request only shows the error
                        // and keeps the screen open.
                        CommonUtils.showError(getActivity(),
                                (Exception) error.getException());
                    }
                }
        );
    }

}
