/*
 * Shows one hospital's profile: logo, name, address, level, traffic guide, website, features,
 * phone and introduction. onCreateView inflates the layout and keeps its views in fields, and
 * onActivityCreated then loads the data. It first looks in the app-wide memory cache under
 * "key_cache_hospital_info", and otherwise makes a network request whose first result is shown and
 * then stored in that cache. setValue fills the views, and addLink turns the website, and a phone
 * text that is a single token, into underlined links that start an ACTION_VIEW intent when
 * clicked.
 */
package com.peldalin.selfplatform.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.cache.AppMemoryCache;
import com.peldalin.selfplatform.common.interfaces.IHyperlinkText;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.TextUtil;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.response.G1013;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 医院介绍
 */
public class HospitalIntroductionFragment extends Fragment {

    private ImageView mIvHosLogo;

    private TextView mTvHosName;

    private TextView mTvHosDetails;

    private TextView mTvHosAddress;

    private TextView mTvHosLevel;

    private TextView mTvHosTraffic;

    private TextView mTvHosWebsite;

    private TextView mTvHosFeature;

    private TextView mTvHosPhone;

    private ProgressBar mProgressBar;

    private View mContainer;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loading starts here rather than in onCreate because setValue and the visibility changes
        // need the view fields that onCreateView has already set.
        this.loadHospitalInfoAsync();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the view is not attached here; the framework adds the
        // returned view to the fragment's container.
        View view = inflater.inflate(R.layout.activity_hospital_introduction, null);

        this.mIvHosLogo = (ImageView) view.findViewById(R.id.hos_intro_logo);
        this.mTvHosName = (TextView) view.findViewById(R.id.hos_intro_tv_hos_name);

        // 进度条
        this.mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        this.mTvHosDetails = (TextView) view.findViewById(R.id.hos_intro_details);
        this.mTvHosAddress = (TextView) view.findViewById(R.id.hos_intro_tv_hos_address);
        this.mTvHosLevel = (TextView) view.findViewById(R.id.hos_intro_tv_hos_level);
        this.mTvHosTraffic = (TextView) view.findViewById(R.id.hos_intro_tv_traffic);
        this.mTvHosWebsite = (TextView) view.findViewById(R.id.hos_intro_website);
        this.mTvHosFeature = (TextView) view.findViewById(R.id.hos_intro_feature);
        this.mTvHosPhone = (TextView) view.findViewById(R.id.hos_intro_phone);
        // The container is only made visible after hospital data has been put into the views.
        this.mContainer = view.findViewById(R.id.hos_intro_container);

        return view;
    }

    /**
     * 显示医院信息
     */
    private void setValue(final G1013.HospitalInfo info) {
        ImageLoader.getInstance().displayImage(info.getLogoPic(), this.mIvHosLogo);
        this.mTvHosName.setText(info.getHospitalName());
        this.mTvHosAddress.setText(info.getAddress());

        this.mTvHosTraffic.setText(TextUtil.toDBC(info.getTrafficGuide()));
        this.mTvHosFeature.setText(info.getFeature());

        String[] array = getActivity().getResources().getStringArray(R.array.hospital_level);
        // The level is 1-based: a level of 1 picks array[0], 3 picks array[2]. A value of 0 or
        // above the array length throws.
        this.mTvHosLevel.setText(array[info.getHospitaLevel() - 1]);
        this.mTvHosWebsite.setText(info.getHomePage());
        // With a null extra, the click parses the website text itself as the URI to view.
        this.addLink(this.mTvHosWebsite, Intent.ACTION_VIEW, null);

        String phoneNo = info.getPhoneNumber();
        // Turns each literal two-character backslash-n in the phone text into a real line break,
        // so "111\n222" from the server shows as two lines.
        phoneNo = phoneNo.replace("\\n", "\n");
        this.mTvHosPhone.setText(phoneNo);
        // Only text without spaces or line breaks becomes a dial link. "12345" is linked; "1234 5678"
        // or two lines of numbers split into two parts and stay plain text.
        if (this.mTvHosPhone.getText().toString().split("\\s").length == 1) {
            this.addLink(this.mTvHosPhone, Intent.ACTION_VIEW, "tel:");
        }

        this.mTvHosDetails.setText(info.getIntroduction());
    }

    /**
     * 添加超链接
     */
    private void addLink(final TextView v, final String action, final String extra) {
        // The underline covers the whole text, and the click reads the view's text when clicked,
        // not when the link is set up.
        TextUtil.addUnderlineText(getActivity(), v, 0, v.getText().length(), new IHyperlinkText() {
            @Override
            public void hyperlinkClick() {
                Intent intent = new Intent();
                intent.setAction(action);
                // Only the "tel:" extra adds a prefix, so text "12345" becomes "tel:12345" for the
                // dialer. Any other extra, including null, uses the text as the full URI.
                if ("tel:".equals(extra)) {
                    intent.setData(Uri.parse(extra + v.getText().toString()));
                } else {
                    intent.setData(Uri.parse(v.getText().toString()));
                }
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public BaseActivity getBaseActivity() {
        // Returns null once the fragment is detached. It throws ClassCastException if the host is
        // not a BaseActivity.
        return (BaseActivity) this.getActivity();
    }


    /**
     * 加载医院信息异步数据
     */
    private void loadHospitalInfoAsync() {

        AppMemoryCache cache = GlobalSettings.INSTANCE.getAppMemoryCache();
        // On a cache hit no request is made. The cache is filled by the first successful network
        // load, so later instances reuse that result.
        if (cache.containsKey("key_cache_hospital_info")) {
            this.setValue((G1013.HospitalInfo) cache.get("key_cache_hospital_info"));
            this.mProgressBar.setVisibility(View.GONE);
            this.mContainer.setVisibility(View.VISIBLE);
        } else {
            ApiCodeTemplate.loadHospitalInfoAsync(
                    "HospitalIntroductionFragment", this.mProgressBar,
                    new RequestCallback<List<G1013.HospitalInfo>>() {
                        @Override
                        public void onRequestSuccess(List<G1013.HospitalInfo> data) {
                            // The screen was left before the reply: the fragment has no activity
                            // any more and nothing is shown.
                            if (getActivity() == null) {
                                return;
                            }
                            if (data == null || data.isEmpty()) {
                                getBaseActivity().showToast(R.string.msg_service_disconnected);
                                return;
                            }

                            // 取数组第1个对象
                            G1013.HospitalInfo hospital = data.get(0);
                            setValue(hospital);
                            mContainer.setVisibility(View.VISIBLE);

                            // 更新缓存
                            GlobalSettings.INSTANCE.getAppMemoryCache().put(
                                    "key_cache_hospital_info", hospital);
                        }

                        @Override
                        public void onRequestError(RequestError error) {
                            CommonUtils.showError(getBaseActivity(),
                                    (Exception) error.getException());
                        }
                    }
            );
        }
    }
}
