/*
 * Loads all doctors and departments and shows the doctors grouped by department in an
 * ExpandableListView through DoctorAsDepartExpandableAdapter. onCreateView finds the views.
 * onActivityCreated wires the listeners, builds the adapter over an empty DoctorsData and starts
 * loadDataAsync, which fills that same DoctorsData in the background and passes it to the adapter.
 * A child click loads the doctor's details by record id and shows them in a popup below the
 * clicked row. The popup is created on the first successful detail load and reused after that; it
 * is dismissed by its close button, an outside touch, a group collapse, or a click on another
 * child.
 */
package com.peldalin.selfplatform.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.module.net.response.G1033;
import com.peldalin.selfplatform.ui.adapter.DoctorAsDepartExpandableAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment that shows doctors grouped by department in an expandable list.
 * <p>Clicking a doctor loads the doctor's details and shows them in a popup window.
 */
public class DoctorAsDepartListFragment extends Fragment {

    private final static String TAG = DoctorAsDepartListFragment.class.getSimpleName();

    private ExpandableListView mExDoctList;
    private View mLoadingView;
    private TextView mEmptyText;
    private DoctorAsDepartExpandableAdapter mAdapter;
    /**
     * A single instance made in onActivityCreated; loadDataAsync refills its lists and hands it
     * back to the adapter.
     */
    private DoctorAsDepartExpandableAdapter.DoctorsData mWrapperData;
    
    /**
     * The popup fields stay null until createDetailPopWIndow first runs, and every later detail
     * load reuses them.
     */
    private View mPopContent;
    private PopupWindow mPopWindow;
    private ImageView mPopImage;
    private TextView mPopName;
    private TextView mPopDuty;
    private TextView mPopDept;
    private TextView mPopSpecify;
    
