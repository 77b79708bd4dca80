/*
 * Shows the logged-in user's account page, built from the "userinfo" preferences: name, phone, a
 * masked ID number, age, avatar and sex icon. onCreateViewSafe inflates and binds the views, reads
 * the preferences and fills them. onResume reads the same keys again and refills the views, so
 * values saved elsewhere show up when the screen returns. Clicks on the menu rows start other
 * activities, some with the user ID, and the edit row passes the whole stored profile.
 */
package com.obvilix.ctmy.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.activity.AddUserListActivity;
import com.obvilix.ctmy.activity.FamilyNewsListShowActivity;
import com.obvilix.ctmy.activity.MyHealtyActivity;
import com.obvilix.ctmy.activity.MyInterrogationActivity;
import com.obvilix.ctmy.activity.MyOrderActivity;
import com.obvilix.ctmy.activity.PushListActivity;
import com.obvilix.ctmy.activity.SetActivity;
import com.obvilix.ctmy.activity.UserListActivity;
import com.obvilix.ctmy.utils.Utils;

/** 用户 */
public class MyUserFragment extends BaseFragment implements View.OnClickListener {

	public static MyUserFragment newInstance(Bundle bundle) {
		MyUserFragment f = new MyUserFragment();
		f.setArguments(bundle);
		return f;
	}
	LinearLayout ly_update, ly_myzx, ly_myyy, ly_myda,
			ly_xtgg, ly_cygl, ly_mysc, ly_set;
	TextView tv_name, tv_tel, tv_cardid, tv_old;
	ImageView iv_img;
	ImageView iv_sex;

	View view;
	/**
	 * Kept as a field because onClick reads UserNo and IsDefault from it again.
	 */
	SharedPreferences sp;

