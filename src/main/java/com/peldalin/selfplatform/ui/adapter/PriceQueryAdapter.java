/*
 * Drives an ExpandableListView of price-query records loaded page by page, in which each page is
 * preceded by a page-label group. append inserts an empty G2011 as a label, records its position
 * as type 2 in mPageNumberArray, stores the number of earlier labels in mIndexFixList and
 * remembers any short final page. getGroupView uses those arrays to show labels like "11-20条" and
 * shows record groups with name, price and unit. A record group has one child, which is the same
 * record shown in item_price_query detail form. clear resets the list and all label bookkeeping
 * together.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.module.net.response.G2011;

import java.util.List;

public class PriceQueryAdapter extends BaseExpandableListAdapter {

	 /**
	  * Label counter starting at -1; incrementIndicator stores the old value for each new label
	  * and then increments it, so the labels store -1, 0, 1 and so on.
	  */
	 int mIncCount = -1;
	
	public int getPageIndicatorCount(){
		// Returns the number of labels appended since construction or the last clear; after two
		// appends mIncCount is 1, so this returns 2.
		return mIncCount + 1;
	}

	/**
	 * 设置每页面的记录条数
	 * @param pageRange
	 */
	public void setPageRange(int pageRange) {
		this.mPageRange = pageRange;
	}

	/**
	 * 获取每页面设置的记录条数
	 * @return
	 */
	public int getPageRange() {
		return mPageRange;
	}

	private int mPageRange = 10; //每页面的记录条数

	private List<G2011> mDrugList;

	/**
	 * Maps label positions to 2. Record positions are absent, so SparseIntArray.get returns 0 for
	 * them.
	 */
	private SparseIntArray mPageNumberArray;
	
	/**
	 * Maps each label position to mIncCount at that moment, which is used to turn a list position
	 * into a 1-based record number.
	 */
	private SparseIntArray mIndexFixList;

	/**
	 * Holds {label position, record count} for the most recent page shorter than mPageRange, or
	 * position -1 while there is none.
	 */
	private int[] mFinalPage;

	private Context mContext;

	/**
	 * The given list is used directly, not copied, so clear, update and append change the caller's
	 * list as well.
	 */
	public PriceQueryAdapter(Context context,List<G2011> lst) {
		this.mContext = context;
		this.mDrugList = lst;
		this.mPageNumberArray = new SparseIntArray();
		mIndexFixList = new SparseIntArray();
		mFinalPage = new int[]{-1,0};
	}

	public void clear(){

		// The list and all three label structures are reset together, so that label positions and
		// numbering start over from the first append.
		mIncCount = -1;
		mDrugList.clear();
		mPageNumberArray.clear();
		mIndexFixList.clear();
		mFinalPage[0] = -1;
		mFinalPage[1] = 0;
		notifyDataSetChanged();
	}

	public void update(List<G2011> lst){

		// Replaces the records in the same list object. The label arrays are not touched by this
		// method.
		mDrugList.clear();
		mDrugList.addAll(lst);

		notifyDataSetChanged();
	}

	public int append(List<G2011> lst){

		// 页面指示器
		G2011 pageNumberCost = new G2011();
		// An empty record fills the list slot for the page label so that list positions and group
		// positions stay the same.
		mDrugList.add(pageNumberCost); 
		
		incrementIndicator(mDrugList.size() - 1 ,lst.size());
		mDrugList.addAll(lst);
		notifyDataSetChanged();

		// Returns the list size including all label entries, not only the number of records.
		return mDrugList.size();
	}

	/**
	 * 记录下页码的起止。
	 * @param pos 记录下该项对应的序号
	 * 
	 */
	public void incrementIndicator(int pos,int increment) {
		
		// 设置页面indcator
		mPageNumberArray.append(pos,2);
		// 不足一页时记录最后一页的位置和条数
		if(increment < mPageRange){
			mFinalPage[0] = pos;
			mFinalPage[1] = increment;
		}
		Logger.d("incrementIndicator", "i="+pos);
		// For example, the first label at position 0 stores -1, and mIncCount then becomes 0.
		mIndexFixList.append(pos, mIncCount++);
	
	}

	static class VewHolder{
		TextView itemName;
		TextView unit;
		TextView itemGrade;
		TextView itemId;
		TextView specs;
		TextView unitPrice;

		CheckedTextView indicatorView;

		View right_container;
	}

	@Override
	public int getGroupCount() {
		return mDrugList.size();
	}


	@Override
	public int getChildrenCount(int groupPosition) {
		
		// Labels (type 2) cannot expand; each record group has exactly one child.
		return getGroupType(groupPosition) == 2 ? 0 : 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mDrugList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The child is the group's own record, shown again with the detail layout.
		return mDrugList.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getGroupType(int groupPosition) {
		// Returns 2 for a label position and the default 0 for any record.
		return mPageNumberArray.get(groupPosition);
	}


	@Override
	public int getGroupTypeCount() {
		return 2;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		View view;
		if (getGroupType(groupPosition) == 0 || getGroupType(groupPosition) == 1) {

			// A new view and holder are inflated on every call; convertView is not reused here.
			VewHolder holder = new VewHolder();
			
			view = LayoutInflater.from(mContext).inflate(R.layout.item_price_query_group, parent, false);
			holder.itemName = (TextView) view.findViewById(R.id.price_query_group_item_name);
			holder.unit = (TextView) view.findViewById(R.id.price_query_group_unit);
			holder.itemGrade = (TextView) view.findViewById(R.id.price_query_group_ratio);
			holder.indicatorView = (CheckedTextView) view.findViewById(R.id.price_query_group_indicator);
			holder.right_container = view.findViewById(R.id.price_query_group_right_container);

			view.setTag(holder);

			// 绘制group
			G2011 cellItem = (G2011) getGroup(groupPosition);

			if(cellItem.getItemName() != null){
				holder.itemName.setText(cellItem.getItemName());
			}
			if(cellItem.getUnitPrice() != null){

				try {
					holder.unit.setText(CommonUtils.formatNumber(Double.valueOf(cellItem.getUnitPrice()+"元"),"%.0f")+"元");
				} catch (Exception e) {
					Logger.e("getGroupView", e.getLocalizedMessage());
					holder.unit.setText(cellItem.getUnitPrice());
				}
			}
			// Appends "/unit" to the price text already set above, or to the layout's text when
			// the price is null.
			if (cellItem.getUnit() != null) {
				
				String unitPriceTxt = "";

				if (holder.unit.getText() != null) {
					unitPriceTxt = holder.unit.getText().toString();
				}
				holder.unit.setText(unitPriceTxt + "/" + cellItem.getUnit());
			}
			holder.itemGrade.setText(cellItem.getSelfPercent());

			// The indicator is checked while the group is collapsed, and the right-hand container
			// is hidden while it is expanded.
			holder.indicatorView.setChecked(!isExpanded);
			
			if(isExpanded){
				// 选择
				holder.itemName.setSelected(true);
				holder.itemName.requestFocus();

				holder.right_container.setVisibility(View.GONE);

			}else{
				holder.itemName.setSelected(false);
				holder.itemName.clearFocus();

				holder.right_container.setVisibility(View.VISIBLE);
			}
		}else{
			// 页面标签
			view = LayoutInflater.from(mContext).inflate(R.layout.item_list_page_indicator, parent, false);
			TextView indcatorView = (TextView) view.findViewById(android.R.id.text1);
			// Subtracting the earlier-label value gives the first record number. For example, with
			// pages of 10, the second label sits at position 11 and stores 0, so the range is 11
			// to 20; the first label at position 0 stores -1, giving 1 to 10.
			int fromNumber = (groupPosition - mIndexFixList.get(groupPosition));
			int endNumber = fromNumber + getPageRange() - 1;
			
			// A short page ends at the number of records it holds instead of at mPageRange; for
			// example, 4 records after a label at position 22 give 21 to 24.
			if (mFinalPage[0] == groupPosition) {
				endNumber = fromNumber + mFinalPage[1] - 1;
			}
			
			indcatorView.setText(fromNumber +"-"+endNumber+"条");

		}

		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		VewHolder holder;
		if(convertView == null){
			holder = new VewHolder();

			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_price_query, parent, false);
			holder.itemId = (TextView)convertView.findViewById(R.id.price_query_child_item_id);
			holder.itemGrade = (TextView) convertView.findViewById(R.id.price_query_child_item_ratio);
			holder.specs = (TextView) convertView.findViewById(R.id.price_query_child_specs);
			holder.unit = (TextView) convertView.findViewById(R.id.price_query_child_unit);
			holder.unitPrice = (TextView) convertView.findViewById(R.id.price_query_child_unit_price);

			convertView.setTag(holder);
		}else {
			holder = (VewHolder) convertView.getTag();
			// A recycled view with no tag is inflated again instead of being used, because its
			// child views would be unknown.
			if(holder == null){
				holder = new VewHolder();

				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_price_query, parent, false);
				holder.itemId = (TextView)convertView.findViewById(R.id.price_query_child_item_id);
				holder.itemGrade = (TextView) convertView.findViewById(R.id.price_query_child_item_ratio);
				holder.specs = (TextView) convertView.findViewById(R.id.price_query_child_specs);
				holder.unit = (TextView) convertView.findViewById(R.id.price_query_child_unit);
				holder.unitPrice = (TextView) convertView.findViewById(R.id.price_query_child_unit_price);

				convertView.setTag(holder);
			}

		}

		G2011 cellItem = (G2011) getChild(groupPosition, childPosition);

		// Null fields leave the recycled row's previous text in place rather than clearing it.
		if(cellItem.getUnitPrice() != null){
			holder.unitPrice.setText(cellItem.getUnitPrice());
		}
		if(cellItem.getItemID() != null){
			holder.itemId.setText(cellItem.getItemID());
		}

		if(cellItem.getSpecs() != null){
			holder.specs.setText(cellItem.getSpecs());
		}

		if(cellItem.getUnit() != null){
			holder.unit.setText(cellItem.getUnit());
		}

		if(cellItem.getSelfPercent() != null){
			holder.itemGrade.setText(cellItem.getSelfPercent());
		} 

		return convertView;
	}


	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}


}
