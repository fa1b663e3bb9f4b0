/*
 * Shows a tools menu screen whose entries each open another activity with a right-to-left slide,
 * while the back area closes it with the reverse slide. onCreate inflates the layout, sets up the
 * action bar's back area and title, then calls onCreateView to wire the menu entries; onCreateView
 * relies on that layout already being set. Clicks on the back area and on two of the entries go to
 * this activity's own onClick, which tells them apart by view identity, while the bill entry uses
 * its own listener.
 */
package com.oblemex.mark;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblemex.mark.analytics.PsDeviceInfo;

/**
 * 常用工具界面
 */
public class ToolsActivity extends Activity implements View.OnClickListener {
    private RelativeLayout mBack_layout;
    private TextView mTv_title;
    private LinearLayout air_btn;
    private LinearLayout fs_btn;
    /**
     * Holds this activity so the anonymous listener below can start activities and set transitions
     * through it.
     */
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.tool_layout);
        mBack_layout = (RelativeLayout) findViewById(R.id.back_layout);
        mBack_layout.setVisibility(View.VISIBLE);
        mBack_layout.setOnClickListener(this);
        // The second action-bar button is hidden because this screen uses only the back area and
        // the title.
        findViewById(R.id.actionbar_img_btn_1).setVisibility(View.GONE);
        mTv_title = (TextView) findViewById(R.id.actionbar_content);
        mTv_title.setText("常用工具");
        onCreateView();
    }

    public void onCreateView() {
        air_btn = (LinearLayout) findViewById(R.id.air_btn);
        air_btn.setOnClickListener(this);
        fs_btn = (LinearLayout) findViewById(R.id.fs_btn);
        fs_btn.setOnClickListener(this);
        // SDK 17 及以上隐藏 air_btn
        if (Integer.parseInt(PsDeviceInfo.getSDKVersion()) > Build.VERSION_CODES.JELLY_BEAN) {
            air_btn.setVisibility(View.GONE);
        }
        findViewById(R.id.bill).setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, BillActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.translate_between_interface_right_in, R.anim.translate_between_interface_left_out);
            }
        });
        findViewById(R.id.hardware).setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.hardware).setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference against the fields assigned in onCreateView, so that
        // method must have run first; any other clicked view does nothing here.
        if (v == air_btn) {
            Intent intent = new Intent(activity, AirModeActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.translate_between_interface_right_in, R.anim.translate_between_interface_left_out);
        } else if (v == fs_btn) {
            Intent intent = new Intent(activity, FuSheActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.translate_between_interface_right_in, R.anim.translate_between_interface_left_out);
        } else if (v == mBack_layout) {
            // The transition is set right after finish so the closing screen slides out to the
            // right, mirroring the way it slid in.
            finish();
            overridePendingTransition(R.anim.translate_between_interface_left_in, R.anim.translate_between_interface_right_out);
        }
    }
}
