package com.obvilix.ctmy.activity;

import android.content.Context;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obvilix.ctmy.R;
import com.calbedor.tools.android.SharePreferenceHelper;

import java.util.Arrays;

/**
 * Binds the row text from the bound data; the highlight goes by the row's place in province.
 */
class ViewBinder implements SimpleAdapter.ViewBinder {
    Context mcontext;
    int row=0;
    String[] province;
    public ViewBinder(Context mcontext,String[] province){
        this.mcontext=mcontext;
        this.province=province;
    }
    @Override
    public boolean setViewValue(View view, Object data,
                                String textRepresentation) {

        boolean bRet = false;
        // The row's number, from 1, however often the rows are bound.
        row = Arrays.asList(province).indexOf(textRepresentation) + 1;
        View tvName = view.findViewById(R.id.tv_date);
        int oposition = SharePreferenceHelper.getSharepreferenceInt(mcontext,"obvilix","left_position");

        if(tvName != null){
            // A saved position of -1 highlights the first row. Otherwise the row whose index
            // equals the saved position is highlighted; for example, 2 highlights the third row.
            if(oposition==-1&&row==1){
                ((TextView)tvName).setTextColor(mcontext.getResources().getColor(R.color.green));
            }else if(oposition==row-1){
                ((TextView)tvName).setTextColor(mcontext.getResources().getColor(R.color.green));
            }
            ((TextView) tvName).setText(textRepresentation);
            bRet = true;
        }

        return bRet;
    }

}
