/*
 * Lists a user's family members with edit and delete actions on each row, and greys out and
 * disables both actions on the row whose EHR id matches the logged-in user. getView remembers that
 * row in mMainMember. The row listeners either open FamilyModifyActivity with the member or show a
 * confirmation dialog that calls the asynchronous delete API. After a successful delete, the
 * global current family account falls back to mMainMember if it was the deleted member, and the
 * resulting account is posted on EventBus.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.peldalin.phr.csszxyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_UserInfo;
import com.peldalin.selfplatform.module.net.connector.RequestCallback;
import com.peldalin.selfplatform.module.net.connector.RequestError;
import com.peldalin.selfplatform.module.net.connector.implement.ApiCodeTemplate;
import com.peldalin.selfplatform.ui.FamilyModifyActivity;
import com.peldalin.selfplatform.ui.base.BaseDialog;

import de.greenrobot.event.EventBus;

import java.util.List;

public class FamilyManageAdapter extends ArrayAdapter<T_Phr_BaseInfo>{
 /**
  * Logged-in user, read once at construction; its EHR id decides which row is the user's own
  * entry.
  */
 T_UserInfo mUser;
 /**
  * Set in getView when a row's EHR id matches the user's, ignoring case. It stays null until that
  * row has been bound, and it becomes the active account when the active member is deleted.
  */
 T_Phr_BaseInfo mMainMember;
 
 public FamilyManageAdapter(Context context, List<T_Phr_BaseInfo> objects) {
  super(context, 0, objects);
  
  mUser = GlobalSettings.INSTANCE.getCurrentUser();
 }

 @Override
 public View getView(int position, View convertView, ViewGroup parent) {
  ViewHolder holder;
  if (convertView == null) {
   convertView = LayoutInflater.from(getContext()).inflate(
     R.layout.item_family_manage, parent, false);
   holder = new ViewHolder();
   
   holder.name = (TextView) convertView
     .findViewById(R.id.item_family_manager_name);
   holder.edit = (TextView) convertView.findViewById(R.id.item_family_manage_edit);
   holder.delete = (TextView) convertView.findViewById(R.id.item_family_manage_delete);
   holder.editLayout = convertView.findViewById(R.id.item_family_manage_edit_layout);
   holder.deleteLayout = convertView.findViewById(R.id.item_family_manage_delete_layout);
   
   convertView.setTag(holder);
  } else {
   holder = (ViewHolder) convertView.getTag();
  }

  T_Phr_BaseInfo member = getItem(position);
  holder.name.setText(getContext().getString(R.string.param_label_family_member, member.getName()));
  
  if (member.getEhrID().equalsIgnoreCase(mUser.getEhrId())) {    //关系是本人
   mMainMember = member;
   
   // setBackground exists only from API 16 (Jelly Bean), so older versions get a transparent
   // colour instead.
   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
    holder.editLayout.setBackground(null);
   } else {
    holder.editLayout.setBackgroundColor(Color.TRANSPARENT);
   }
   // A recycled row may still hold a listener from an earlier binding, so turning clicks off is
   // what stops that listener from firing on the user's own row.
   holder.editLayout.setClickable(false);
   holder.edit.setTextColor(getContext().getResources().getColor(R.color.gray));
   
   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
    holder.deleteLayout.setBackground(null);
   } else {
    holder.deleteLayout.setBackgroundColor(Color.TRANSPARENT);
   }
   holder.deleteLayout.setClickable(false);
   holder.delete.setTextColor(getContext().getResources().getColor(R.color.gray));
  } else {
   holder.editLayout.setBackgroundResource(R.drawable.selector_btn_white_no_border);
   // A fresh listener on each bind keeps its stored position in step with the row this recycled
   // view now shows. setClickable(true) below re-enables a view that was last bound as the user's
   // own row.
   holder.editLayout.setOnClickListener(new OperationOnclickListener(position));
   holder.editLayout.setClickable(true);
   holder.edit.setTextColor(getContext().getResources().getColor(R.color.text_gray_depart_item));
   
   holder.deleteLayout.setBackgroundResource(R.drawable.selector_btn_white_no_border);
   holder.deleteLayout.setOnClickListener(new OperationOnclickListener(position));
   holder.deleteLayout.setClickable(true);
   holder.delete.setTextColor(getContext().getResources().getColor(
     R.color.text_gray_depart_item));
  }
  
  return convertView;
 }
 
 static class ViewHolder {
  TextView name;
  TextView edit;
  TextView delete;
  View deleteLayout;
  View editLayout;
 }
 
 /**
  * Serves both buttons and tells them apart by view id. The member is resolved with getItem at
  * click time, using the position stored at bind time.
  */
 class OperationOnclickListener implements View.OnClickListener {

  int pos = 0;
  
  public OperationOnclickListener(int pos) {
   this.pos = pos;
  }
  
  @Override
  public void onClick(View v) {
   final T_Phr_BaseInfo member = getItem(pos);
   
   switch (v.getId()) {
   case R.id.item_family_manage_edit_layout:    //编辑
    Intent intent = new Intent(getContext(), FamilyModifyActivity.class);
    // Passes the whole member object as an extra, which needs T_Phr_BaseInfo to be Parcelable or
    // Serializable.
    intent.putExtra("key_family_memer", member);
    getContext().startActivity(intent);
    break;
   case R.id.item_family_manage_delete_layout:
    showDeleteDialog(member);
    break;
   }
  }
 }
 
 private void showDeleteDialog(final T_Phr_BaseInfo member) {
  final BaseDialog dlg = new BaseDialog(getContext());
  dlg.setCanceledOnTouchOutside(false);
  dlg.showHeader(true);
  dlg.showFooter(true);
  dlg.setTitle(this.getContext().getText(
    R.string.dialog_title_prompt));
  dlg.setContent("是否删除家庭成员：" + member.getName() + "？");

  dlg.setTwoButton(getContext().getString(R.string.dialog_cancel),
    new DialogInterface.OnClickListener() {
     @Override
     public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
     }
    }, getContext().getString(R.string.dialog_cofirm),
    new DialogInterface.OnClickListener() {
     @Override
     public void onClick(DialogInterface dialog, int which) {
      // Deletion is requested only on confirm, and the outcome arrives later through the callback.
      ApiCodeTemplate.deleteFamilyInfoAsync(getContext(), "deleteFamilyInfoAsync", 
      member, new RequestCallback<List<T_Phr_BaseInfo>>() {
       
       @Override
       public void onRequestSuccess(List<T_Phr_BaseInfo> result) {
        //如果家庭成员和删除的那个是一样的，则更改保存当前选择的家庭成员； 通知更新界面
        T_Phr_BaseInfo curMember = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
        // If the deleted member was the active account, mMainMember takes its place. Either way an
        // account is posted so subscribers can refresh.
        if (curMember.getEhrID().equalsIgnoreCase(member.getEhrID())) {
         GlobalSettings.INSTANCE.setCurrentFamilyAccount(mMainMember);
         EventBus.getDefault().post(mMainMember);
        }
        else {
         EventBus.getDefault().post(GlobalSettings.INSTANCE.getCurrentFamilyAccount());
        }
        
        Toast.makeText(getContext(), R.string.sucess_action_delete, Toast.LENGTH_SHORT).show();
       }

       @Override
       public void onRequestError(RequestError error) {
        // On failure the error is shown and the global account is left unchanged.
        CommonUtils.showError(getContext(),(Exception)error.getException());
       }
      });
     }
    });
  dlg.show();
 
 }
}
