/*
 * Binds a list of prescriptions to rows that show the name, department, doctor, fee and time, with
 * a checkbox for selection and a button that opens the detail screen. The hospital parameter
 * "RecipePayType" decides whether selection is single or multiple and whether the checkbox can be
 * clicked. Selection lives in static maps in StaticValueUtils, so the screen that reads it sees
 * the same state the adapter writes. The first call to getView fills the default selection, and
 * each checkbox change updates the running fee total and sends it in a "RecipeCheck" local
 * broadcast.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.StaticValueUtils;
import com.peldalin.selfplatform.config.HospitalParams;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_CardBindRec;
import com.peldalin.selfplatform.module.net.response.G1011;
import com.peldalin.selfplatform.module.net.response.RecipeInfo;
import com.peldalin.selfplatform.module.net.response.RecipeList;
import com.peldalin.selfplatform.ui.RecipeDetailActivity;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RecipeAdapter extends BaseAdapter {
	private List<RecipeList> list;
	private Context mContext;
	private LayoutInflater inflater;
	private ExT_Phr_CardBindRec mCardInfo; // 卡片信息
	private G1011 mPatientInfo; // 患者信息
	/**
	 * Field codes parsed from the "RecipePayType" hospital parameter. The constructor reads them
	 * once and turns them into the two mode flags below.
	 */
	private List<String> mRecipeParams;
	/**
	 * True when the codes contain "2". It selects only the first recipe at first load, and
	 * checking another recipe then replaces the selection instead of adding to it.
	 */
	private boolean onlyOne = false;
	/**
	 * Running sum of the fees of the selected recipes, held per adapter instance and sent with
	 * every checkbox broadcast.
	 */
	private double totalFee;
	/**
	 * A single Intent is reused for every broadcast, so each change overwrites the same extras
	 * keys on it.
	 */
	private Intent intent = new Intent("RecipeCheck");
	/**
	 * True when the codes contain "0". Unless single-select is also on, it makes the checkboxes
	 * unclickable, so the default all-selected state stays as loaded.
	 */
	private boolean checkAll;
	/**
	 * The default selection runs only on the first getView call, because later calls must not undo
	 * the user's choices.
	 */
	private boolean firstLoad = true;

	public RecipeAdapter(List<RecipeList> list, Context mContext) {
		this.list = list;
		this.mContext = mContext;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Map<String, String> hospitalParams = GlobalSettings.INSTANCE
				.getHospitalParams();
		mRecipeParams = HospitalParams.getFields(hospitalParams
				.get("RecipePayType"));

		// When the parameter is missing, both flags keep their false defaults, giving multi-select
		// with clickable checkboxes.
		if (hospitalParams.get("RecipePayType") != null
				&& mRecipeParams != null) {
			onlyOne = mRecipeParams.contains("2");
			checkAll = mRecipeParams.contains("0");
		}
	}

	public void setCardInfo(ExT_Phr_CardBindRec cardInfo) {
		this.mCardInfo = cardInfo;
	}

	public void setPatientInfo(G1011 patientInfo) {
		this.mPatientInfo = patientInfo;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// The RecipeInfo may be null. Such a row is hidden further down, but the checkbox and
		// button wiring still runs for it.
		final RecipeInfo recipeInfo = list.get(position).getRecipeInfo();
		// 第一次创建视图
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_recipe, null);
			holder = new ViewHolder();
			holder.recipeItem = convertView.findViewById(R.id.recipeItem);
			holder.recipeType_layout = convertView
					.findViewById(R.id.recipeType_layout);
			holder.recipeTime_layout = convertView
					.findViewById(R.id.recipeTime_layout);
			holder.recipeDct_layout = convertView
					.findViewById(R.id.recipeDct_layout);
			holder.execDept_layout = convertView
					.findViewById(R.id.execDept_layout);
			holder.RegIDLabel = (TextView) convertView
					.findViewById(R.id.RegIDLabel);
			holder.RegID = (TextView) convertView.findViewById(R.id.RegID);

			holder.recipeType = (TextView) convertView
					.findViewById(R.id.recipeType);
			holder.DeptName = (TextView) convertView
					.findViewById(R.id.DeptName);
			holder.recipeTime = (TextView) convertView
					.findViewById(R.id.recipeTime);
			holder.TotalFee = (TextView) convertView.findViewById(R.id.TotalFee);
			holder.recipeDct = (TextView) convertView
					.findViewById(R.id.recipeDct);
			holder.execDeptName = (TextView) convertView
					.findViewById(R.id.execDeptName);
			holder.detailBtn = (ImageView) convertView
					.findViewById(R.id.detailBtn);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox);
			convertView.setTag(holder);
		}
		// 利用ViewHolder复用获取的视图
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (recipeInfo != null) {
			holder.recipeItem.setVisibility(View.VISIBLE);
			if (recipeInfo.getRecipeName() != null) {
				holder.RegIDLabel.setText(mContext.getString(R.string.receipts));
				holder.RegID.setText(recipeInfo.getRecipeName());
			} else {
				holder.RegIDLabel.setText(mContext
						.getString(R.string.seeDctTitle));
				holder.RegID.setText("");
			}
			// The executing-department row is hidden for every item, so execDeptName is never
			// filled here.
			holder.execDept_layout.setVisibility(View.GONE);
			// 科室
			if (recipeInfo.getDeptName() != null) {
				holder.DeptName.setText(recipeInfo.getDeptName());
				holder.DeptName.setVisibility(View.VISIBLE);
			} else {
				holder.DeptName.setVisibility(View.GONE);
			}
			// 医生
			if (recipeInfo.getDoctName() != null) {
				holder.recipeDct.setText(recipeInfo.getDoctName());
				holder.recipeDct.setVisibility(View.VISIBLE);
			} else {
				holder.recipeDct.setVisibility(View.GONE);
			}
			// 总金额
			if (recipeInfo.getTotalFee() != null) {
				// The fee goes through CommonUtils.getDoubleData as text, and "元" is appended
				// after it.
				String cash = CommonUtils.getDoubleData(recipeInfo
						.getTotalFee() + "")
						+ "元";
				holder.TotalFee.setText(cash); // 总金额
				holder.TotalFee.setVisibility(View.VISIBLE);
			} else {
				holder.TotalFee.setVisibility(View.GONE);
			}
			// 类型
			holder.recipeType_layout.setVisibility(View.GONE);
			// 时间
			if (recipeInfo.getRecipeTime() != null) {
				holder.recipeTime.setText(recipeInfo.getRecipeTime());
			} else {
				holder.recipeTime.setText("");
			}
		} else {
			holder.recipeItem.setVisibility(View.GONE);
		}
		// Single-select gives clickable boxes. Otherwise "0" locks them, and with neither code
		// they stay clickable.
		if (onlyOne) {
			holder.checkBox.setClickable(true);
		} else if (checkAll) {
			holder.checkBox.setClickable(false);
		} else {
			holder.checkBox.setClickable(true);
		}
		// 首次加载时默认选中处方（单选模式下只选第一个）
		if (firstLoad) {
			// Clears the shared static selection, then marks every recipe as selected (entries
			// without recipe info are skipped) and starts the total at their fees. In
			// single-select mode only the first one is marked.
			firstLoad = false;
			StaticValueUtils.clearRegs();
			StaticValueUtils.clearCheckStatus();
			for (Iterator<RecipeList> iterator = list.iterator(); iterator
					.hasNext();) {
				RecipeList recipeList = iterator.next();
				RecipeInfo recipe = recipeList.getRecipeInfo();
				if (recipe == null) {
					continue;
				}
				StaticValueUtils.checkSataus.put(recipe, true);
				StaticValueUtils.putReg(recipe.getRecipeID());
				// Example: two recipes with fees 12.5 and 7.5 in multi-select mode start totalFee
				// at 20.0; in single-select it starts at 12.5. This block sends no broadcast, so
				// the total reaches listeners only on a later checkbox change.
				totalFee += Double.valueOf(recipe.getTotalFee());
				if (onlyOne) {
					break;
				}
			}
			System.out.println("Reg size :" + StaticValueUtils.regIDs.size());
		}

		// The listener is replaced on every bind, so it always refers to this row's current
		// recipeInfo. It has to be attached before setChecked below, or a recycled view would fire
		// the previous recipe's listener.
		holder.checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// In single-select mode, checking a recipe not yet selected clears both
						// static collections, selects only this one and resets the total to its
						// fee. Example: A (10) is selected and B (4) is checked, so the total
						// becomes 4. Unchecking changes nothing but still broadcasts.
						if (onlyOne) {
							if (isChecked == true) {
								if (!StaticValueUtils.checkSataus
										.containsKey(recipeInfo)) {
									StaticValueUtils.clearRegs();
									StaticValueUtils.clearCheckStatus();
									StaticValueUtils.putReg(recipeInfo
											.getRecipeID());
									StaticValueUtils.putCheckStatus(recipeInfo,
											true);
									totalFee = 0;
									totalFee += Double
											.valueOf(recipeInfo.getTotalFee());
								}
							}
						} else {
							if (isChecked == true) {
								// The containsKey guards keep the total from changing twice when
								// setChecked replays a state that is already in the map.
								if (!StaticValueUtils.checkSataus
										.containsKey(recipeInfo)) {
									StaticValueUtils.putReg(recipeInfo
											.getRecipeID());
									StaticValueUtils.putCheckStatus(recipeInfo,
											true);
									totalFee += Double
											.valueOf(recipeInfo.getTotalFee());
								}
							} else {
								if (StaticValueUtils.checkSataus
										.containsKey(recipeInfo)) {
									StaticValueUtils.removeReg(recipeInfo
											.getRecipeID());
									StaticValueUtils
											.removeCheckStatus(recipeInfo);
									// Example: with A (10) and B (4) selected, the total is 14;
									// unchecking B gives 10.
									totalFee -= Double
											.valueOf(recipeInfo.getTotalFee());
								}
							}
						}
						// Receivers get the total and the mode, plus the chosen RecipeInfo in
						// single-select mode only.
						Bundle bundle = new Bundle();
						bundle.putDouble("TotalFee", totalFee);
						bundle.putBoolean("OnlyOne", onlyOne);
						if (onlyOne) {
							bundle.putSerializable("Selected", recipeInfo);
						}
						intent.putExtras(bundle);
						LocalBroadcastManager.getInstance(mContext)
								.sendBroadcast(intent);
					}
				});
		// setChecked fires the listener when the state flips. For a recipe already in the map the
		// guards leave the totals alone, so the call only broadcasts the current total.
		if (StaticValueUtils.checkSataus.containsKey(recipeInfo)) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		holder.detailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The row's RecipeList goes in as a Serializable, keyed by its simple class name.
				intent.putExtra(RecipeList.class.getSimpleName(),list.get(position));
				// Card info is keyed by the simple name of T_Phr_CardBindRec, even though the
				// field holds an ExT_Phr_CardBindRec; the patient info goes under "patientInfo".
				intent.putExtra(T_Phr_CardBindRec.class.getSimpleName(),mCardInfo);
				intent.putExtra("patientInfo",mPatientInfo);
				intent.setClass(mContext, RecipeDetailActivity.class);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * 封装行中的UI组件
	 */
	class ViewHolder {
		TextView recipeType;
		TextView execDeptName;
		TextView recipeTime;
		TextView DeptName;
		TextView recipeDct;
		TextView RegID;
		TextView RegIDLabel;
		TextView TotalFee;
		View recipeType_layout;
		View recipeTime_layout;
		View recipeDct_layout;
		View execDept_layout;
		ImageView detailBtn;
		CheckBox checkBox;
		View recipeItem;
	}
}
