/*
 * Shows one bill full screen with the screen kept on: its name, a pinyin line made by
 * HanZiToPinYin from that name, and a detail-types line. The back key does nothing, so the close
 * image is the only exit this screen provides, and the analytics session is paired across onResume
 * and onPause.
 */
package com.oblemex.mark;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblemex.mark.tools.HanZiToPinYin;
import com.umeng.analytics.MobclickAgent;

public class BillDetailActivity extends Activity {

    private TextView mTv_BillName;
    private TextView mTv_BillNamePinYin;
    private TextView mTv_mingxi;
    private String name;

    private ImageView mIv_close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.bill_detail_layout);

        name = getIntent().getStringExtra("bill_name");
        String type = getIntent().getStringExtra("bill_type");

        mTv_BillName = (TextView) findViewById(R.id.bill_detail);
        mTv_BillName.setText(name);

        mTv_mingxi = (TextView) findViewById(R.id.tv_mingxi);

        // The types line is blank when the type is null, empty, or equal to the literal compared
        // here. Otherwise it shows the label followed by the '#'-joined type string as received.
        if (type != null && !"".equals(type) && !"\ufffd\ufffd".equals(type)) {
            mTv_mingxi.setText("明细：" + type);
        } else {
            mTv_mingxi.setText("");
        }

        mTv_BillNamePinYin = (TextView) findViewById(R.id.bill_detail_pinyin);
        // The pinyin conversion receives the name extra unchanged, including null when the extra
        // is missing.
        mTv_BillNamePinYin.setText(HanZiToPinYin.hanziToPinyin(name));

        mIv_close = (ImageView) findViewById(R.id.detail_close);
        mIv_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BillDetailActivity.this.finish();
            }
        });
    }

    /**
     * Back presses are swallowed and super is not called, so only the close image finishes this
     * activity.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Online configuration is refreshed on each resume, before the analytics session resumes.
        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }
}
