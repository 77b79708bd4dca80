/*
 * Article search screen: tapping the search icon clears the stored search results, discards the
 * old loader, hides the keyboard and, if a keyword was typed, shows a new NewsSearchListFragment
 * for it in the results container. With an empty box only a toast appears.
 */
package com.obvilix.ctmy.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.dao.DZContentProvider;
import com.obvilix.ctmy.fragment.NewsSearchListFragment;
import com.obvilix.ctmy.view.HandyView;

public class ArticleSearchFragmentActivity extends BaseActivity {

    private EditText edit_SearchKey;
    public HandyView handyView;

    private ImageView iv_search;
    private String KeyWord;
    private FragmentManager fragmentManager;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_search);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        edit_SearchKey = (EditText) findViewById(R.id.edit_SearchKey);

        handyView = (HandyView) findViewById(R.id.hv_handyview);
        handyView.setDownViewText("Search");
        handyView.setDownVisibility(View.GONE);
        handyView.setLeftViewMarginLeft(18);
        fragmentManager = getSupportFragmentManager();

        iv_search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Deletes every row behind the search URI and destroys loader 1128, so a later
                // initLoader with that id builds a new loader instead of returning the earlier
                // results.
                getContentResolver().delete(DZContentProvider.RES_Search_URI, null, null);
                getSupportLoaderManager().destroyLoader(1128);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // isActive only tells whether an input method is attached, so the keyboard is
                // always hidden rather than toggled.
                boolean isOpen = imm.isActive();
                if (isOpen) {
                    // isActive() only tells whether the input method is attached, so the keyboard
                    // is hidden, not toggled.
                    imm.hideSoftInputFromWindow(edit_SearchKey.getWindowToken(), 0);
                }
                KeyWord = "";

                // The text is not trimmed, so a box holding only spaces still runs a search. An
                // empty box only shows a toast, although the earlier results were already cleared
                // above.
                if (!TextUtils.isEmpty(edit_SearchKey.getText().toString())) {

                    KeyWord = edit_SearchKey.getText().toString();
                    // The keyword and fixed values for the search column and type travel to the
                    // fragment as its arguments.
                    Bundle bundle = new Bundle();
                    bundle.putString("menuId", "0");
                    bundle.putString("columnname", "搜索");
                    bundle.putString("KeyWord", KeyWord);
                    bundle.putInt("isLun", 0);
                    bundle.putString("typeid", "0228");
                    replaceFragment(NewsSearchListFragment.newInstance(bundle));
                } else {
                    showToastShort("请输入关键字查询");
                }

            }
        });
    }


    /**
     * 替换视图Fragment
     */
    public void replaceFragment(Fragment fragment) {
        // Each search replaces the previous results fragment in the same container; commit runs
        // the transaction asynchronously.
        fragmentManager.beginTransaction().replace(R.id.framenlayout_searchlist, fragment).commit();
    }
}
