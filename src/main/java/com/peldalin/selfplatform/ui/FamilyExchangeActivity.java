/*
 * Shows the family members of the current account together with the first card-binding record of
 * each. Loading runs in two stages. First the member list is fetched. Its success callback resets
 * a SparseArray and starts a background task that fires one card request per member, gathers the
 * replies by member index, waits on a latch and passes the ordered result to onPostCall.
 * onPostCall then refills the card list the adapter was built with. The helper array is created in
 * the first stage, so the card stage must only run after it; EventBus member events repeat both
 * stages after a delay.
 */
package com.peldalin.selfplatform.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.TextUtil;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.connector.GWINet;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.ui.adapter.FamilyExchangeAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 家庭管理
 */

public class FamilyExchangeActivity extends BaseActivity {
    /**
     * Tag given to both the member request and every card request, so onDestroy can cancel them
     * together by this one key.
     */
    private final static String TAG = FamilyExchangeActivity.class.getSimpleName();

    ListView mLvCardInfo;
    FamilyExchangeAdapter mAdapter;
    TextView mTvCurFamilyMember;
    View mLoadingView;
    TextView mEmptyText;
    /**
     * Members from the last successful load; a member's position in this list is the key its card
     * record is stored under.
     */
    List<T_Phr_BaseInfo> mMemberList;
    /**
     * The same list instance handed to the adapter in initViews; it is cleared and refilled in
     * place and never replaced.
     */
    List<ExT_Phr_CardBindRec> mCardList;
    /**
     * Card records keyed by member index, written by the per-member callbacks and read by the
     * background task, so each access holds its monitor. It stays null until the first member load
     * succeeds.
     */
    SparseArray<ExT_Phr_CardBindRec> mCardListHelperArray;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_faimily_manage);

        // 显示返回按钮
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        addHomeButton();
        initViews();
        initEvents();

        // Loading starts only after initViews, because the callbacks write into the lists and
        // adapter created there.
        loadFamilyMembersNewAsync();

        EventBus.getDefault().register(this);

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Cancels the requests tagged with TAG before the activity is torn down.
        GWINet.connect()
              .cancelRequest(TAG);
        super.onDestroy();
    }

    /**
     * 收到就诊人事件后，重新加载就诊人的列表和各个就诊人的绑卡信息
     *
     * @param member 触发的就诊人事件
     */
    public void onEvent(T_Phr_BaseInfo member) {
        // The handler is created lazily, on the first event only.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        // The reload runs 600 ms later; each event posts its own runnable, so two events close
        // together cause two full reloads. The member carried by the event is not used.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadFamilyMembersNewAsync();
            }
        }, 600L);
    }

    @Override
    protected void initViews() {

        mTvCurFamilyMember = (TextView) findViewById(R.id.family_manager_current_member);
        mLvCardInfo = (ListView) findViewById(android.R.id.list);
        mLoadingView = findViewById(R.id.loadingview);
        mEmptyText = ((TextView) findViewById(R.id.empty_text));
        mMemberList = new ArrayList<T_Phr_BaseInfo>();
        mCardList = new ArrayList<ExT_Phr_CardBindRec>();

        mAdapter = new FamilyExchangeAdapter(this, mCardList);
        mLvCardInfo.setAdapter(mAdapter);

        // 列表项不能根据触摸获得焦点
        mLvCardInfo.setItemsCanFocus(false);
        // The ListView shows the empty text view in place of rows when the adapter has none.
        mLvCardInfo.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mLvCardInfo.setEmptyView(mEmptyText);

        // Transparent divider 16 pixels high, which leaves a plain gap between the card rows.
        mLvCardInfo.setDivider(new ColorDrawable(getResources().getColor(
                R.color.transparent)));
        mLvCardInfo.setDividerHeight(16);

        /*加载当前家庭账号的姓名*/
        T_Phr_BaseInfo member = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
        // Only a null name falls back to the phone number; an empty name is shown as it is.
        if (member.getName() != null) {
            mTvCurFamilyMember.setText(String.format(getString(R.string.text_current_family_member), member.getName()));
        } else {
            mTvCurFamilyMember.setText(String.format(getString(R.string.text_current_family_member), member.getSelfPhone()));
        }
    }

    @Override
    protected void initEvents() {
    }

    private void loadFamilyMembersNewAsync() {
        // The loading view is passed along with the request. On success the member list is
        // replaced; on error only a message is shown and both lists keep their previous contents.
        ApiCodeTemplate.loadFamilyMembersAsync(this, TAG, mLoadingView,
                                               new RequestCallback<List<T_Phr_BaseInfo>>() {


                                                   @Override
                                                   public void onRequestSuccess(
                                                           List<T_Phr_BaseInfo> result) {
                                                       // Cleared before copying, so a null or empty result
                                                       // leaves no members from the previous load.
                                                       mMemberList.clear();
                                                       if (result != null && !result.isEmpty()) {
                                                           mMemberList.addAll(result);
                                                       }

                                                       mAdapter.setMemberList(mMemberList);
                                                       // The helper array is created once and emptied on
                                                       // every reload, so no card of an earlier load (of a
                                                       // member since removed, or whose request fails) stays.
                                                       if (mCardListHelperArray == null) {
                                                           mCardListHelperArray = new SparseArray<ExT_Phr_CardBindRec>();
                                                       }
                                                       synchronized (mCardListHelperArray) {
                                                           mCardListHelperArray.clear();
                                                       }
                                                       // Started only after the array is reset, since the
                                                       // card callbacks append into it by member index.
                                                       getCardInfoOfEachMemberNewAsync();

                                                   }

                                                   @Override
                                                   public void onRequestError(
                                                           RequestError error) {
                                                       CommonUtils.showError(
                                                               FamilyExchangeActivity.this,
                                                               (Exception) error.getException());

                                                   }
                                               });
    }

    private void getCardInfoOfEachMemberNewAsync() {
        // Old cards are cleared and the view refreshed first, so stale rows vanish while new ones
        // load. With no members the method stops here and the card list stays empty.
        mCardList.clear();
        mAdapter.notifyDataSetChanged();
        if (mMemberList.isEmpty()) {
            return;
        }

        doProgressAsyncTask(mLoadingView,
                            new AsyncCallback<List<ExT_Phr_CardBindRec>>() {

                                @Override
                                public List<ExT_Phr_CardBindRec> callAsync() throws Exception {

                                    // One count per member, and each callback, success or error,
                                    // counts down once. With 3 members the latch starts at 3 and
                                    // the wait ends when the third reply arrives.
                                    final CountDownLatch countDownLatch = new CountDownLatch(mMemberList.size());

                                    for (int memberIndex = 0; memberIndex < mMemberList.size(); memberIndex++) {

                                        final T_Phr_BaseInfo member = mMemberList.get(memberIndex);
                                        // A final copy of the loop variable, as the anonymous
                                        // classes below may only capture final locals.
                                        final int finalMemberIndex =
                                                memberIndex;
                                        // Each request is started on the UI thread through
                                        // runOnUiThread, while this background call goes on to
                                        // block on the latch.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ApiCodeTemplate.loadBindedCardAsync(null,
                                                                                    TAG,
                                                                                    member,
                                                                                    new RequestCallback<List<ExT_Phr_CardBindRec>>() {
                                                                                        @Override
                                                                                        public void onRequestSuccess(
                                                                                                List<ExT_Phr_CardBindRec> result) {
                                                                                            ExT_Phr_CardBindRec cardInfo = null;
                                                                                            if (result != null && !result.isEmpty()) {
                                                                                                // Only the first record of a member is used; a
                                                                                                // missing bind name is filled with the member's own
                                                                                                // name.
                                                                                                cardInfo = result.get(0);
                                                                                                if (TextUtil.isEmpty(cardInfo.getBindMan())) {
                                                                                                    cardInfo.setBindMan(member.getName());
                                                                                                }
                                                                                            } else {
                                                                                                // A member with no record gets a placeholder
                                                                                                // carrying the member's name, the bind prompt in
                                                                                                // place of a card number, and status 100.
                                                                                                cardInfo = new ExT_Phr_CardBindRec();
                                                                                                cardInfo.setBindMan(member.getName());
                                                                                                cardInfo.setCardNoWithNoFormat("未绑定卡号，现在去绑定>>>");
                                                                                                cardInfo.setCardStatus(100);
                                                                                            }
                                                                                            synchronized (mCardListHelperArray) {
                                                                                                // SparseArray keeps its keys sorted, so entries sit
                                                                                                // in member order whatever order the replies come
                                                                                                // in. Replies for members 2, 0 and 1 still end up
                                                                                                // under keys 0, 1, 2.
                                                                                                mCardListHelperArray.append(finalMemberIndex, cardInfo);
                                                                                            }
                                                                                            // Counted down only after the append, so once the
                                                                                            // latch reaches zero every entry is already in the
                                                                                            // array.
                                                                                            countDownLatch.countDown();
                                                                                        }

                                                                                        @Override
                                                                                        public void onRequestError(RequestError error) {
                                                                                            // A failed member gets an entry with its name and no
                                                                                            // card, so the rows stay in line with the members, and
                                                                                            // still counts down so the wait is not held up.
                                                                                            CommonUtils.showError(FamilyExchangeActivity.this, (Exception) error.getException());
                                                                                            ExT_Phr_CardBindRec cardInfo = new ExT_Phr_CardBindRec();
                                                                                            cardInfo.setBindMan(member.getName());
                                                                                            // Status 0 here, against 100 for the placeholder of
                                                                                            // a member with no card.
                                                                                            cardInfo.setCardStatus(0);
                                                                                            synchronized (mCardListHelperArray) {
                                                                                                mCardListHelperArray.append(finalMemberIndex, cardInfo);
                                                                                            }
                                                                                            countDownLatch.countDown();
                                                                                        }
                                                                                    });
                                            }
                                        });

                                    }

                                    // The wait lasts at most 10 seconds. The timeout result is
                                    // ignored, so the list is built from whatever responses have
                                    // arrived by then; later ones wait on the lock while it is read.
                                    countDownLatch.await(10000, TimeUnit.MILLISECONDS);

                                    synchronized (mCardListHelperArray) {
                                        // Converted while holding the lock, so no late callback
                                        // can append during the copy.
                                        return CommonUtils.asList(mCardListHelperArray);
                                    }
                                }

                                @Override
                                public void onPostCall(List<ExT_Phr_CardBindRec> result) {
                                    // Refills the adapter's list in place; a null or empty result
                                    // leaves it empty.
                                    mCardList.clear();
                                    if (result != null && !result.isEmpty()) {
                                        mCardList.addAll(result);
                                    }
                                    mAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onCallFailed(Exception exception) {
                                    // Reached when callAsync throws, for example when the latch
                                    // wait is interrupted; the card list stays as it was cleared
                                    // at the start.
                                    CommonUtils.showError(FamilyExchangeActivity.this, exception);
                                }
                            });
    }


}
