/*
 * Shows the user's family contacts in a list and lets them either edit a contact or pick one as
 * the patient for a booking. Both onCreate and onResume start a GetContactsByID request on a
 * background thread, and handler rebuilds two parallel lists from the reply: listitem holds typed
 * values read on taps, and plistitem holds display strings that the adapter's view binder splits.
 * The Intent extra flag chooses the mode. When it is true, a tap opens a confirmation dialog that
 * posts a DoOrder request, and orderhandler then opens the order screen. When it is false, a tap
 * opens AddUserListActivity with the contact's fields.
 */
package com.obvilix.ctmy.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.thread.CtHttpHelper;
import com.obvilix.ctmy.thread.GeneralRunnable;
import com.obvilix.ctmy.thread.IntelligentRunnable;
import com.obvilix.ctmy.view.HandyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserListActivity extends BaseActivity {
    ListView lv_list;
    LinearLayout ly_bg;
    HandyView handyView;
    TextView  tv_pnum;
    String UserId;
    /**
     * Contact count from the last load. The add button allows a new contact only while
     * this is below 6.
     */
    int contactCount;
    /**
     * Booking mode when true. It is read once in onCreate and decides whether a row tap orders
     * (showNoticeDialog) or edits.
     */
    Boolean flag;
    /**
     * These are filled only in booking mode; otherwise they stay null. They are used only by the
     * DoOrder request and orderhandler, which run only in booking mode.
     */
    String scheduleid,parttimeid,HospitaCode,status;
    SimpleAdapter adapter;
    /**
     * Typed values per contact (Integer, String, Boolean), at the same positions as plistitem; row
     * taps read from here.
     */
    List<Map<String, Object>> listitem = new ArrayList<>();
    /**
     * Display strings per contact with ",true" or ",false" appended from IsDefault, e.g.
     * "Li,true". This is the adapter's data, so the binder can pick a colour and text from one
     * value.
     */
    List<Map<String, Object>> plistitem = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        lv_list= (ListView) findViewById(R.id.lv_list);
        ly_bg= (LinearLayout) findViewById(R.id.ly_bg);
        tv_pnum= (TextView) findViewById(R.id.tv_pnum);
        UserId = getIntent().getStringExtra("UserId");
        flag=getIntent().getBooleanExtra("flag", false);
        if(flag) {
            scheduleid= getIntent().getStringExtra("scheduleid");
            parttimeid = getIntent().getStringExtra("parttimeid");
            HospitaCode =getIntent().getStringExtra("HospitaCode") ;
            status=getIntent().getStringExtra("status");
        }
        // Sets the title bar text and wires its add and back buttons before any data arrives.
        initHandyView("成员管理");
        initadapter();
        lv_list.setAdapter(adapter);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row position indexes listitem directly, which works because handler adds to
                // listitem and plistitem in the same loop iteration.
                int FamilyID=Integer.parseInt(listitem.get(position).get("FamilyID").toString());

                if(flag)
                 showNoticeDialog(FamilyID);
               else {
                    // Edit mode: each field is read back from the typed map and passed on.
                    // FamilyID and Age go as Strings, Sex as an int, and IsDefault and IsGz as
                    // Booleans, so the receiving screen must read them with the matching getters.
                    String FamilyName=listitem.get(position).get("FamilyName").toString();
                    String FamilyPhone=listitem.get(position).get("FamilyPhone").toString();
                    String FamilyNo=listitem.get(position).get("FamilyNo").toString();
                    int Sex=Integer.parseInt(listitem.get(position).get("Sex").toString());
                    int Age=Integer.parseInt(listitem.get(position).get("Age").toString());
                    Boolean IsDefault=Boolean.parseBoolean(listitem.get(position).get("IsDefault").toString());
                    Boolean IsGz=Boolean.parseBoolean(listitem.get(position).get("IsGz").toString());
                    Intent intent= new Intent(UserListActivity.this,AddUserListActivity.class);
                    intent.putExtra("UserId",UserId);
                    intent.putExtra("FamilyID",FamilyID+"");
                    intent.putExtra("FamilyName", FamilyName);
                    intent.putExtra("FamilyPhone", FamilyPhone);
                    intent.putExtra("FamilyNo", FamilyNo);
                    intent.putExtra("Sex", Sex);
                    intent.putExtra("Age", Age+"");
                    intent.putExtra("IsDefault",IsDefault);
                    intent.putExtra("IsGz",IsGz);
                    startActivity(intent);
                }

            }
        });
        // First contacts load; handler receives the result with what 0.
        List<NameValuePair> postdata = new ArrayList<>();
        postdata.add(new BasicNameValuePair("UserID", UserId));
        GeneralRunnable thread = new GeneralRunnable(handler, this, postdata, CtHttpHelper.GetContactsByID);
        new Thread(thread).start();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the first start issues two loads. Each
        // result clears the lists before refilling, so rows never duplicate, and returning from
        // the add/edit screen shows the updated list.
        List<NameValuePair> postdata = new ArrayList<>();
        postdata.add(new BasicNameValuePair("UserID", UserId));
        GeneralRunnable thread = new GeneralRunnable(handler, this, postdata, CtHttpHelper.GetContactsByID);
        new Thread(thread).start();
    }
    /**
     * Runs on the main thread for GetContactsByID results; only what 0 changes the UI, and other
     * codes just hide the progress indicator.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideProgress();
            switch (msg.what) {
                case 0:
                    // Both lists and the count are reset first so a reload replaces the previous
                    // contents rather than appending to them.
                    listitem.clear();
                    plistitem.clear();
                    contactCount=0;
                    // An obj matching the "" literal means no data: the empty-state background is
                    // shown and the list and counter are hidden; any other obj is cast to a
                    // JSONArray.
                    if (""==msg.obj){
                        ly_bg.setVisibility(View.VISIBLE);
                        lv_list.setVisibility(View.GONE);
                        tv_pnum.setVisibility(View.GONE);
                    }else{
                    JSONArray array= (JSONArray) msg.obj;
                    if(array.length()>0){
                        tv_pnum.setVisibility(View.VISIBLE);
                        // contactCount is set before the loop, whose own counter i
                        // leaves the count unchanged.
                        contactCount=array.length();
                        // Remaining slots out of 6; e.g. 4 contacts give num "2" and the text
                        // "已添加4人，还能添加2人". More than 6 would give a negative number.
                        String num=(6-array.length())+"";
                        tv_pnum.setText("已添加"+array.length()+"人，还能添加"+num+"人");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject datajson = array.optJSONObject(i);
                            Map<String, Object> params = new HashMap<>();
                            Map<String, Object> Listparams = new HashMap<>();
                            // This local shadows the activity's flag field; it is the suffix
                            // appended to every display value of this contact.
                            String flag=",false";
                            if(datajson.optBoolean("IsDefault"))
                                flag=",true";
                            params.put("FamilyID", datajson.optInt("FamilyID"));
                            params.put("FamilyName", datajson.optString("FamilyName"));
                            params.put("FamilyPhone", datajson.optString("FamilyPhone"));
                            params.put("FamilyNo", datajson.optString("FamilyNo"));
                            params.put("Sex", datajson.optInt("Sex"));
                            params.put("Age", datajson.optInt("Age"));
                            params.put("IsDefault", datajson.optBoolean("IsDefault"));
                            params.put("IsGz", datajson.optBoolean("IsGz"));

                            Listparams.put("FamilyID", datajson.optInt("FamilyID")+flag);
                            Listparams.put("FamilyName", datajson.optString("FamilyName")+flag);
                            Listparams.put("FamilyPhone", datajson.optString("FamilyPhone")+flag);
                            Listparams.put("FamilyNo", datajson.optString("FamilyNo")+flag);
                            Listparams.put("Sex", datajson.optInt("Sex")+flag);
                            Listparams.put("Age", datajson.optInt("Age")+flag);
                            // IsDefault and IsGz stay as Booleans without the suffix because their
                            // bound views take the plain "true"/"false" text.
                            Listparams.put("IsDefault", datajson.optBoolean("IsDefault"));
                            Listparams.put("IsGz", datajson.optBoolean("IsGz"));
                            plistitem.add(Listparams);
                            listitem.add(params);
                        }
                        lv_list.setVisibility(View.VISIBLE);
                        ly_bg.setVisibility(View.GONE);
                        // A new adapter is built over the refilled plistitem and set again so the
                        // list redraws with the new rows.
                        initadapter();
                        lv_list.setAdapter(adapter);
                    } else{
                        ly_bg.setVisibility(View.VISIBLE);
                        lv_list.setVisibility(View.GONE);
                        tv_pnum.setVisibility(View.GONE);
                        }

                    }
                    break;

            }
        }
    };
    /**
     * Handles the DoOrder result from the dialog. This runs only in booking mode, so status and
     * HospitaCode are set here.
     */
    private Handler orderhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideProgress();
            switch (msg.what) {
                case 0:
                    // A JSON reply supplies orderid, ID and neworderid. Status "0" opens
                    // OrderActivity with orderid and ID; any other status opens
                    // MyOrderDetailActivity with flag "5", the hospital code and both order ids.
                    // Either way this screen finishes, so Back does not return to the picker.
                    if(""!=msg.obj){
                    JSONObject json= (JSONObject) msg.obj;
                        String orderid=json.optString("orderid");
                    String ID=json.optString("ID");
                    String neworderid=json.optString("neworderid");
                    if(status.equals("0")){
                        Intent intent=new Intent(UserListActivity.this,OrderActivity.class);
                        intent.putExtra("orderid",orderid);
                        intent.putExtra("ID",ID);
                        startActivity(intent);
                        finish();
                    }else{//跳订单详情
                        Intent intent=new Intent(UserListActivity.this,MyOrderDetailActivity.class);
                        intent.putExtra("flag","5");
                        intent.putExtra("Id",ID);
                        intent.putExtra("hospitalid",HospitaCode);
                        intent.putExtra("orderid",orderid);
                        intent.putExtra("neworderid",neworderid);
                        startActivity(intent);
                        finish();
                    }
                    }
                    break;
                // Failure: a null obj shows a fixed error toast; otherwise the obj's text is
                // shown.
                case -1:
                    if (msg.obj == null)
                        showToastShort("订单生成错误");
                    else
                       showToastShort(msg.obj.toString());
                    break;

            }
        }
    };
    private void initadapter(){
         // Keys and view ids pair by position. IsDefault is bound three times, to item_mo (badge
         // visibility), ly_bg (row background) and tv_card (label colour), so one flag restyles
         // the whole row.
         adapter=new SimpleAdapter(this,plistitem,R.layout.item_user,new String[]{"FamilyName","Sex","Age","IsDefault","FamilyNo","FamilyPhone","IsDefault","IsGz","IsDefault"},new int[]{R.id.item_name,R.id.item_sex,R.id.item_old,R.id.item_mo,R.id.tv_cardId,R.id.tv_phone,R.id.ly_bg,R.id.item_gz,R.id.tv_card});
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view,Object data,String textRepresentation) {
                // Returning true tells SimpleAdapter the view was handled; every id listed in
                // initadapter has a case that sets true.
                boolean bRet=false;
                switch(view.getId()){
                    case R.id.item_name:
                        // Values for name, sex, age, card number and phone arrive as
                        // "value,true|false". Index 0 is the text and index 1 picks white on the
                        // highlighted background or the normal colour; e.g. "Li,true" shows "Li"
                        // in white.
                        String[] flag=textRepresentation.split("\\,");//判断是否选中
                        if("true".equals(flag[1].toString()))
                            ((TextView)view).setTextColor(getResources().getColor(R.color.white));
                        else
                            ((TextView)view).setTextColor(getResources().getColor(R.color.title_textcolor));
                        ((TextView)view).setText(flag[0].toString());
                        bRet=true;
                        break;
                    case R.id.item_sex:
                        String[] flag1=textRepresentation.split("\\,");
                        if("true".equals(flag1[1].toString()))
                            ((TextView)view).setTextColor(getResources().getColor(R.color.white));
                        else
                            ((TextView)view).setTextColor(getResources().getColor(R.color.two_textcolor));

                        // Sex "0" shows 男 and any other value shows 女; for example "1,false" shows
                        // 女 in the secondary colour.
                        if("0".equals(flag1[0].toString()))
                            ((TextView)view).setText("男");
                        else
                            ((TextView)view).setText("女");
                        bRet=true;
                        break;
                    case R.id.item_old:
                        String[] flag2=textRepresentation.split("\\,");
                        if("true".equals(flag2[1].toString()))
                            ((TextView)view).setTextColor(getResources().getColor(R.color.white));
                        else
                            ((TextView)view).setTextColor(getResources().getColor(R.color.two_textcolor));
                        ((TextView)view).setText(flag2[0].toString());
                        bRet=true;
                        break;
                    // The plain "true" text shows the badge and anything else hides it. item_gz
                    // below follows the same rule with IsGz.
                    case R.id.item_mo:
                        if("true".equals(textRepresentation))
                            ((TextView)view).setVisibility(View.VISIBLE);
                        else
                            ((TextView)view).setVisibility(View.GONE);
                        bRet=true;
                        break;
                    case R.id.item_gz:
                        if("true".equals(textRepresentation))
                            ((TextView)view).setVisibility(View.VISIBLE);
                        else
                            ((TextView)view).setVisibility(View.GONE);
                        bRet=true;
                        break;
                    // A default contact's row gets the item_bg colour, which is why its texts
                    // switch to white.
                    case R.id.ly_bg:
                        if("true".equals(textRepresentation))
                            ((LinearLayout)view).setBackgroundColor(getResources().getColor(R.color.item_bg));
                        else
                            ((LinearLayout)view).setBackgroundColor(getResources().getColor(R.color.white));
                        bRet=true;
                        break;
                    case R.id.tv_cardId:
                        String[] flag3=textRepresentation.split("\\,");
                        if("true".equals(flag3[1].toString()))
                            ((TextView)view).setTextColor(getResources().getColor(R.color.white));
                        else
                            ((TextView)view).setTextColor(getResources().getColor(R.color.two_textcolor));
                        ((TextView)view).setText(flag3[0].toString());
                        bRet=true;
                        break;
                    // Only the colour of this static label changes; its text is left as in the
                    // layout.
                    case R.id.tv_card:
                        if("true".equals(textRepresentation))
                            ((TextView)view).setTextColor(getResources().getColor(R.color.white));
                        else
                            ((TextView)view).setTextColor(getResources().getColor(R.color.two_textcolor));

                        bRet=true;
                        break;
                    case R.id.tv_phone:
                        String[] flag4=textRepresentation.split("\\,");
                        if("true".equals(flag4[1].toString()))
                            ((TextView)view).setTextColor(getResources().getColor(R.color.white));
                        else
                            ((TextView)view).setTextColor(getResources().getColor(R.color.two_textcolor));
                        ((TextView)view).setText(flag4[0].toString());
                        bRet=true;
                        break;


                }
                return bRet;
            }
        });

    }
    /**
     * The add button passes only UserId, so AddUserListActivity gets no FamilyID, unlike the edit
     * path in the row listener.
     */
    public void initHandyView(String name){
        handyView = (HandyView) findViewById(R.id.hv_handyview);
        handyView.setMiddleViewText(name);
        handyView.setDownVisibility(View.GONE);
        handyView.setRightExpandViewText("添加");
        handyView.setRightExpandViewTextColor(getResources().getColor(R.color.white));
        handyView.setRightExpandViewTextSize(40);
        handyView.setLeftViewMarginLeft(20);
        handyView.setRightExpandViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // contactCount comes from the last completed load; before any reply it is 0, so
                // adding is allowed.
                if(contactCount<6){
                Intent intent = new Intent(UserListActivity.this, AddUserListActivity.class);
                intent.putExtra("UserId",UserId);
                startActivity(intent);
                }else{
                    showToastShort("联系人数量已满");
                }
            }
        });
        handyView.setLeftViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back just closes this screen; no result is returned to the caller.
                finish();
            }
        });

    }
    /**
     * Confirms the chosen patient before booking; fid is the tapped row's FamilyID.
     */
    private void showNoticeDialog(final int fid) {
        // 构建对话框
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        // show() comes before setContentView so the custom layout replaces the dialog's default
        // content instead of being replaced when the dialog first shows.
        dlg.show();
        Window window = dlg.getWindow();
        // 设置窗口里的内容
        window.setContentView(R.layout.my_dialog_layout);
        ImageView iv_img = (ImageView)window.findViewById(R.id.iv_img);
        TextView desc = (TextView) window.findViewById(R.id.contentTextView);
        TextView content = (TextView) window.findViewById(R.id.TextView);
        iv_img.setVisibility(View.GONE);
        content.setText("请小心哦，就诊人选择后无法更改~");
        desc.setText("确认就诊人？");
        // Multi-line text with a scrolling movement method lets long text scroll inside the fixed
        // dialog layout.
        desc.setSingleLine(false);
        desc.setMovementMethod(ScrollingMovementMethod.getInstance());
        Button ok = (Button) window.findViewById(R.id.submitBtn);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the user, the chosen contact and the schedule, part-time and hospital
                // values taken from the launching Intent; orderhandler gets the reply.
                List<NameValuePair> postdata = new ArrayList<>();
                postdata.add(new BasicNameValuePair("UserID", UserId));
                postdata.add(new BasicNameValuePair("FamilyID", fid+""));
                postdata.add(new BasicNameValuePair("ScheduleID", scheduleid));
                postdata.add(new BasicNameValuePair("ParttimeID", parttimeid));
                postdata.add(new BasicNameValuePair("hospitalid", HospitaCode));
                IntelligentRunnable thread = new IntelligentRunnable(orderhandler, UserListActivity.this, postdata, CtHttpHelper.DoOrder);
                new Thread(thread).start();
                // The progress indicator shown here is hidden by orderhandler when the reply
                // arrives.
                showProgress();
                dlg.cancel();

            }
        });
        Button cancel = (Button) window.findViewById(R.id.cancleBtn);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling only closes the dialog, and no request is sent.
                dlg.cancel();
            }
        });

    }
    

}
