/*
 * Searches a price list by the pinyin code typed into the search box and shows the results as
 * pages in a bottom-refreshing expandable list. A search click hides the keyboard and clears the
 * adapter. It then asks the server for a total item count, and only when that count arrives does
 * it load the first page. Reaching the bottom loads more pages while the shown item groups stay
 * below that total. The page number, total, price type and page size fields are shared by the
 * count request, the list request and the refresh listener. onCreateView binds the views, and
 * onActivityCreated then wires the listeners and the adapter to them.
 */
package com.peldalin.selfplatform.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.JsonUtil;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.AsyncTasks;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.request.Request;
import com.peldalin.selfplatform.module.net.request.T2010;
import com.peldalin.selfplatform.module.net.request.T2011;
import com.peldalin.selfplatform.module.net.request.THeader;
import com.peldalin.selfplatform.module.net.response.G2010;
import com.peldalin.selfplatform.module.net.response.G2011;
import com.peldalin.selfplatform.ui.adapter.PriceQueryAdapter;
import com.peldalin.selfplatform.ui.base.BaseFragment;
import com.peldalin.selfplatform.ui.view.BottomRefreashlListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class PriceQueryFragment extends BaseFragment {

	private BottomRefreashlListView mQueryListView;
	private EditText mEtSearchContent;
	private Button mBtnSearch;
	private ImageButton mBtnClear;
	private View mLoadingView;
	private TextView mTvTotalRecords;
	private TextView mEmptyTextView;
	private PriceQueryAdapter mAdaper;
	/**
	 * Next page to request: reset to 1 by a fresh list load and advanced only after a non-empty
	 * page arrives.
	 */
	private int mPageNum;
	/**
	 * Item count reported by the count request, used as the upper bound for paging; reset to 0 at
	 * each new search and on failure.
	 */
	private int mTotal;
	/**
	 * Price type sent with both requests, taken from the "key_price_type" argument or defaulting
	 * to 1.
	 */
	private int mType;
	/**
	 * Page size passed to the list request.
	 */
	private int mReturnNum;
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.search) {
				showSearchResult();
			} else if (v.getId() == R.id.clear) {
				PriceQueryFragment.this.mEtSearchContent.setText("");
			}
		}
	};
	
	InputMethodManager mIM;
	/**
	 * Clearing the adapter first means a new search never mixes with rows from the previous query.
	 */
	private void showSearchResult(){
        mIM.hideSoftInputFromWindow(mBtnSearch.getWindowToken(),0);
		mAdaper.clear();
		getQuerySumAsync();
	}
	
	private void getQuerySumAsync(){
		// Zeroing the total before the request means a bottom refresh during the call finds
		// nothing more to load instead of paging against a stale count.
		mTotal = 0;
		AsyncTasks.doSilAsyncTask(mLoadingView, new AsyncCallback<G2010>() {

			@Override
			public G2010 callAsync() throws Exception {
				Request<T2010> request = new Request<T2010>();
				request.setHeader(new THeader());
				request.getHeader().setFunCode(2010);
				request.getHeader().setAppCode("phr");
				request.getHeader().setAppTypeCode("9");
				request.getHeader().setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));

				request.setBody(new T2011());
				request.getBody().setHospCode(WebUtil.HOSP_CODE);
				request.getBody().setPinYinCode(mEtSearchContent.getText().toString());
				request.getBody().setType(String.valueOf(mType));
				request.getBody().setTerminalNo(WebUtil.TERMINAL_NO());
				
				JSONObject bodyData = WebUtil.httpExecute(request, false);
				return JsonUtil.toObject(bodyData, G2010.class);
			}

			@Override
			public void onPostCall(G2010 result) {
				if(result != null){
					mTvTotalRecords.setVisibility(View.VISIBLE);
					mTvTotalRecords.setText("总共"+result.getItemQuantity()+"条");
					mTotal = Integer.valueOf(result.getItemQuantity());
					// The first page is requested only after a successful count, as a fresh load
					// that shows the loading view and starts from page 1.
					getQueryListAsync(false);
				}else{
					getBaseActivity().showToast("没有查询到数据!");
					mEmptyTextView.setText(R.string.msg_no_record);
					mTotal = 0;
				}
			}

			@Override
			public void onCallFailed(Exception exception) {
				// A message-bearing exception is only toasted; without a message a generic
				// disconnection toast and a retry footer are shown instead.
				if(exception.getLocalizedMessage() != null)
					getBaseActivity().showToast(exception.getLocalizedMessage());
				else {
					getBaseActivity().showToast(R.string.msg_service_disconnected);
					mQueryListView.getFooterProxy().showReTry();
				}
				mEmptyTextView.setText(R.string.msg_no_record);
				mTotal = 0;
			}
		});
	}
	
	/**
	 * With isAppend false the loading view is shown, the page resets to 1 and the adapter contents
	 * are replaced. With true no loading view is shown and the page is appended.
	 */
	private void getQueryListAsync(final boolean isAppend) {
		View loadingView = !isAppend ? mLoadingView : null;
		if(!isAppend)
			mPageNum = 1;
		else
			mQueryListView.isNeedRefresh(true);
		ApiCodeTemplate.getPriceQueryListAsync("PriceQueryFragment", loadingView, mType, mEtSearchContent.getText().toString(), mPageNum, mReturnNum, new RequestCallback<List<G2011>>(){
			@Override
			public void onRequestSuccess(List<G2011> result) {
				// An empty page on an empty adapter means no results, so the footer is hidden. On
				// a filled adapter it means the end was reached. Returning here leaves mPageNum
				// unchanged.
				if(result == null || result.isEmpty()){
					if(mAdaper.getGroupCount() == 0){
						getBaseActivity().showToast("没有查询到数据!");
						mQueryListView.getFooterProxy().hideAllViews();
					}else{
						mQueryListView.getFooterProxy().showEndMsg();
					}
					mEmptyTextView.setText(R.string.msg_no_record);
					return ;
				}else{
					CommonUtils.removeNull(result);
				}
				if(isAppend)
					mAdaper.append(result);
				else
					mAdaper.update(result);
				// Advancing only on success means the next refresh asks for the following page.
				// For example, after page 1 of 10 rows, the next request is page 2.
				mPageNum++;
				mQueryListView.refreshComplete();
			}

			@Override
			public void onRequestError(RequestError error) {
				// The page number is untouched here, so a retry from the footer requests the same
				// page again.
				CommonUtils.showError(getBaseActivity(), (Exception)error.getException());
				mQueryListView.getFooterProxy().showReTry();
				mEmptyTextView.setText(R.string.msg_no_record);
			}
		});
	}
	
	private TextWatcher mTextWathcer = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The clear button is visible only while the box holds text.
			if (!TextUtils.isEmpty(s)) {
				mBtnClear.setVisibility(View.VISIBLE);
			} else {
				mBtnClear.setVisibility(View.GONE);
				mEtSearchContent.setVisibility(View.VISIBLE);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A missing argument bundle and a bundle without the key both fall back to type 1.
		if(getArguments()!=null){
			Bundle b = getArguments();
			if(b.containsKey("key_price_type")){
				mType=b.getInt("key_price_type");
			}else mType = 1;
		}else mType = 1;
		 mIM = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		 // Zero here is a placeholder; the first fresh list load sets it to 1.
		 mPageNum = 0;
		 mReturnNum = 10;
		 mBtnSearch.setOnClickListener(mOnClickListener);
		 mBtnClear.setOnClickListener(mOnClickListener);
		 mEtSearchContent.addTextChangedListener(mTextWathcer);
		 mEtSearchContent.setHint("请输入首拼码");
		 mAdaper = new PriceQueryAdapter(getActivity(), new ArrayList<G2011>());
		 mAdaper.setPageRange(10);
		 mQueryListView.setAdapter(mAdaper);
		 mQueryListView.setGroupIndicator(null);
		 mQueryListView.setOnRefreshListener(new BottomRefreashlListView.OnRefreshListener(){

			@Override
			public void onRefresh() {
				// Paging continues while the group count minus page indicator groups is below
				// mTotal. For example, with mTotal 25 and 20 item groups shown, 20 < 25 loads
				// another page; at 25 the footer shows the end message.
				if (mAdaper.getGroupCount()-mAdaper.getPageIndicatorCount() < mTotal){
					Logger.d("onRefresh", "mPageNum:"+mPageNum+",mTotal: "+mTotal);
					// An empty adapter triggers a fresh load from page 1 instead of an append.
					getQueryListAsync(mAdaper.getGroupCount()!=0);
				}else{
					if(mAdaper.getGroupCount() == 0)
						mQueryListView.getFooterProxy().hideAllViews();
					else
						mQueryListView.getFooterProxy().showEndMsg();
				}
			}
		 });
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.layout_price_query, container,
				false);
		mQueryListView = (BottomRefreashlListView) rootView.findViewById(R.id.bottom_refresh_list);
		mEtSearchContent = (EditText) rootView.findViewById(R.id.text_search);
		mBtnSearch = (Button) rootView.findViewById(R.id.search);
		mBtnClear = (ImageButton) rootView.findViewById(R.id.clear);
		mLoadingView = rootView.findViewById(R.id.loadingview);
		mTvTotalRecords = (TextView) rootView.findViewById(R.id.price_query_total_records);
		mEmptyTextView = (TextView) rootView.findViewById(android.R.id.empty);
		// The list shows this text view whenever the adapter has no rows, which is why every
		// failure path resets its text.
		mQueryListView.setEmptyView(mEmptyTextView);
		
		// Both start hidden; the total label appears only after a count request succeeds.
		mLoadingView.setVisibility(View.GONE);
		mTvTotalRecords.setVisibility(View.GONE);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
