/*
 * Runs a multi-touch test. MoreTouchView reports completion through onMoreTouchFinishListener,
 * which saves "moreTouch" as 1, stops the countdown and finishes the activity. A ten-second
 * countdown shows the remaining seconds and opens a dialog with instructions at zero. The dialog's
 * negative button restarts the countdown and its positive button finishes the activity. The back
 * button and the back bar save "moreTouch" as -1.
 */
package com.oblemex.mark.hard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblemex.mark.R;
import com.oblemex.mark.hard.view.MoreTouchView;
import com.oblemex.mark.tools.SharePrefUtil;
import com.oblemex.mark.view.ExitCustomDialog;

import java.util.Timer;
import java.util.TimerTask;

public class MoreTouchActivity extends Activity implements
        MoreTouchView.OnMoreTouchFinish {

    private ImageView mHelpBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moretouch_layout);
        mHelpBtn = (ImageView) findViewById(R.id.help_btn);
        mHelpBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MoreTouchActivity.this,
                        CheckHelpActivity.class);
                // Extra "code" 1 is passed to CheckHelpActivity; the proximity screen passes 4.
                intent.putExtra("code", 1);
                startActivity(intent);
                overridePendingTransition(
                        R.anim.translate_between_interface_right_in,
                        R.anim.translate_between_interface_left_out);
            }
        });
        mTimerText = (TextView) findViewById(R.id.timer_text);

        findViewById(R.id.actionbar_img_btn_1).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.actionbar_content)).setText("多点触控");
        RelativeLayout mBack_layout = (RelativeLayout) findViewById(R.id.back_layout);
        mBack_layout.setVisibility(View.VISIBLE);
        mBack_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancels the timer so its tick cannot open the dialog after the activity has
                // finished.
                SharePrefUtil.saveInt(getApplicationContext(), "moreTouch", -1);
                timer.cancel();
                finish();
                overridePendingTransition(
                        R.anim.translate_between_interface_left_in,
                        R.anim.translate_between_interface_right_out);
            }
        });
        mTouchView = (MoreTouchView) findViewById(R.id.moretouchview);
        mTouchView.setOnMoreTouchFinishListener(this);
        // The first tick comes one second later, so the dialog created on the next line exists
        // before the countdown reaches 0.
        resetTimer();
        dialog = new ExitCustomDialog(this, "多点触控成功", "确定", "取消");
        dialog.setOnCustomPositiveButtonListener(new ExitCustomDialog.CustomPositiveButtonListener() {

            @Override
            public void onYesBtn() {
                finish();
                overridePendingTransition(
                        R.anim.translate_between_interface_left_in,
                        R.anim.translate_between_interface_right_out);
            }

            @Override
            public void onNoBtn() {
                // Starts a fresh ten-second countdown.
                resetTimer();
            }
        });
    }

    @Override
    public void onMoreTouchFinishListener() {
        // Records the pass, then cancels the timer so the dialog cannot appear after finishing.
        SharePrefUtil.saveInt(getApplicationContext(), "moreTouch", 1);
        timer.cancel();
        finish();
        overridePendingTransition(R.anim.translate_between_interface_left_in,
                R.anim.translate_between_interface_right_out);
    }

    /**
     * Touch down and touch up events are accepted without any action.
     */
    @Override
    public void onTouchDown() {

    }

    @Override
    public void onTouchUp() {

    }

    private Timer timer;
    private TextView mTimerText;
    private TimerTask task;
    private ExitCustomDialog dialog;
    private MoreTouchView mTouchView;
    /**
     * Starts at 20, but resetTimer in onCreate sets it to 10 before any tick reads it.
     */
    private int count = 20;

    public void resetTimer() {
        // For example, after the reset the first tick shows 9 and the tenth shows 0, which opens
        // the dialog.
        count = 10;
        timer = new Timer();
        task = new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        count--;
                        mTimerText.setText(count + "");
                        if (count == 0) {
                            timer.cancel();
                            // Only opens the dialog if it is not already showing, so repeated
                            // countdowns do not stack dialogs.
                            if (!dialog.isShowing()) {
                                dialog.setType(0);
                                dialog.setTitle("请分别用1、2、3、4个手指同时点击屏幕");
                                dialog.show();
                            }
                        }
                    }
                });

            }
        };
        timer.schedule(task, 1000, 1000);
    }

    @Override
    public void onBackPressed() {
        SharePrefUtil.saveInt(getApplicationContext(), "moreTouch", -1);
        timer.cancel();
        finish();
        overridePendingTransition(R.anim.translate_between_interface_left_in, R.anim.translate_between_interface_right_out);
    }
}
