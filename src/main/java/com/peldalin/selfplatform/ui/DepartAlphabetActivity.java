/*
 * Loads registration or appointment departments for the chosen date and sub-hospital and can
 * filter them for the patient on the first bound card. loadDeparts fetches the list and passes the
 * result to showDeparts. showDeparts drops departments that are parents of others, sorts the rest
 * by name, fills the adapter and rebuilds the letter index. letterOf gives the letter used by both
 * the index and the row headers, so the two always agree. A tap sends the same extras on to the
 * next screen.
 */
package com.peldalin.selfplatform.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.config.HospitalParams;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.response.G1011;
import com.peldalin.selfplatform.module.net.response.G1017;
import com.peldalin.selfplatform.module.net.response.G1211;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.fragment.ExpandableDepartFragment;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 一级科室选择（科室层级为 1 时）：科室按名称拼音排序，右侧拼音首字母索引可快速定位。
 * 加载与点击后的去向同 ExpandableDepartFragment。
 */
public class DepartAlphabetActivity extends BaseActivity {

    /**
     * Shared by the sort in showDeparts and by letterOf, so the grouping of letters follows the
     * same order as the list.
     */
    private static final Collator CHINESE = Collator.getInstance(Locale.CHINA);
    /** 各拼音首字母在拼音排序中的第一个汉字 */
    private static final String PINYIN_FIRSTS = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
    /**
     * Has the same length as PINYIN_FIRSTS (23), and the letter at index i belongs to that
     * string's character i; I, U and V are absent because no pinyin syllable starts with them.
     */
    private static final String PINYIN_LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    private ListView mLvDeparts;
    private TextView mTvEmpty;
    private View mLoadingView;
    private LinearLayout mLayoutIndex;
    private DepartAdapter mAdapter;

