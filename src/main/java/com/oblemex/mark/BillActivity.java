/*
 * Lists the user's bills and sends adds and edits to BillAddAndEditActivity. initData fills `list`
 * from the "bill_data" entry in the "bill_pref" preferences, which is a JSON array of bill
 * objects. BillListAdapter then displays that list. The add button and the adapter's edit callback
 * both start the editor with request code 100. onActivityResult handles result code 10 by updating
 * the bill at the returned position, or by inserting a new bill at the top when no position comes
 * back. saveData writes `list` back to preferences on every pause and again on destroy.
 */
package com.oblemex.mark;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblemex.mark.adapter.BillListAdapter;
import com.oblemex.mark.bean.Bill;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
        BillListAdapter.onEditClick {

    private RelativeLayout mBack_layout;
    private RelativeLayout mActionBar_Right_btn;

    private TextView mTv_action_title;
    private TextView mTv_addBill;

    private ListView mListview;

    private PopupWindow popupWindow;

    private BillListAdapter mBillAdapter;

    /**
     * Handed to mBillAdapter through setList in onCreate. onActivityResult changes this list and
     * then notifies the adapter, and saveData persists whatever it holds.
     */
    private List<Bill> list = new ArrayList<Bill>();

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    };

    private SharedPreferences mSpf;
    private boolean isFloatOpen;

    /**
     * initData runs before any view lookup, so `list` is already filled when the adapter receives
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bill_layout);
        initData();

        mBack_layout = (RelativeLayout) findViewById(R.id.back_layout);
        mBack_layout.setVisibility(View.VISIBLE);
        mBack_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BillActivity.this.finish();
                BillActivity.this.overridePendingTransition(R.anim.translate_between_interface_left_in, R.anim.translate_between_interface_right_out);
            }
        });

        mTv_action_title = (TextView) findViewById(R.id.actionbar_content);
        mTv_action_title.setText(getResources().getString(R.string.bill));

        mListview = (ListView) findViewById(R.id.bill_list);
        mBillAdapter = new BillListAdapter(this);
        mBillAdapter.setList(list);
        mBillAdapter.setOnEditClickListener(this);
        mListview.setAdapter(mBillAdapter);
        mListview.setOnItemClickListener(this);

        mTv_addBill = (TextView) findViewById(R.id.add_bill);
        mTv_addBill.setOnClickListener(this);

        // initData has already assigned mSpf by this point, so this check is only a fallback. The
        // same preferences file also holds the isFloatOpen flag, which is false when absent.
        if (mSpf == null) {
            mSpf = getSharedPreferences("bill_pref", Context.MODE_PRIVATE);
        }
        isFloatOpen = mSpf.getBoolean("isFloatOpen", false);
    }

    /**
     * Parses the stored JSON array into Bill objects in array order and appends them to `list`, so
     * calling it twice would duplicate every bill.
     */
    private void initData() {
        mSpf = getSharedPreferences("bill_pref", Context.MODE_PRIVATE); //获得对象
        // When bill_data has never been saved, this one-element default array is parsed instead,
        // so a first launch shows a single bill whose type string has four '#'-separated parts.
        String data = mSpf.getString("bill_data", "[{\"billName\":\"中国中央广播电视台\", \"billType\":\"餐饮#交通#办公#住宿\", \"typeSelect\":\"1\", \"isFoldOpen\":\"false\"}]");
        try {
            JSONArray ja = new JSONArray(data);
            for (int i = 0; i < ja.length(); i++) {
                Bill bill = new Bill();
                JSONObject jo = ja.getJSONObject(i);
                // Every key is optional, and a missing one leaves that Bill field at its default.
                // In the default data, typeSelect and isFoldOpen are strings, and org.json's
                // getInt and getBoolean convert "1" and "false".
                if (jo.has("billName")) {
                    bill.billName = jo.getString("billName");
                }
                if (jo.has("billType")) {
                    bill.billType = jo.getString("billType");
                }
                if (jo.has("typeSelect")) {
                    bill.typeSelect = jo.getInt("typeSelect");
                }
                if (jo.has("isFoldOpen")) {
                    bill.isFoldOpen = jo.getBoolean("isFoldOpen");
                }
                list.add(bill);
            }
        } catch (JSONException e) {
            // A malformed entry stops the loop. Bills parsed before it stay in `list`, and later
            // entries are dropped.
            e.printStackTrace();
        }
    }

    /**
     * Stores the current list so that initData can rebuild it on the next launch.
     */
    private void saveData() {
        if (mSpf == null) {
            mSpf = getSharedPreferences("bill_pref", Context.MODE_PRIVATE);
        }
        // commit writes synchronously. The stored text is list.toString(), which initData must be
        // able to parse back as a JSON array using the keys it reads.
        mSpf.edit().putString("bill_data", list.toString()).commit();
    }


    @Override
    public void onClick(View v) {
        if (v == mTv_addBill) {
            Intent intent = new Intent(this, BillAddAndEditActivity.class);
            intent.putExtra("bill_name", "");
            intent.putExtra("bill_type", "");
            // A "positon" of -1 marks add mode. The editor adds a "position" extra to its result
            // only when this value is not -1, so an added bill reaches the insert branch of
            // onActivityResult.
            intent.putExtra("positon", -1);
            intent.putExtra("title", "添加");
            startActivityForResult(intent, 100);
            overridePendingTransition(R.anim.translate_between_interface_right_in, R.anim.translate_between_interface_left_out);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        saveData();
    }

    /**
     * Called by BillListAdapter's edit button. The position is the index in `list` that
     * onActivityResult later overwrites.
     */
    @Override
    public void ClickEditBtn(String billName, String billType, int position) {
        startActivity(billName,billType,position);
    }
    
    /**
     * An overload chosen by its argument types, separate from Activity.startActivity(Intent). It
     * uses the same request code 100 as add, so onActivityResult tells edit from add only by the
     * returned position.
     */
    private void startActivity(String billName, String billType, int position){
        Intent intent = new Intent(this, BillAddAndEditActivity.class);
        intent.putExtra("bill_name", billName);
        intent.putExtra("bill_type", billType);
        intent.putExtra("positon", position);
        intent.putExtra("title", "编辑");
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.translate_between_interface_right_in, R.anim.translate_between_interface_left_out);
        
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10 is the code the editor sets on confirm. Its cancel and back paths finish without it,
        // which leaves `list` unchanged. requestCode is not checked.
        if (resultCode == 10) {
            String bill_type = data.getStringExtra("bill_type");
            String bill_name = data.getStringExtra("bill_name");
            int position = data.getIntExtra("position", -1);
            Log.e("yanlc", "type = " + bill_type);
            // Example: editing the third bill returns position 2, so list.get(2) gets the new name
            // and types and its typeSelect resets to 1. With no position extra, the default -1
            // inserts a fresh Bill at index 0, which keeps Bill's default typeSelect and
            // isFoldOpen.
            if (position != -1) {
                list.get(position).billName = bill_name;
                list.get(position).billType = bill_type;
                list.get(position).typeSelect = 1;
                mBillAdapter.notifyDataSetChanged();
            } else {
                Bill bill = new Bill();
                bill.billName = bill_name;
                bill.billType = bill_type;
                list.add(0, bill);
                mBillAdapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Runs the reverse slide transition used by the back arrow before the default back
        // handling.
        finish();
        overridePendingTransition(R.anim.translate_between_interface_left_in, R.anim.translate_between_interface_right_out);
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause, so the analytics session covers the time
        // the screen is in the foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        // Saves on every pause, so edits are written even when the activity is later killed
        // without onDestroy.
        saveData();
        MobclickAgent.onPause(this);
        super.onPause();
    }

}
