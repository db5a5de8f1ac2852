/*
 * Shows each department with its location in a list. mDeptList is made in onCreate and handed to
 * the adapter in onCreateView. onActivityCreated then starts a progress task through the base
 * activity: callAsync fetches the departments in the background, and onPostCall replaces the list
 * contents and notifies the adapter. Whenever the list has no rows, the ListView shows its empty
 * text instead.
 */
package com.peldalin.selfplatform.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.response.G1211;
import com.peldalin.selfplatform.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class DepartPositionFramgment extends BaseFragment {

    ListView mLvDeptPosList;
    View mLoadingView;
    TextView mTvEmpty;
    DepartPosAdapter mAdapter;
    
    /**
     * Made in onCreate, so it outlives re-creation of the view; the adapter built in onCreateView
     * reads from it.
     */
    private List<G1211> mDeptList;
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDeptList = new ArrayList<G1211>();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_depart_position, container, false);
        
        mLvDeptPosList = (ListView) v.findViewById(R.id.depart_pos_position_list);
        mLoadingView = v.findViewById(R.id.layout_loading);
        
        mTvEmpty = (TextView) v.findViewById(R.id.empty_text);
        // The ListView shows this text whenever the adapter has no rows, after an empty result or
        // a failed load alike.
        mLvDeptPosList.setEmptyView(mTvEmpty);
        
        mAdapter = new DepartPosAdapter(getActivity(), mDeptList);
        mLvDeptPosList.setAdapter(mAdapter);
        
        return v;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Started here, after onCreateView has set mAdapter and mLoadingView, which the callbacks
        // use.
        loadDepartAsync();
    }
    
    private void loadDepartAsync() {
        getBaseActivity().doProgressAsyncTask(mLoadingView, new AsyncCallback<List<G1211>>() {
            @Override
            public List<G1211> callAsync() throws Exception {
                // Runs off the main thread; the null argument is passed as it stands.
                return ApiCodeTemplate.getDepartFromPhr(null);
            }

            @Override
            public void onPostCall(List<G1211> result) {
            	// Cleared first so a reload replaces the rows instead of adding to them; a null or
            	// empty result leaves the list empty and brings up the empty text.
            	mDeptList.clear();
            	
                if (result != null && !result.isEmpty()) {
                    mDeptList.addAll(result);
                }
                
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCallFailed(Exception exception) {
                CommonUtils.showError(getBaseActivity(), exception);
                // Notifies even after a failure so the list redraws with its current contents and
                // shows the empty view if there are none.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    
    /**
     * Caches the two text views of a row, so recycled rows skip findViewById.
     */
    class ViewHolder {
    	TextView dept;
    	TextView pos;
    }
    private class DepartPosAdapter extends ArrayAdapter<G1211> {
        public DepartPosAdapter(Context context, List<G1211> objects) {
            // Passes 0 as the layout id because getView inflates item_depart_pos itself, so
            // ArrayAdapter's default row view is not used.
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.item_depart_pos, parent, false);
                holder = new ViewHolder();
                // Reads the platform ids text1 and text2, so item_depart_pos must declare its text
                // views with those ids.
                holder.dept = (TextView) convertView.findViewById(android.R.id.text1);
                holder.pos = (TextView) convertView.findViewById(android.R.id.text2);
                convertView.setTag(holder);
            }
            else {
            	holder = (ViewHolder) convertView.getTag();
            }
            
            G1211 deptInfo = this.getItem(position);
            
            holder.dept.setText(deptInfo.getDeptName());
            // A null location is set to "" on purpose, since a recycled row would otherwise keep
            // the previous row's location.
            if ( deptInfo.getLocation() != null ) {
            	holder.pos.setText(deptInfo.getLocation());
            }
            else {
            	holder.pos.setText("");
            }

            return convertView;
        }
    }
}
