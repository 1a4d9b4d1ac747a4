/*
 * Fragment holding a grid of image buttons that open the app's feature pages. onCreateView only
 * inflates the layout. onActivityCreated loads the current user once and wires each button,
 * looking the views up through the host activity. Most buttons first refuse an expired account;
 * two also check a per-feature permission and send trial users of type 3 to the trial page through
 * goToTiYanPage.
 */
package com.lorvaro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvaro.Util.UIUtil;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.model.User;
import com.lorvaro.newpage.Answer_JuanActivity;
import com.lorvaro.newpage.AutonomyTestActivity;
import com.prinotix.jcztc.BookShelfActivity;
import com.prinotix.sjzx.SJZXMainActivity;
import com.dravoRix.R;

public class Right_HallActivity extends Fragment{
	ImageView img_kqcc,img_zzcc,img_zongjie,img_shijuan,img_jiaocai,
          img_jiucuoben,img_weike,img_shezhi;
	User user;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.right_hall, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The user is read once here, and the click checks below use this snapshot, so later
		// changes to the stored account are not seen by these listeners.
		user = new UserConfig(getActivity()).getCurrentUser();
		
		// Views are looked up through getActivity(), because by this callback the fragment's
		// layout is attached to the activity's hierarchy.
		img_jiucuoben=(ImageView)getActivity().findViewById(R.id.img_jiucuoben);
		img_jiucuoben.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This button opens AnswerListActivity2 with no expiry or permission check.
				Intent intent = new Intent(getActivity(),AnswerListActivity2.class);				
				startActivity(intent);
			}
		});
		
		img_jiaocai=(ImageView)getActivity().findViewById(R.id.img_jiaocai);
		img_jiaocai.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order: expiry first, then the bookbus permission, where 0 means
				// none. Finally user type 3 goes to the trial page with action jcztc instead of
				// BookShelfActivity.
				if(user.isOverdue()){
					UIUtil.showMsgDialog(getActivity(), "您的账号已经过期，请到用户中心充值");
					return;
				}
				if(user.getBookbus()==0){
					UIUtil.showMsgDialog(getActivity(), "您的账号暂时无此功能权限！");
				}else{
					if(user.getUser_type()==3){
						goToTiYanPage("jcztc");
					 }else{
						Intent intent=new Intent(getActivity(),BookShelfActivity.class);
						startActivity(intent);
					  }
				}
				 
			}
		});
		
		img_shijuan=(ImageView)getActivity().findViewById(R.id.img_shijuan);
		img_shijuan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(user.isOverdue()){
					UIUtil.showMsgDialog(getActivity(), "您的账号已经过期，请到用户中心充值");
					return;
				}
				// Same pattern as above, using the examcenter permission and the trial action
				// sjzx.
				if(user.getExamcenter()==0){
					UIUtil.showMsgDialog(getActivity(), "您的账号暂时无此功能权限！");
				}else{
					if(user.getUser_type()==3){
						goToTiYanPage("sjzx");
					}else{
						Intent intent=new Intent(getActivity(),SJZXMainActivity.class);
						startActivity(intent);
					}
				}
			}
		});
		
		img_zzcc=(ImageView)getActivity().findViewById(R.id.img_zzcc);
		img_zzcc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the expiry check guards this page; the same holds for the next two
				// launches.
				if(user.isOverdue()){
					UIUtil.showMsgDialog(getActivity(), "您的账号已经过期，请到用户中心充值");
					return;
				}
				Intent intent=new Intent(getActivity(),AutonomyTestActivity.class);
				startActivity(intent);
			}
		});
		
		img_weike=(ImageView)getActivity().findViewById(R.id.img_weike);
		img_weike.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(user.isOverdue()){
					UIUtil.showMsgDialog(getActivity(), "您的账号已经过期，请到用户中心充值");
					return;
				}
				Intent intent=new Intent(getActivity(),KnowListActivity.class);
				startActivity(intent);
			}
		});
		
		img_shezhi=(ImageView)getActivity().findViewById(R.id.img_shezhi);
		img_shezhi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Account settings open without any check, so an expired user can still reach
				// them.
				Intent intent = new Intent(getActivity(),AccountInfoActivity.class);
				startActivity(intent);
			}
		});
		
		img_kqcc=(ImageView)getActivity().findViewById(R.id.img_kqcc);
		img_kqcc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(user.isOverdue()){
					UIUtil.showMsgDialog(getActivity(), "您的账号已经过期，请到用户中心充值");
					return;
				}
				Intent intent=new Intent(getActivity(),ChongCi_Activity.class);
				startActivity(intent);
			}
		});
		
		img_zongjie=(ImageView)getActivity().findViewById(R.id.img_zongjie);
		img_zongjie.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(user.isOverdue()){
					UIUtil.showMsgDialog(getActivity(), "您的账号已经过期，请到用户中心充值");
					return;
				}
				Intent intent=new Intent(getActivity(),Answer_JuanActivity.class);
				startActivity(intent);
			}
		});
		
	}
	
	/**
	 * Reads a stored string through a new UserConfig bound to the host activity.
	 */
	public String getProperties(String str) {
		UserConfig uc = new UserConfig(getActivity());
		return uc.getString(str);
	}
	
	/**
	 * 体验页面跳转
	 * @param page
	 */
	public void goToTiYanPage(String page){				
		// The action extra names the trial feature, for example jcztc or sjzx from the handlers
		// above. FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing TiYanPageActivity
		// in the task.
		Intent intent = new Intent(getActivity(),TiYanPageActivity.class);
		intent.putExtra("action", page);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);			
	}
	
}
