/*
 * Lists the payment orders of the current family member across all of that member's bound cards.
 * onCreate reads the member from GlobalSettings. onCreateView builds the list and its adapter over
 * orderList, then starts the card-binding load. A successful card load clears orderList and sends
 * one order query per non-null card, and each reply adds its orders to that same list. With no
 * card, a dialog offers binding, and declining shows the no-card text; a failed card load shows
 * the error and finishes the host activity.
 */
package com.peldalin.selfplatform.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.interfaces.INoCardCallback;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.module.net.connector.GWINet;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.connector.implement.tRequest.TRequest;
import com.peldalin.selfplatform.module.net.request.OrderQuery;
import com.peldalin.selfplatform.module.net.response.OrderQueryResults.OrderQueryResult;
import com.peldalin.selfplatform.ui.HosCardOperationActivity;
import com.peldalin.selfplatform.ui.adapter.OrderpayAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ChargeListFragment extends ListFragment {
    /**
     * Holds the orders of every card's reply together; a new list is made each time onCreateView
     * runs, so a rebuilt view starts empty.
     */
    private List<OrderQueryResult> orderList;
    private OrderpayAdapter adapter;
    /**
     * Shared by the card-binding load and by every per-card order query as their progress view.
     */
    private View loadingView;
    private PullToRefreshListView orderPay_lv;
    /**
     * Set in onCreate, which Android runs before onCreateView, so it is ready when the load
     * starts; its ID card number goes into every order query.
     */
    private T_Phr_BaseInfo mMember;
    private TextView mEmptyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMember = GlobalSettings.INSTANCE.getCurrentFamilyAccount();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_order_pay, container, false);

        loadingView = rootView.findViewById(R.id.loadingView);
        orderPay_lv = (PullToRefreshListView) rootView.findViewById(R.id.payOrderLV);
        mEmptyText = (TextView) rootView.findViewById(R.id.text_empty);
        orderList = new ArrayList<OrderQueryResult>();

        // The adapter gets orderList, and each order reply adds to orderList and then calls
        // notifyDataSetChanged so the rows redraw.
        adapter = new OrderpayAdapter(orderList, getActivity());
        orderPay_lv.setAdapter(adapter);

        // Started only after the adapter is attached, so any reply already has a list to fill.
        loadCardBindingNewAsync(mMember);

        initEvents();

        return rootView;
    }

    /**
     * A protected hook, empty here, run after the first load has been started.
     */
    protected void initEvents() {
    }

    /**
     * Asks ApiCodeTemplate for the member's bound cards under the request tag "OrderPayActivity",
     * with loadingView shown meanwhile.
     */
    private void loadCardBindingNewAsync(final T_Phr_BaseInfo member) {
        ApiCodeTemplate.loadBindedCardAsync(getActivity(), loadingView, "OrderPayActivity",
                member, new RequestCallback<List<ExT_Phr_CardBindRec>>() {

                    @Override
                    public void onRequestSuccess(List<ExT_Phr_CardBindRec> result) {
                        // The user has left the screen: nothing to show.
                        if (getActivity() == null) {
                            return;
                        }
                        // if any card is bound, load the orders of each card
                        if (result != null && !result.isEmpty()) {
                            // Cleared once per load; each card's reply then adds its orders.
                            orderList.clear();
                            // Each non-null card fires its own request, so rows appear in the
                            // order the replies are handled, not in card order.
                            for (ExT_Phr_CardBindRec cardInfo : result) {
                                if (cardInfo != null) {
                                    initDataNew(cardInfo);
                                }
                            }
                        } else {
                            // A null or empty card list lands here, and the user is asked whether
                            // to bind a card now.
                            CommonUtils.showNoCardDialog(getActivity(), new INoCardCallback() {
                                @Override
                                public void isBindNow(boolean isBind) {
                                    // Binding opens HosCardOperationActivity with request code 1;
                                    // the cast needs the host to be a BaseActivity.
                                    if (isBind) {
                                        ((BaseActivity) getActivity()).openActivityForResult(
                                                HosCardOperationActivity.class, 1);
                                    } else {
                                        mEmptyText.setText(R.string.msg_empty_no_card);
                                        mEmptyText.setVisibility(View.VISIBLE);
                                    }
                                }
                            });

                        }
                    }

                    @Override
                    public void onRequestError(RequestError error) {
                        if (getActivity() == null) {
                            return;
                        }
                        // The error is shown and the whole host activity is then closed with slide
                        // animations, not only this fragment.
                        CommonUtils.showError(getActivity(), (Exception) error.getException());
                        ((BaseActivity) getActivity()).finish(
                                R.anim.push_right_in, R.anim.push_right_out);
                    }
                });
    }

    /**
     * Builds one order query for a single card and posts it; the reply's orders are added to
     * orderList.
     */
    public void initDataNew(ExT_Phr_CardBindRec cardInfo) {

        TRequest<OrderQuery> request = new TRequest<OrderQuery>();
        TRequest.commonHeader(request, 1016, false);

        request.setBody(new OrderQuery());
        request.getBody().setHospCode(WebUtil.HOSP_CODE);
        request.getBody().setOrderNo(null);
        // The ID card number and the status filter are the same for every card, so the card number
        // is the only field that differs between queries.
        request.getBody().setIDCardNo(mMember.getIDCard());
        request.getBody().setCardNo(cardInfo.getCardNo()); // 医院金钱卡卡号
        request.getBody().setOrderStatus("5");
        if (cardInfo != null && cardInfo.getCardNo() != null) {
            request.getBody().setCardNo(cardInfo.getCardNo());// 医院卡号
        }
        // Posts to GWI with loadingView shown and maps the reply into a list of OrderQueryResult,
        // under the same tag as the card load.
        GWINet.connect().createRequest().postGWI(null, request)
                .fromGWI()
                .setLoadingView(loadingView)
                .mappingInto(new TypeToken<List<OrderQueryResult>>() {
                })
                .execute("OrderPayActivity", new RequestCallback<List<OrderQueryResult>>() {

                    @Override
                    public void onRequestSuccess(List<OrderQueryResult> result) {
                        // The non-null orders of this card are added to those of the other cards;
                        // the empty text shows while no card has any order.
                        if (result != null) {
                            for (OrderQueryResult order : result) {
                                if (order != null) {
                                    orderList.add(order);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            // Example: with two cards, if the first reply has 0 orders the empty
                            // text shows; if the second then adds 3, the text is hidden.
                            mEmptyText.setVisibility(orderList.isEmpty() ? View.VISIBLE : View.GONE);
                        } else {
                            // A null result adds nothing.
                            mEmptyText.setVisibility(orderList.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    }

                    @Override
                    public void onRequestError(RequestError error) {
                        // Only the error is shown: orders already added from other cards stay, and
                        // the screen stays open, unlike a failed card load.
                        CommonUtils.showError(getActivity(), (Exception) error.getException());
                    }
                });

    }

}
