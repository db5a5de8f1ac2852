/*
 * Builds the home-screen grid of feature tiles from hospital configuration and shows each tile as
 * an icon and a title. Each cell is tagged with the Activity class it leads to. generateData first
 * collects enabled feature indices. When not in hospital mode and no hospital is chosen, these are
 * all indices from initHomeParamsMapping; otherwise they are index 8 plus the indices mapped from
 * the MobileFunctionList parameter. It then appends one HomeItem per enabled index in a fixed
 * display order, may move the smart-guidance tile to the front, and pads the list with blank cells
 * for three columns.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.config.HospitalParams;
import com.peldalin.selfplatform.ui.CheckReportActivity;
import com.peldalin.selfplatform.ui.ECheckNavActivity;
import com.peldalin.selfplatform.ui.HealthEduActivity;
import com.peldalin.selfplatform.ui.HospitalIntroductionActivity;
import com.peldalin.selfplatform.ui.HospitalPersonalActivity;
import com.peldalin.selfplatform.ui.HospitalizationFeeActivity;
import com.peldalin.selfplatform.ui.MapNavActivity;
import com.peldalin.selfplatform.ui.MobileChargeActivity;
import com.peldalin.selfplatform.ui.PayActivity;
import com.peldalin.selfplatform.ui.PayRecordActivity;
import com.peldalin.selfplatform.ui.PriceQueryActivity;
import com.peldalin.selfplatform.ui.RecipeActivity;
import com.peldalin.selfplatform.ui.RecipeDetailActivity;
import com.peldalin.selfplatform.ui.RegisterInfoActivity;
import com.peldalin.selfplatform.ui.RegistrationSelectActivity;
import com.peldalin.selfplatform.ui.ReportActivity;
import com.peldalin.selfplatform.ui.SmartTreatActivity;
import com.peldalin.selfplatform.ui.WatingQueueActivity;
import com.peldalin.selfplatform.ui.baike.HealthBaikeActivity;
import com.peldalin.selfplatform.ui.service.NewFuncService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeLayoutAdapter extends BaseAdapter {

  Context mContext;
  /**
   * Tiles in display order, rebuilt from scratch by generateData and read by getCount, getItem and
   * getView.
   */
  List<HomeItem> mItems;
  private NewFuncService mFuncService;

  public HomeLayoutAdapter(Context context) {
    mContext = context;
    mItems = new ArrayList<HomeItem>();
    // The tile list is built eagerly, so the grid has content as soon as the adapter is attached.
    generateData();
    mFuncService = new NewFuncService(context.getApplicationContext(), 0);
  }


  /**
   * One tile: a string resource for the label, a drawable or colour resource for the icon, and the
   * Activity class to open, which is null for blank padding cells.
   */
  public static class HomeItem {
    public int resTitle;
    public int resImage;
    public Class<?> clz;
  }

  /**
   * Clears mItems first, so repeated calls rebuild the list rather than append to it. A grid that
   * is already showing redraws only after the adapter is notified of the change.
   */
  public void generateData() {
    mItems.clear();
    Map<String, String> paramsMap = GlobalSettings.INSTANCE.getHospitalParams();

    HospitalParams hparams = new HospitalParams();
    // Stays null only in the all-features branch, and later null checks use that to tell the
    // default layout from a configured hospital.
    List<String> params = null;
    List<Integer> supportedItems = new ArrayList<Integer>();

    // Count of known feature indices. It bounds the all-features loop and is passed to
    // isShowHomeItem when codes are mapped.
    int MAX_ITEM_NUMBER = hparams.initHomeParamsMapping();
    if (!GlobalSettings.INSTANCE.isHospitalMode()) {
      if (GlobalSettings.INSTANCE.getCurrentHospital() == null) {//用户未指定医院，则将所有的项目一并添加
        for(int j = 0; j < MAX_ITEM_NUMBER; j++){
          supportedItems.add(j);
        }
      } else {
        params = HospitalParams. getFields(paramsMap.get("MobileFunctionList"));
        supportedItems.add(8);//将健康平台下面的科室导航与特色医技添加进来
        int pos;
        // Each field maps to a feature index, and -1 means the code has no tile. The contains
        // check drops repeats, so fields mapping to 3, -1, 3 add only 3.
        for (int j = 0; j < params.size(); j++) {
          pos = hparams.isShowHomeItem(params.get(j), MAX_ITEM_NUMBER);
          if (pos != -1 && !supportedItems.contains(pos)) {
            supportedItems.add(pos);
          }
        }
      }
    } else {
      // Same mapping as the branch above, applied whenever hospital mode is on, whichever hospital
      // is selected.
      params = HospitalParams. getFields(paramsMap.get("MobileFunctionList"));
      supportedItems.add(8);//将健康平台下面的科室导航与特色医技添加进来
      int pos;
      for(int i = 0; i < params.size(); i++) {
        pos = hparams.isShowHomeItem(params.get(i), MAX_ITEM_NUMBER);
        if(pos != -1 && !supportedItems.contains(pos)){
          supportedItems.add(pos);
        }
      }
    }

    // The checks below run in a fixed order that sets the grid order, not the numeric order: 0, 4,
    // 2, 12, 17, 5, 15, 3, 18, 13, 1, 11, 16, 6, 10, 9, 14, 7, 8.
    if (supportedItems.contains(0)) {//放在第一的为挂号
      HomeItem registerItem = new HomeItem();
      registerItem.resImage = R.drawable.selector_home_register;
      // params is null only in the all-features branch, which always uses the standard
      // registration title.
      if (params != null) {
        if (HospitalParams.isShow("1002", params)) {//放号显示挂号,否则显示 预约挂号
          registerItem.resTitle = R.string.registerTitle;
        } else {
          registerItem.resTitle = R.string.regist_select_appointment;
        }
      } else {
        registerItem.resTitle = R.string.registerTitle;
      }
      registerItem.clz = RegistrationSelectActivity.class;
      mItems.add(registerItem);
    }
    if (supportedItems.contains(4)) {//对应处方缴费项目
      HomeItem chargeItem = new HomeItem();
      chargeItem.resImage = R.drawable.home_ic_paying;
      chargeItem.resTitle = R.string.chargeTitle;
      chargeItem.clz = RecipeActivity.class;
      mItems.add(chargeItem);
    }
    if (supportedItems.contains(2)) {//手机充值
      HomeItem payItem = new HomeItem();
      payItem.resImage = R.drawable.selector_home_pay;
      payItem.resTitle = R.string.payTitle;
      payItem.clz = MobileChargeActivity.class;
      mItems.add(payItem);
    }
    if (supportedItems.contains(12)) { //排队取号
      HomeItem queueItem = new HomeItem();
      queueItem.resImage = R.drawable.home_ic_queue;
      queueItem.resTitle = R.string.queueTitle;
      queueItem.clz = WatingQueueActivity.class;
      mItems.add(queueItem);
    }

    if(supportedItems.contains(17)){
      HomeItem navItem = new HomeItem();
      navItem.resImage = R.drawable.home_ic_e_check;
      navItem.resTitle = R.string.ECheckNavActivity;
      navItem.clz = ECheckNavActivity.class;
      mItems.add(navItem);
    }

    if (supportedItems.contains(5)) {//挂号记录
      HomeItem recordQueryItem = new HomeItem();
      recordQueryItem.resImage = R.drawable.home_ic_record;
      recordQueryItem.resTitle = R.string.RegisterInfoTitle;
      recordQueryItem.clz = RegisterInfoActivity.class;
      mItems.add(recordQueryItem);
    }

    if (supportedItems.contains(15)) { //缴费记录
      HomeItem orderItem = new HomeItem();
      orderItem.resImage = R.drawable.ic_pay_history;
      orderItem.resTitle = R.string.OrderPayActivity;
      orderItem.clz = PayRecordActivity.class;
      mItems.add(orderItem);
    }

    if (supportedItems.contains(3)) {//费用查询
      HomeItem costItem = new HomeItem();
      costItem.resImage = R.drawable.selector_home_cost;
      costItem.resTitle = R.string.costTitle;
      costItem.clz = PayActivity.class;
      mItems.add(costItem);
    }

    if(supportedItems.contains(18)) { //线上缴费
      HomeItem hptItem = new HomeItem();
      hptItem.resImage = R.drawable.bg_cost;
      hptItem.resTitle = R.string.StayPayActivity;
      hptItem.clz = RecipeDetailActivity.class;
      mItems.add(hptItem);
    }

    if (supportedItems.contains(13)) {//住院费用
      HomeItem hosFeeItem = new HomeItem();
      hosFeeItem.resImage = R.drawable.home_ic_hospitalization_fee;
      hosFeeItem.resTitle = R.string.HospitalizationFeeActivity;
      hosFeeItem.clz = HospitalizationFeeActivity.class;
      mItems.add(hosFeeItem);
    }

    if (supportedItems.contains(1)) {//报告查询和报告查询
      HomeItem checkItem = new HomeItem();
      checkItem.resImage = R.drawable.selector_home_check;
      checkItem.resTitle = R.string.checkTitle;
      checkItem.clz = ReportActivity.class;
      mItems.add(checkItem);
    }

    if (supportedItems.contains(11)) {//检验报告
      HomeItem checkReportItem = new HomeItem();
      checkReportItem.resImage = R.drawable.home_ic_report;
      checkReportItem.resTitle = R.string.checkReportTitle;
      checkReportItem.clz = CheckReportActivity.class;
      mItems.add(checkReportItem);
    }

    if(supportedItems.contains(16)){//药价查询
      HomeItem queryItem = new HomeItem();
      queryItem.resImage = R.drawable.home_ic_drug_query;
      queryItem.resTitle = R.string.PriceQueryActivity;
      queryItem.clz = PriceQueryActivity.class;
      mItems.add(queryItem);
    }

    if (supportedItems.contains(6)) {//健康宣教
      HomeItem healthEduItem = new HomeItem();
      healthEduItem.resImage = R.drawable.home_ic_health_edu;
      healthEduItem.resTitle = R.string.main_tab_health_edu;
      healthEduItem.clz = HealthEduActivity.class;
      mItems.add(healthEduItem);
    }

    if (supportedItems.contains(10)) { //百科
      HomeItem kbItem = new HomeItem();
      kbItem.resImage = R.drawable.home_ic_baike;
      kbItem.resTitle = R.string.KBTitle;
      kbItem.clz = HealthBaikeActivity.class;
      mItems.add(kbItem);
    }

    if (supportedItems.contains(9)) {//地图
      HomeItem mapItem = new HomeItem();
      mapItem.resImage = R.drawable.home_ic_location;
      mapItem.resTitle = R.string.mapTitle;
      mapItem.clz = MapNavActivity.class;
      mItems.add(mapItem);
    }

    if (supportedItems.contains(14)) { //智能导诊
      HomeItem smartItem = new HomeItem();
      smartItem.resImage = R.drawable.home_ic_smart_nav;
      smartItem.resTitle = R.string.SmartTreatActivity;
      smartItem.clz = SmartTreatActivity.class;
      // Inserting at index 0 puts this tile before registration and every tile added so far. Tiles
      // 7 and 8 are still appended after it.
      if(params!=null){ //存在医院参数，说明访问的非默认版
        if("1701".equals(HospitalParams.getValue(paramsMap, "FuctionTop"))){//智能导诊位于首页顶部
          mItems.add(0,smartItem);
        }else {
          mItems.add(smartItem);
        }
      }else{
        mItems.add(smartItem);
      }

    }

    if (supportedItems.contains(7)) {//医院介绍
      HomeItem hptItem = new HomeItem();
      hptItem.resImage = R.drawable.selector_home_hospital;
      hptItem.resTitle = R.string.hptTitle;
      hptItem.clz = HospitalIntroductionActivity.class;
      mItems.add(hptItem);
    }

    if (supportedItems.contains(8)) {//科室/医生
      HomeItem personalItem = new HomeItem();
      personalItem.resImage = R.drawable.selector_home_dept_dct;
      personalItem.resTitle = R.string.dptTitle;
      personalItem.clz = HospitalPersonalActivity.class;
      mItems.add(personalItem);
    }


    // Fill the last row of the three-column grid with blank items
    int padding = (3 - supportedItems.size() % 3) % 3;
    for (int i = 0; i < padding; i++) {
      HomeItem personalItem = new HomeItem();
      // A blank cell shows a plain white colour as its image and an empty label, and has no target
      // class.
      personalItem.resImage = android.R.color.white;
      personalItem.resTitle = R.string.empty;
      personalItem.clz = null;
      mItems.add(personalItem);
    }
  }


  @Override
  public int getCount() {
    return mItems.size();
  }

  @Override
  public Object getItem(int position) {
    return mItems.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Every position reports id 0, so ids carry no meaning for this adapter.
    return 0;
  }


  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    // There is no ViewHolder, so both child views are looked up on every bind, whether the view is
    // recycled or not.
    if (convertView == null) {
      convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home, parent, false);
    }

    final ImageView icon = (ImageView) convertView.findViewById(R.id.homeItemImage);
    final TextView title = (TextView) convertView.findViewById(R.id.homeItemText);

    HomeItem item = (HomeItem) getItem(position);

    icon.setImageResource(item.resImage);
    title.setText(item.resTitle);
    // The tag holds the target Activity class, or null for blank cells, so the screen to open can
    // be read from the cell view itself.
    convertView.setTag(item.clz);
    
    return convertView;

  }

}