    /**
     * True for registration and false for appointment; chooses the API call and the title.
     */
    private boolean mIsTypeRegist;
    private String mOrderDate;
    /**
     * Kept as text for the API calls and parsed to int when the next screen opens, so it must be
     * numeric.
     */
    private String mTypeID;
    private G1017 mSubHospital;
    /**
     * When set, every tap opens this class instead of the default choice.
     */
    private Class<?> mNextClz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_depart_alphabet);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
        initEvents();
        loadDeparts();
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        // Defaults to registration when the extra is missing.
        mIsTypeRegist = intent.getBooleanExtra("is_type_regist", true);
        mOrderDate = intent.getStringExtra("OrderDate");
        mTypeID = intent.getStringExtra("type_id");
        if (mTypeID == null) {
            // The default type when the caller passes none.
            mTypeID = "2";
        }
        mSubHospital = intent.getParcelableExtra("key_sub_hospital");
        mNextClz = (Class<?>) intent.getSerializableExtra("key_next_activity");

        setTitle(mIsTypeRegist ? "挂号科室" : "预约科室");
        if (mSubHospital != null) {
            getSupportActionBar().setSubtitle(mSubHospital.getHospName());
        }

        mLvDeparts = (ListView) findViewById(android.R.id.list);
        mTvEmpty = (TextView) findViewById(android.R.id.empty);
        mLoadingView = findViewById(R.id.layout_loading);
        mLayoutIndex = (LinearLayout) findViewById(R.id.depart_alphabet_index);
        mAdapter = new DepartAdapter();
        mLvDeparts.setAdapter(mAdapter);
    }

    @Override
    protected void initEvents() {
        mLvDeparts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map directly to the adapter, which holds the filtered and sorted list.
                openDepart(mAdapter.getItem(position));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1: 启用科室限制但未绑卡时打开的卡管理界面，返回后重新加载
        if (requestCode == 1) {
            // Reloading lets a newly bound card take effect on the filter.
            loadDeparts();
        }
    }

    private void loadDeparts() {
        // The empty text is hidden while loading; showDeparts sets it again from the result.
        mTvEmpty.setVisibility(View.GONE);
        doProgressAsyncTask(mLoadingView, new AsyncCallback<List<G1211>>() {
            @Override
            public List<G1211> callAsync() throws Exception {
                // Without a sub-hospital, a null code is sent.
                String subHosCode = mSubHospital == null ? null : mSubHospital.getSubHospCode();
                List<G1211> ls = mIsTypeRegist
                        ? ApiCodeTemplate.getRegistDepart(mOrderDate, subHosCode, null, mTypeID)
                        : ApiCodeTemplate.getAppointDepart(mOrderDate, subHosCode, null, mTypeID);
                // 启用科室限制时：未绑卡则去绑卡，否则按就诊人信息过滤科室
                if ("1".equals(HospitalParams.getValue(GlobalSettings.INSTANCE.getHospitalParams(), "IsDeptsLimitedEnabled"))) {
                    // Reached only when the parameter is exactly "1"; any other value, or none,
                    // leaves the fetched list unfiltered.
                    List<ExT_Phr_CardBindRec> cards = ApiCodeTemplate.getBindedCard(GlobalSettings.INSTANCE.getCurrentFamilyAccount());
                    if (cards.isEmpty()) {
                        // Null tells onPostCall that a card must be bound first; an empty list
                        // would instead mean that there are no departments.
                        return null;
                    }
                    // Only the first bound card decides which patient's details drive the filter.
                    G1011 patient = ApiCodeTemplate.getPatientInfo(DepartAlphabetActivity.this, cards.get(0));
                    ls = CommonUtils.filterRegistDeptsByLimits(ls, patient);
                }
                return ls;
            }

            @Override
            public void onPostCall(List<G1211> result) {
                // Opens card management with request code 1, whose result triggers a reload, and
                // shows an empty list in the meantime.
                if (result == null) {
                    openActivityForResult(HosCardOperationActivity.class, 1);
                    result = new ArrayList<G1211>();
                }
                CommonUtils.removeNull(result);
                showDeparts(result);
            }

            @Override
            public void onCallFailed(Exception exception) {
                CommonUtils.showError(DepartAlphabetActivity.this, exception);
                // Errors also end with an empty list, so the empty text appears and the old index
                // is cleared.
                showDeparts(new ArrayList<G1211>());
            }
        });
    }

    /**
     * 拼音首字母：与各字母在汉字拼音排序中的第一个字比较（按中文排序规则即拼音顺序）。
     */
    private static String letterOf(G1211 dept) {
        String name = dept.getDeptName();
        if (TextUtils.isEmpty(name)) {
            // Departments with a null or empty name fall into the "#" group.
            return "#";
        }
        String first = name.substring(0, 1);
        // Latin initials map to themselves in upper case, e.g. a name starting with "b" gives "B".
        char c = Character.toUpperCase(first.charAt(0));
        if (c >= 'A' && c <= 'Z') {
            return String.valueOf(c);
        }
        // Scans from the last entry back, and the first entry that the character collates at or
        // after gives the letter; so a character between entries i and i+1 gets PINYIN_LETTERS[i].
        for (int i = PINYIN_FIRSTS.length() - 1; i >= 0; i--) {
            if (CHINESE.compare(first, PINYIN_FIRSTS.substring(i, i + 1)) >= 0) {
                return PINYIN_LETTERS.substring(i, i + 1);
            }
        }
        // Characters that collate before every entry fall into "#".
        return "#";
    }

    private void showDeparts(List<G1211> departs) {
        // 一级列表只列可挂号的科室：去掉作为其他科室上级的科室
        Set<String> parents = new HashSet<String>();
        // All parent IDs are collected first, so the removal below does not depend on list order.
        for (G1211 dept : departs) {
            parents.add(dept.getParDeptID());
        }
        // Removing through the iterator avoids ConcurrentModificationException; e.g. if B's parent
        // ID equals A's ID, A is removed and B stays.
        for (Iterator<G1211> it = departs.iterator(); it.hasNext(); ) {
            if (parents.contains(it.next().getDeptID())) {
                it.remove();
            }
        }
        // Null names compare as empty text, so they sort first instead of throwing.
        Collections.sort(departs, new Comparator<G1211>() {
            @Override
            public int compare(G1211 lhs, G1211 rhs) {
                return CHINESE.compare(lhs.getDeptName() == null ? "" : lhs.getDeptName(),
                        rhs.getDeptName() == null ? "" : rhs.getDeptName());
            }
        });
        // Clearing first makes a reload replace the rows rather than append to them.
        mAdapter.clear();
        mAdapter.addAll(departs);
        mTvEmpty.setVisibility(departs.isEmpty() ? View.VISIBLE : View.GONE);

        // 右侧字母索引：点击字母跳到该字母的第一个科室
        mLayoutIndex.removeAllViews();
        // Holds the previous row's letter, so an index entry is added only when the letter
        // changes; e.g. rows lettered A, A, B give A at position 0 and B at position 2.
        String last = null;
        for (int i = 0; i < departs.size(); i++) {
            String letter = letterOf(departs.get(i));
            if (!letter.equals(last)) {
                // Copied to a final local so that each listener keeps its own row.
                final int position = i;
                TextView tv = new TextView(this);
                tv.setText(letter);
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(0, 4, 0, 4);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Jumps the list to the first row of that letter.
                        mLvDeparts.setSelection(position);
                    }
                });
                mLayoutIndex.addView(tv);
                last = letter;
            }
        }
    }

    /**
     * 与 ExpandableDepartFragment 的子项点击相同：key_next_activity 优先；预约且日期选择在医生之后
     * （OrderDateSelectPosition 为 "2"）时先选医生，否则进入医生列表。
     */
    private void openDepart(G1211 dept) {
        Intent it = new Intent();
        it.putExtra("is_type_regist", mIsTypeRegist);
        it.putExtra("Dept", dept);
        // Sent as an int; a non-numeric type_id throws NumberFormatException here.
        it.putExtra("type_id", Integer.parseInt(mTypeID));
        it.putExtra("OrderDate", mOrderDate);
        if (mSubHospital != null) {
            it.putExtra("key_sub_hospital", mSubHospital);
        }
        // The caller tag names ExpandableDepartFragment rather than this activity.
        it.putExtra("key_caller_spec", ExpandableDepartFragment.class.getSimpleName());
        // Any value other than "2", including a missing one, leads to DoctorActivity unless
        // mNextClz is set.
        String value = GlobalSettings.INSTANCE.getHospitalParams().get("OrderDateSelectPosition");
        if (mNextClz != null) {
            it.setClass(this, mNextClz);
        } else if ("2".equals(value) && !mIsTypeRegist) {
            // Registration never comes here; with no next class it always goes to DoctorActivity,
            // even when the value is "2".
            it.setClass(this, DoctorsBeforeDateSelectActivity.class);
        } else {
            it.setClass(this, DoctorActivity.class);
        }
        startActivity(it);
    }

    /**
     * Adapter over the sorted list; each row shows its letter header only at the start of a letter
     * group.
     */
    private class DepartAdapter extends ArrayAdapter<G1211> {

        DepartAdapter() {
            // Resource 0 is never used, because getView inflates its own layout.
            super(DepartAlphabetActivity.this, 0, new ArrayList<G1211>());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so the layout is inflated only when no row is available.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_depart_alphabet, parent, false);
            }
            G1211 dept = getItem(position);
            String letter = letterOf(dept);
            TextView tvLetter = (TextView) convertView.findViewById(R.id.depart_alphabet_letter);
            tvLetter.setText(letter);
            // The header shows on the first row and wherever the letter differs from the row
            // above, matching the index entries built in showDeparts.
            tvLetter.setVisibility(position == 0 || !letter.equals(letterOf(getItem(position - 1))) ? View.VISIBLE : View.GONE);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(dept.getDeptName());
            convertView.setTag(dept);
            return convertView;
        }
    }
}
