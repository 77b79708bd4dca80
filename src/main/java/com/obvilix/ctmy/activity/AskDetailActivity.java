/*
 * Hosts an AskDetailFragment below a title bar whose down and right items are hidden. The Intent's
 * Id, Type, DoctorID, Date and ask extras are copied into the fragment's arguments.
 */
package com.obvilix.ctmy.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.fragment.AskDetailFragment;
import com.obvilix.ctmy.view.HandyView;

public class AskDetailActivity extends BaseActivity {
    LinearLayout simple_fragment;
    public HandyView handyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        simple_fragment = (LinearLayout) findViewById(R.id.simple_fragment);
        handyView = (HandyView) findViewById(R.id.hv_handyview);
        handyView.setDownVisibility(View.GONE);
        handyView.setRightVisibility(View.GONE);
        String Id = getIntent().getStringExtra("Id");
        String Type = getIntent().getStringExtra("Type");
        Boolean ask = getIntent().getBooleanExtra("ask", false);
        String DoctorID = getIntent().getStringExtra("DoctorID");
        String Date = getIntent().getStringExtra("Date");
        // The fragment is added only on a first start; after re-creation the fragment manager
        // restores the existing one, so checking savedInstanceState avoids adding a second copy.
        if (findViewById(R.id.simple_fragment) != null) {
            if (savedInstanceState == null) {
                Bundle bundles = new Bundle();
                bundles.putString("Id", Id);
                bundles.putString("Type", Type);
                bundles.putString("DoctorID", DoctorID);
                bundles.putString("Date", Date);
                bundles.putBoolean("ask", ask);
                changeFragment(AskDetailFragment.newInstance(bundles));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the key event is still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
