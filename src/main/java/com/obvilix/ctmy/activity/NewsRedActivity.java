package com.obvilix.ctmy.activity;

import android.os.Bundle;
import android.view.View;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.fragment.NewsDetailFragment;

/**
 * The article screen: hosts NewsDetailFragment with the extras it was started with. The article
 * layouts carry their own back button, so the title bar is hidden.
 */
public class NewsRedActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		findViewById(R.id.hv_handyview).setVisibility(View.GONE);
		Bundle bundle = getIntent().getExtras();
		// Some lists name the article type "types"; the fragment reads "type".
		bundle.putString("type", bundle.getString("type", bundle.getString("types")));
		initFragment(NewsDetailFragment.newInstance(bundle), R.id.simple_fragment);
	}
}
