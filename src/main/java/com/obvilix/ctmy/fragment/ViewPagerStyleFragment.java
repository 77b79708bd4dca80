/*
 * Builds a tabbed pager of child fragments from its arguments. With "menuId", onCreate queries the
 * column table for child menus and makes one list tab per row, titled by MenuName. With "Id", it
 * makes three fixed tabs: department choice and two web pages. When both are given, the "Id" setup
 * replaces the menu tabs. onCreateView inflates once and keeps that view, links ViewPager,
 * TabPageIndicatorAdapter and TabPageIndicator, and adds a search bar that opens article search,
 * hidden in the "Id" setup.
 */
package com.obvilix.ctmy.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.activity.ArticleSearchFragmentActivity;
import com.obvilix.ctmy.adapter.TabPageIndicatorAdapter;
import com.obvilix.ctmy.dao.DZContentProvider;
import com.calbedor.widget.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerStyleFragment extends Fragment {
    //数据列表
    private List<Fragment> fragmentList;
    //标题
    private String[] TITLE;
    //标题指示器
    TabPageIndicator  indicator;
    
    LinearLayout l_search;
    
    /** 当前的View，将会显示数据库存储的数据 */
    private View myView;
    
    /**
     * Stays true unless "Id" is given; false hides the search bar.
     */
    Boolean flag=true;
    
    public static ViewPagerStyleFragment newInstance(Bundle bundle){
    	ViewPagerStyleFragment dpm = new ViewPagerStyleFragment();
		dpm.setArguments(bundle);
		return dpm;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        String mId = bundle.getString("menuId"); 
        String hId = bundle.getString("Id"); 
        String Information = bundle.getString("Information");
        String dateUrl = bundle.getString("dateUrl");
        // When neither "menuId" nor "Id" is present, fragmentList and TITLE stay null when
        // initView hands them to the adapter.
        if(mId!=null){
	        fragmentList = new ArrayList<Fragment>();
	        Cursor mCursor = this.getActivity().getContentResolver().query(DZContentProvider.COLUMN_URI, null, "ParentID = ?", new String[] {mId}, null);
	        
	        int i = 0;
	        // Sized to the row count so that each row's title shares its index with the fragment
	        // made from the same row.
	        TITLE = new String[mCursor.getCount()];
	        if ((mCursor != null) && (mCursor.moveToFirst())) {
	          while (!mCursor.isAfterLast()) {
	        	  int id = mCursor.getInt(mCursor.getColumnIndex("MenuID"));
	        	  String cname = mCursor.getString(mCursor.getColumnIndex("MenuName"));
	        	  TITLE[i] = cname;
	        	  i++;
	        	  mCursor.getString(mCursor.getColumnIndex("MenuCss")); 
	             
	    	        Bundle b = new Bundle();
		    	    // Each tab receives its own menu id, name and DataUrl, which the list
		    	    // fragments read as "menuId", "columnname" and "url".
		    	    b.putString("menuId",id+"");
		    	    b.putString("columnname",cname);
		    	    b.putString("url", mCursor.getString(mCursor.getColumnIndex("DataUrl")));
		    	    
		    		// Menu "5" gets video list tabs; every other parent gets news list tabs.
		    		if(mId.equals("5")){
		    			fragmentList.add(NewsVideoListFragment.newInstance(b));	
		    		}else{
		    			fragmentList.add(NewsListFragment.newInstance(b));
		    		}
	    		mCursor.moveToNext();
	    		}
	    	}
        }
        
        if(hId!=null){
        	flag=false;
        	fragmentList = new ArrayList<Fragment>();
        	Bundle b = new Bundle();
    	    b.putString("Id",hId);
    	    Bundle bdateUrl = new Bundle();
    	    bdateUrl.putString("dateUrl",dateUrl);
    	    Bundle bInformation = new Bundle();
    	    bInformation.putString("Information",Information);
        	
        	// The titles are in the same order as the three fragments added below.
        	TITLE = new String[3];
        	TITLE[0] = "科室选择";
        	TITLE[1] = "医院详情";
        	TITLE[2] = "挂号需知";
        	fragmentList.add(DepartmentFrgment.newInstance(b));
        	fragmentList.add(WebFragment.newInstance(bdateUrl));
        	fragmentList.add(WebFragment.newInstance(bInformation));
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across view recreation, so inflating, the pager setup and the click
        // listener happen only the first time.
        if(myView==null){
        	myView = inflater.inflate(R.layout.fragment_main, container, false);
        	initView();
        	l_search = (LinearLayout) myView.findViewById(R.id.l_search);
        	
        	if(!flag){
        		l_search.setVisibility(View.GONE);
        	}
        	
        	l_search.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				Intent mintent = new Intent();
    				mintent.setClass(getActivity(), ArticleSearchFragmentActivity.class);
    				getActivity().startActivity(mintent);
    			}
    		});
        }
        
        return myView;
    }
	public void initView() {
        // Child fragment manager, because the pages are fragments nested in this one.
        FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(getChildFragmentManager(),TITLE,fragmentList);
    	ViewPager pager = (ViewPager)myView.findViewById(R.id.pager_main);
        pager.setAdapter(adapter);
        indicator = (TabPageIndicator)myView.findViewById(R.id.indicator_main);
        indicator.setViewPager(pager);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();	
	}
}
