/*
 * A two-tab pager whose pages are a family doctor list and this community's news. Both pages are
 * built in onCreate from one bundle that copies "SId" as "Id" and copies "F_Id" and "SName". The
 * root view is inflated once and cached in myView, so later onCreateView calls return the same
 * pager and tab indicator. The pages live in the child fragment manager, and the search bar of the
 * shared layout is hidden.
 */
package com.obvilix.ctmy.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.adapter.TabPageIndicatorAdapter;
import com.calbedor.widget.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class CommunityViewPagerStyleFragment extends Fragment{
	/**
	 * Its order must match TITLE: index 0 is the doctor list and index 1 is the news page.
	 */
	private List<Fragment> fragmentList;
	private String[] TITLE;
	private View myView;
	TabPageIndicator indicator;
	LinearLayout l_search;
	
	public static CommunityViewPagerStyleFragment newInstance(Bundle bundle){
		CommunityViewPagerStyleFragment myFragment = new CommunityViewPagerStyleFragment();
		myFragment.setArguments(bundle);
		return myFragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		fragmentList = new ArrayList<Fragment>();
		// Both pages receive this same Bundle object.
		Bundle b = new Bundle();
		b.putString("Id", bundle.getString("SId"));
		b.putString("F_Id", bundle.getString("F_Id"));
		b.putString("SName", bundle.getString("SName"));
		TITLE = new String[]{"家庭医生", "社区动态"};
		fragmentList.add(FamilyDoctorListFragment.newInstance(b));
		fragmentList.add(CommunityNewsFragment.newInstance(b));
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflation, initView and the search-bar lookup run only on the first call.
		if (myView == null) {
			myView = inflater.inflate(R.layout.fragment_main, container, false);
			initView();
			l_search=(LinearLayout)myView.findViewById(R.id.l_search);
			l_search.setVisibility(View.GONE);
		}
		return myView;
	}
	/**
	 * Needs myView to be inflated first.
	 */
	public void initView() {
		// The child fragment manager keeps the pages nested under this fragment, and the adapter
		// gets the titles and pages in matching order.
		FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(getChildFragmentManager(), TITLE, fragmentList);
		ViewPager pager = (ViewPager) myView.findViewById(R.id.pager_main);
		pager.setAdapter(adapter);
		indicator = (TabPageIndicator) myView.findViewById(R.id.indicator_main);
		indicator.setViewPager(pager);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