    /**
     * Builds the popup full-width, 300 dp tall and not focusable, wires the close button, and sets
     * it up to close on outside touches.
     */
    private void createDetailPopWIndow() {
    	mPopContent = View.inflate(getActivity(), R.layout.layout_doctor_details, null);
    	
        // The display metrics give the density used to turn 300 dp into pixels: at a density of
        // 2.0 the popup is 600 px tall.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        //Creates a PopupWindow for displaying the "detail" view of the selected doctor.
        mPopWindow = new PopupWindow(mPopContent, ViewGroup.LayoutParams.MATCH_PARENT, 
        		(int)(300 * dm.density), false);
        
        //Finds the views
        mPopImage = (ImageView) mPopContent.findViewById(R.id.doct_details_image);
        mPopName = (TextView) mPopContent.findViewById(R.id.doct_details_name);
        mPopDept = (TextView) mPopContent.findViewById(R.id.doct_details_dept);
        mPopDuty = (TextView) mPopContent.findViewById(R.id.doct_detals_duty);
        mPopSpecify = (TextView) mPopContent.findViewById(R.id.doct_details_special);
        Button closeButton = (Button) mPopContent.findViewById(R.id.doct_detals_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopWindow.dismiss();
			}
		});
        //Enables touching of the popup window
        mPopWindow.setOutsideTouchable(true);
        // Outside touching is enabled on the line above, so ACTION_OUTSIDE events reach the
        // interceptor below.
        mPopWindow.setTouchable(true);
        mPopWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //Close the window when touched outside
            	if ( event.getAction() == MotionEvent.ACTION_OUTSIDE ) {
            		mPopWindow.dismiss();
            	}
                // Returning false leaves the event to the popup's own handling even after it has
                // been dismissed.
                return false;
            }
        });
    }
    
    /**
     * Runs a cancellable task with a loading dialog; the result is one doctor's details, or null
     * when nothing was found.
     */
    private void getDoctDetailsAsync(final View v, final String recordId) {
    	getBaseActivity().doCancellableAsyncTask(getActivity(), getText(R.string.dialog_content_loading), new AsyncCallback<G1033>() {
			
			@Override
			public G1033 callAsync() throws Exception {
				List<G1033> resultSet = ApiCodeTemplate.getDoctListOrDetails(recordId);
				if ( resultSet != null && !resultSet.isEmpty() ) {
					// Only the first match for the record id is used.
					return resultSet.get(0);
				}
				else {
					return null;
				}
			}
			
			@Override
			public void onPostCall(G1033 result) {
				if ( result != null ) {
					// On the first successful load the popup is built here; an empty result never
					// builds it.
					if ( mPopWindow == null) {
						createDetailPopWIndow();
					}
	                //Sets the detail information
	                if ( result.getImageUrl() != null ) {
	                    // A null URL shows the default doctor icon instead, so the reused popup
	                    // does not keep the previous doctor's picture.
	                    ImageLoader.getInstance().displayImage(result.getImageUrl(), mPopImage);
	                }
	                else {
	                	mPopImage.setImageResource(R.drawable.icon_doctor);
	                }
	                // Null fields become "" for the same reason: a reused popup must not keep the
	                // previous doctor's text.
	                mPopName.setText(result.getName() == null ? "" : result.getName());
	                mPopDept.setText((result.getDoctorClass() == null ? "" : result.getDoctorClass()));
	                mPopDuty.setText((result.getProfession() == null ? "" : result.getProfession()));
	                String specDes = "";
	                // The specialty text is filled only when the specialty is non-null.
	                // Otherwise it stays empty.
	                if ( result.getSpecify() != null ) {
	                	if ( specDes != null ) {
	                		specDes = result.getSpecify();
	                	}
	                }
	                mPopSpecify.setText(specDes);

	                //Displays the detail view
	                mPopWindow.showAsDropDown(v);
	                // After showAsDropDown, isAboveAnchor tells whether the popup was placed above
	                // the row, and the background is picked to match that side.
	                if(mPopWindow.isAboveAnchor()) {
	                	mPopContent.setBackgroundResource(R.drawable.login_input_up);
	                } else {
	                	mPopContent.setBackgroundResource(R.drawable.login_input);
	                }
				}
				else {
					getBaseActivity().showToast(R.string.msg_no_introduction);
				}
			}
			
			@Override
			public void onCallFailed(Exception exception) {
				// Shows the exception's own message when it has one, else a generic disconnected
				// message.
				if ( exception.getLocalizedMessage() != null ) {
	                getBaseActivity().showToast(exception.getLocalizedMessage());
	            }
	            else {
	                getBaseActivity().showToast(R.string.msg_service_disconnected);
	            }
			}
		});
    }
    
	private ExpandableListView.OnChildClickListener mOnChildClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v,
                int groupPosition, int childPosition, long id) {
            //Dismiss the popup if it is showing, otherwise load the doctor's details
        	if ( mPopWindow != null && mPopWindow.isShowing() ) {
        		mPopWindow.dismiss();
                return false;
        	}
        	
        	// The cast assumes every child of the adapter is a G1033; a child with no record id
        	// starts no load.
        	G1033 doct = (G1033) mAdapter.getChild(groupPosition, childPosition);
    		if ( doct.getRecordId() != null ) {
    			getDoctDetailsAsync(v, doct.getRecordId());
    		}

            return false;
        }
	};
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Hidden at first; once it is the empty view, the list shows it only when the adapter
        // reports no groups.
        mEmptyText.setText(R.string.msg_no_record);
        mEmptyText.setVisibility(View.GONE);
        mExDoctList.setEmptyView(mEmptyText);
        mExDoctList.setOnChildClickListener(mOnChildClickListener);
        mExDoctList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			
			@Override
			public void onGroupCollapse(int groupPosition) {
				// Collapsing any group dismisses a showing popup, whichever group its doctor
				// belongs to.
				if ( mPopWindow!= null && mPopWindow.isShowing() ) {
					mPopWindow.dismiss();
				}
			}
		});
        
        // Starts with empty lists, so the adapter has non-null data before the load finishes.
        mWrapperData = new DoctorAsDepartExpandableAdapter.DoctorsData();
        mWrapperData.setDepts(new ArrayList<>());
        mWrapperData.setDoctors(new ArrayList<>());
        mAdapter = new DoctorAsDepartExpandableAdapter(getActivity(), mWrapperData);
        mExDoctList.setAdapter(mAdapter);
        
        // Start out with a progress indicator.
        loadDataAsync();
        
        Logger.d(TAG, "onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root view.
        View v = inflater.inflate(R.layout.fragment_expandable_list, null);
        mLoadingView = v.findViewById(R.id.progressContainer);
        mExDoctList = (ExpandableListView) v.findViewById(android.R.id.list);
        // A null indicator removes the default expand arrow from the groups.
        mExDoctList.setGroupIndicator(null);
        mEmptyText = (TextView) v.findViewById(android.R.id.empty);
        
        return v;
    }

    /**
     * Every use here assumes the host activity is a BaseActivity.
     */
    private BaseActivity getBaseActivity() {
        return (BaseActivity) super.getActivity();
    }
    
    private void loadDataAsync() {
        getBaseActivity().doProgressAsyncTask(mLoadingView, new AsyncCallback<DoctorAsDepartExpandableAdapter.DoctorsData>() {
            @Override
            public DoctorAsDepartExpandableAdapter.DoctorsData callAsync() throws Exception {
                // Both lists are fetched off the main thread, doctors first and then departments,
                // each with a null argument as it stands.
                mWrapperData.setDoctors(ApiCodeTemplate.getDoctListOrDetails(null));
                mWrapperData.setDepts(ApiCodeTemplate.getDeptListOfDoct(null));
                
                CommonUtils.removeNull(mWrapperData.getDepts());
                
                CommonUtils.removeNull(mWrapperData.getDoctors());
                // The same mWrapperData object is returned, and onPostCall passes it to
                // updateWithNotify.
                return mWrapperData;
            }

            @Override
            public void onPostCall(DoctorAsDepartExpandableAdapter.DoctorsData result) {
                // The adapter is updated only when both lists are non-null; otherwise it keeps
                // showing its previous data.
                if ( result != null && result.getDepts() != null && result.getDoctors() != null ) {
                    mAdapter.updateWithNotify(result);
                }
            }

            @Override
            public void onCallFailed(Exception exception) {
                // Shows the failure's own message when it has one, or the disconnected message
                // otherwise.
                if ( exception.getLocalizedMessage() != null ) {
                    getBaseActivity().showToast(exception.getLocalizedMessage());
                }
                else {
                    getBaseActivity().showToast(R.string.msg_service_disconnected);
                }
            }
        });
    }
}