	// 定义变量
	int UserId, Sex;
	/**
	 * These fields hold the values last read from preferences, and onClick passes them on as
	 * intent extras.
	 */
	String Age, UserName, UserPhone, UserNo, Logo;

	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_user, null);
		init(view);// 初始化客件
		sp = getActivity().getSharedPreferences("userinfo",Context.MODE_PRIVATE);
		// 得到登录用户数据
		UserId = sp.getInt("UserID", 0);
		UserName = sp.getString("UserName", "");
		UserPhone = sp.getString("UserPhone", "");
		// Stored text "null" means no ID number and shows empty, and a value shorter than 12 shows
		// as it is. Otherwise positions 0-6 and 12-17 are kept and 7-11 become five stars, so an
		// 18-character number stays 18 long; anything past 18 is dropped.
		if(!"null".equals(sp.getString("UserNo", "")) && sp.getString("UserNo", "").length() >= 12)
		UserNo = sp.getString("UserNo", "").substring(0, 7) + "*****"
				+ sp.getString("UserNo", "").substring(12, Math.min(18, sp.getString("UserNo", "").length()));
		else
		UserNo="null".equals(sp.getString("UserNo", "")) ? "" : sp.getString("UserNo", "");
		// Age is read as a string that defaults to "0", which shows as "0岁".
		Logo = sp.getString("Logo", "");
		Sex = sp.getInt("Sex",0);
		Age = sp.getString("Age", "0");

		// 设置用户名称
		tv_name.setText(UserName);
		// 设置联系方式
		tv_tel.setText(UserPhone);
		// 身份证号
		tv_cardid.setText(UserNo);
		// 设置年龄
		tv_old.setText(Age + "岁");

		// 头像加载
		Utils.setImage(iv_img, Logo);
		
		//性别加载
		if(1==Sex){
			// Only Sex 1 changes the icon here, so other values keep the layout's image until
			// onResume sets one in either case.
			iv_sex.setImageDrawable(getResources().getDrawable(R.drawable.sexf));
		}
		
		// Registers this fragment as the click listener for nine views. A view id with no case in
		// onClick reaches the default branch.
		setOnClicks(iv_img,ly_update, ly_myzx, ly_myyy, ly_myda,
				ly_xtgg, ly_cygl, ly_mysc,  ly_set);

		return view;
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// UserId is not read again here and keeps the value it had at creation.
		sp = getActivity().getSharedPreferences("userinfo",Context.MODE_PRIVATE);
		UserName = sp.getString("UserName", "");
		UserPhone = sp.getString("UserPhone", "");
		// Uses the same masking as at creation. "ABCDEFGHIJKLMNOPQR" (18 characters) becomes
		// "ABCDEFG*****MNOPQR", and "ABCDEFGHIJKLM" (13) becomes "ABCDEFG*****M".
		if(!"null".equals(sp.getString("UserNo", "")) && sp.getString("UserNo", "").length() >= 12)
		UserNo = sp.getString("UserNo", "").substring(0, 7) + "*****"
				+ sp.getString("UserNo", "").substring(12, Math.min(18, sp.getString("UserNo", "").length()));
		else
		UserNo="null".equals(sp.getString("UserNo", "")) ? "" : sp.getString("UserNo", "");
		Age = sp.getString("Age", "0");
		Sex = sp.getInt("Sex",0);
		Logo = sp.getString("Logo", "");
		// Both branches set an icon here, so a change of sex in either direction is shown.
		if(1==Sex){
			iv_sex.setImageDrawable(getResources().getDrawable(R.drawable.sexf));
		}else{
			iv_sex.setImageDrawable(getResources().getDrawable(R.drawable.sexm));
		}
		
		// 设置用户名称
		tv_name.setText(UserName);
		// 设置联系方式
		tv_tel.setText(UserPhone);
		// 身份证号
		tv_cardid.setText(UserNo);
		// 设置年龄
		tv_old.setText(Age + "岁");

		// 头像加载
		Utils.setImage(iv_img, Logo);
	}

	// 设置按钮数组
	private void setOnClicks(View...views){
		for(View mview:views){
			mview.setOnClickListener(this);
		}
	}

	/**
	 * Looks up every text, image and layout view in the inflated fragment_user layout. It must run
	 * before any field is used.
	 */
	private void init(View view) {

		iv_img = (ImageView) view.findViewById(R.id.iv_img);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_tel = (TextView) view.findViewById(R.id.tv_tel);
		tv_cardid = (TextView) view.findViewById(R.id.tv_cardid);
		tv_old = (TextView) view.findViewById(R.id.tv_old);

		ly_update = (LinearLayout) view.findViewById(R.id.ly_update);
		ly_myzx = (LinearLayout) view.findViewById(R.id.ly_myzx);
		ly_myyy = (LinearLayout) view.findViewById(R.id.ly_myyy);
		ly_myda = (LinearLayout) view.findViewById(R.id.ly_myda);
		ly_xtgg = (LinearLayout) view.findViewById(R.id.ly_xtgg);
		ly_cygl = (LinearLayout) view.findViewById(R.id.ly_cygl);
		ly_mysc = (LinearLayout) view.findViewById(R.id.ly_mysc);
		
		ly_set = (LinearLayout) view.findViewById(R.id.ly_set);
		iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
	}

	@Override
	public void onClick(View v) {
		// Java matches case labels by value, not by their order, so the cases below default are
		// still reached.
		switch (v.getId()) {
		case R.id.ly_set:
		{
			Intent my = new Intent(getActivity(), SetActivity.class);
			startActivity(my);
		}
		break;
		case R.id.ly_update://修改
		{
			Intent my = new Intent(getActivity(), AddUserListActivity.class);
			my.putExtra("UserId", String.valueOf(UserId));
			my.putExtra("FamilyName", UserName );
			my.putExtra("FamilyPhone", UserPhone );
			// The editor gets the full unmasked number from preferences, with the stored text
			// "null" turned into "".
			my.putExtra("FamilyNo", "null".equals(sp.getString("UserNo", "")) ? "" : sp.getString("UserNo", ""));
			my.putExtra("Sex", Sex);
			my.putExtra("Age", String.valueOf(Age));
			my.putExtra("Logo", Logo);
			// IsDefault is true only when the stored string is exactly "true".
			my.putExtra("IsDefault", "true".equals(sp.getString("IsDefault", "")));
			my.putExtra("my", true);
			startActivity(my);
		}
		break;
		case R.id.ly_myzx://我的咨询 
		{
			Intent my = new Intent(getActivity(), MyInterrogationActivity.class);
			startActivity(my);
		}
			break;
		case R.id.ly_myyy://我的预约
			Intent my = new Intent(getActivity(), MyOrderActivity.class);
			my.putExtra("UserId", String.valueOf(UserId));
			startActivity(my);
			break;
		case R.id.ly_myda://我的档案
			Intent my1 = new Intent(getActivity(), MyHealtyActivity.class);
			startActivity(my1);
			break;
		case R.id.ly_xtgg://系统公告
			Intent my2 = new Intent(getActivity(), PushListActivity.class);
			startActivity(my2);
			break;
		// Any id without its own case, such as iv_img, lands here and does nothing.
		default:
			break;
		case R.id.ly_cygl:
			Intent my3 = new Intent(getActivity(), UserListActivity.class);
			my3.putExtra("UserId", String.valueOf(UserId));
			startActivity(my3);
			break;
			
		case R.id.ly_mysc:
			Intent my4 = new Intent(getActivity(), FamilyNewsListShowActivity.class);
			// MName sets the label "我的收藏" passed to the list screen.
			my4.putExtra("MName", "我的收藏");
			startActivity(my4);
			break;
		}
	}

	
}
