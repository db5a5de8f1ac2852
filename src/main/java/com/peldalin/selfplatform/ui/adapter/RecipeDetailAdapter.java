/*
 * Binds the line items of one prescription to rows showing item name, quantity, unit price, unit
 * and fee. Each row is inflated once and its view lookups are kept in a ViewHolder tag for
 * recycling; a null entry hides its row.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.module.net.response.RecipeDetail;

import java.util.List;

public class RecipeDetailAdapter extends BaseAdapter {
	private List<RecipeDetail> list;
	private Context mContext;
	private LayoutInflater inflater;

	public RecipeDetailAdapter(List<RecipeDetail> list, Context mContext) {
		this.list = list;
		this.mContext = mContext;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// The entry may be null, and the branch further down hides the row in that case.
		final RecipeDetail recipeDetail = list.get(position);
		// 第一次创建视图
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_recipe_detail, null);
			holder = new ViewHolder();
			holder.recipeDetailItem = convertView
					.findViewById(R.id.recipeDetailItem);

			holder.unit = (TextView) convertView
					.findViewById(R.id.report_detail_item_unit);

			holder.recipeName = (TextView) convertView
					.findViewById(R.id.recipeName);
			holder.quantity = (TextView) convertView
					.findViewById(R.id.quantity);
			holder.unitPrice = (TextView) convertView
					.findViewById(R.id.unitPrice);
			holder.toatlFee = (TextView) convertView
					.findViewById(R.id.toatlFee);
			convertView.setTag(holder);
		}
		// 利用ViewHolder复用获取的视图
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The row is made visible again here, because a recycled view may have been hidden for a
		// null entry earlier.
		if (recipeDetail != null) {
			holder.recipeDetailItem.setVisibility(View.VISIBLE);
			if (recipeDetail.getItemName() != null) {
				holder.recipeName.setText(recipeDetail.getItemName());
			} else {
				holder.recipeName.setText("");
			}
			// Quantity, unit price and fee are shown by string concatenation, with no number
			// formatting.
			holder.quantity.setText(recipeDetail.getQuantity() + "");
			holder.unitPrice.setText(recipeDetail.getUnitPrice() + "");
			// The unit text is written only when it is non-empty. Otherwise the view is
			// cleared, so a recycled row shows no earlier item's unit.
			if (!TextUtils.isEmpty(recipeDetail.getUnit())) {
				holder.unit.setText(recipeDetail.getUnit() + "");
			} else {
				holder.unit.setText("");
			}
			holder.toatlFee.setText(recipeDetail.getFee() + "");
		} else {
			holder.recipeDetailItem.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 封装行中的UI组件
	 */
	class ViewHolder {
		View recipeDetailItem;
		TextView recipeName;
		TextView quantity;
		TextView unitPrice;
		TextView toatlFee;
		TextView unit;
	}
}
