/*
 * Builds the home screen. It reads the device model, a hyphen-grouped device ID, and storage,
 * screen and system details into text views, picks a handset picture by model, and runs a line
 * animation that ends in a frame animation. The lifecycle fills state in order: onAttach keeps the
 * host activity, onCreate reads device data into fields, and onCreateView inflates the layout and
 * calls initView, which needs those fields. Taps are routed through onClick, which either opens
 * other screens with a slide transition, passing a URL as the "url" extra, or calls back into the
 * host activity.
 */
package com.oblemex.mark.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblemex.mark.IphoneActivity;
import com.oblemex.mark.OblemexApplication;
import com.oblemex.mark.MainActivity;
import com.oblemex.mark.MallActivity;
import com.oblemex.mark.MyLoginActivity;
import com.oblemex.mark.R;
import com.oblemex.mark.RepairOrderActivity;
import com.oblemex.mark.ShangMenFuWuActivity;
import com.oblemex.mark.analytics.PsDeviceInfo;
import com.oblemex.mark.tools.NetworkUtils;
import com.oblemex.mark.tools.SharePrefUtil;
import com.oblemex.mark.tools.Utils;

import java.util.Arrays;

/**
 * The fragment itself is the click listener for every tappable view, so onClick tells them apart
 * by view ID.
 */
public class MainFragment extends Fragment implements View.OnClickListener {

    private View mRootView;

    /**
     * Model string from PsDeviceInfo. It is both the lookup key for the handset picture and the
     * model text that is displayed.
     */
    private String mStr_phone_type;

    private String mStr_phone_imei;

    private ImageView mHomePressAnim;

    private ImageView mIpnone_btn;

    private ImageView mBottom_line;

    private TextView mCheck;

    private ImageView mTop_line;

    private LinearLayout mMyOrder;

    private LinearLayout mShangCheng;

    private LinearLayout mErShou;

    private LinearLayout mShangMen;

    private TextView mWeiXiu;

    private TextView mXingHao;

    private TextView mXiTong;

    private TextView mChanHao;

    private TextView mPingMu;

    private TextView mCunChu;

    /**
     * Copy of the device ID with a hyphen after every four characters. It is built once in
     * onCreate and shown in the mChanHao view.
     */
    private StringBuilder strBuilder;

    /**
     * Starts as the application-wide device value. initView falls back to the model when this is
     * empty or null, and later reassigns it to the model before display.
     */
    private String device;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than MainActivity. The check tile relies on this reference.
        mActivity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before onCreateView, so Utils.SCREEN_WIDTH and SCREEN_HEIGHT are set by the
        // time initView displays them.
        Utils.initWH(getActivity());
        mStr_phone_type = PsDeviceInfo.getDeviceModel();
        mStr_phone_imei = PsDeviceInfo.getDeviceId(getActivity());
        strBuilder = new StringBuilder(mStr_phone_imei);
        // Each insert lengthens the builder by one, so stepping by five places a hyphen after
        // every group of four. For a 15-character ID, hyphens go in at indexes 4, 9 and 14, giving
        // groups of 4, 4, 4 and 3, and the loop stops at 19.
        for (int i = 4; i < strBuilder.length(); i = i + 5) {
            strBuilder.insert(i, "-");
        }
        device = OblemexApplication.device;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.main_fragment_layout2, container, false);
        initView();
        return mRootView;
    }

    @SuppressLint("NewApi")
    private void initView() {
        mTop_line = (ImageView) mRootView.findViewById(R.id.top_line);
        mBottom_line = (ImageView) mRootView.findViewById(R.id.bottom_line);
        mHomePressAnim = (ImageView) mRootView.findViewById(R.id.iphone_btn_press);
        mHomePressAnim.setAlpha(0.8f);
        Animation leftOutAnimation = AnimationUtils.loadAnimation(getActivity()
                .getApplicationContext(), R.anim.translate_left);
        Animation rightOutAnimation = AnimationUtils.loadAnimation(getActivity()
                .getApplicationContext(), R.anim.translate_right);
        leftOutAnimation.setRepeatMode(Animation.REVERSE);
        rightOutAnimation.setRepeatMode(Animation.REVERSE);
        // fillAfter keeps each line at its end position when its animation finishes, instead of
        // snapping back.
        leftOutAnimation.setFillAfter(true);
        rightOutAnimation.setFillAfter(true);
        mTop_line.startAnimation(rightOutAnimation);
        mBottom_line.startAnimation(leftOutAnimation);
        // Only the top line's animation has a listener, so the frame animation starts when that
        // one ends, whatever the bottom line is doing.
        rightOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                mHomePressAnim.setImageResource(R.drawable.home_press);
                // The cast needs home_press to be a frame-animation drawable. start is called
                // after setImageResource so the newly set drawable is the one that runs.
                AnimationDrawable animationDrawable = (AnimationDrawable) mHomePressAnim
                        .getDrawable();
                animationDrawable.start();
            }
        });
        mIpnone_btn = (ImageView) mRootView.findViewById(R.id.iphone_btn);
        mIpnone_btn.setOnClickListener(this);
        // "".equals is false for null, so testing it before the null check throws nothing. Either
        // case falls back to the model.
        if ("".equals(device) || device == null) {
            device = mStr_phone_type;
        }
        // The model code and the device value are passed as the two arguments, so either an exact
        // code or a substring of the full name can choose the picture.
        mIpnone_btn.setImageResource(getDrawableIdByType(mStr_phone_type, device));
        mMyOrder = (LinearLayout) mRootView.findViewById(R.id.myorder_lin);
        mMyOrder.setOnClickListener(this);

        mShangCheng = (LinearLayout) mRootView.findViewById(R.id.shangcheng_lin);
        mShangCheng.setOnClickListener(this);

        mErShou = (LinearLayout) mRootView.findViewById(R.id.ershou_lin);
        mErShou.setOnClickListener(this);

        mWeiXiu = (TextView) mRootView.findViewById(R.id.wantweixiu);
        mWeiXiu.setOnClickListener(this);

        mShangMen = (LinearLayout) mRootView.findViewById(R.id.shangmen_lin);
        mShangMen.setOnClickListener(this);
        mCheck = (TextView) mRootView.findViewById(R.id.check);
        mCheck.setOnClickListener(this);
        mXingHao = (TextView) mRootView.findViewById(R.id.xinghao);
        mXiTong = (TextView) mRootView.findViewById(R.id.xitong);
        mChanHao = (TextView) mRootView.findViewById(R.id.chuanhao);
        mPingMu = (TextView) mRootView.findViewById(R.id.pingmu);
        mCunChu = (TextView) mRootView.findViewById(R.id.cunchu);
        // Shows available over total storage as "avail/total", in whatever units PsDeviceInfo
        // returns.
        mCunChu.setText(PsDeviceInfo.getSDAvailSize(getActivity()) + "/"
                + PsDeviceInfo.getSDTotalSize(getActivity()));
        mPingMu.setText(Utils.SCREEN_WIDTH + "*" + Utils.SCREEN_HEIGHT);
        mXiTong.setText("Android" + PsDeviceInfo.getSysVersion());
        // Reassigned to the model right before display, so the model text view always shows the
        // model string.
        device = mStr_phone_type;
        mXingHao.setText("" + device);
        mChanHao.setText("" + strBuilder.toString());

    }

    /**
     * Exact model codes for each handset family, checked with List.contains in
     * getDrawableIdByType. A code repeated within a list does no harm.
     */
    private String[] note2 = {
            "GT-N7100", "GT-N7102", "GT-N7108", "SCH-N719","GT-N7108D","GT-N7105","SCH-I605","SCH-R950","SPH-L900","SGH-I317",
            "SGH-T889", "SC-02E"
    }, note3 = {
            "SM-N9006", "SM-N9009", "SM-N9008", "SM-N9002", "SM-N9008V", "SM-N9008S", "SM-N7508V",
            "SM-N7506V", "SM-N9007", "SM-N9005", "SM-N900", "SM-N900S", "SM-N900L", "SM-N900K",
            "SM-N900V", "SM-N900R4", "SM-N900P", "SM-N900A", "SM-N900T","SC-01F"
    }, s3 = {
            "GT-I9308", "SCH-I939D", "SCH-I939I", "GT-I9308I", "GT-I9300I", "GT-I8190N",
            "GT-I9300", "SCH-I939", "GT-I9300I", "SCH-I535", "SCH-R530", "SPH-L710", "SGH-I747",
            "SGH-T999", "SHW-M440S", "SHV-E210L", "SHV-E210S", "SHV-E210K","GT-I9305","SC-03E"
    }, s4 = {
            "GT-I9500", "GT-I9508", "SCH-I959", "GT-I9502", "SHV-E300L", "SHV-E300S", "SHV-E300K",
            "GT-I9507", "GT-I9505", "GT-I9500", "SCH-I545", "SCH-R970", "SPH-L720","SGH-I337",
            "SGH-M919", "SC-04E", "SHV-E330L", "SHV-E330S", "SHV-E330K"
    }, s5 = {
            "SM-G9006V", "SM-G9008V", "SM-G9009D", "SM-G9009W","SM-G9008W", "SM-G900F",
            "SM-G900V", "SM-G900R4", "SM-G900P", "SM-G900A", "SM-G900T", "SM-G900S",
            "SM-G900L", "SM-G900K", "SM-G900H", "SM-G900F", "SC-04F","SM-G906L","SM-G906S",
            "SM-G906K", "SM-G906"
    };

    /**
     * The Mi lists are matched exactly against both arguments. The Samsung families instead use
     * substring tests on the full name.
     */
    private String[] mi2 = {
            "MI 2", "MI 2C"
    };

    private String[] mi2s = {
            "MI 2S", "MI 2SC"
    };

    private String[] mi3 = {
            "MI 3", "MI 3W", "MI 3C"
    };
    /**
     * Set in onAttach and used only by the check tile.
     */
    private MainActivity mActivity;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.shangcheng_lin:
                Intent scIntent = new Intent(getActivity(), MallActivity.class);
                startActivity(scIntent);
                getActivity().overridePendingTransition(R.anim.translate_between_interface_right_in,
                        R.anim.translate_between_interface_left_out);
                break;
            case R.id.myorder_lin:
                // An empty or missing stored phone value is treated as not logged in.
                String phone = SharePrefUtil.getString(getActivity(), "phone", "");
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), MyLoginActivity.class);
                    // A flag for the login screen. The break below skips the orders page, so only
                    // the login screen opens.
                    intent.putExtra("isDingdian", true);
                    startActivity(intent);
                    getActivity().overridePendingTransition(
                            R.anim.translate_between_interface_right_in,
                            R.anim.translate_between_interface_left_out);
                    break;
                }
                Intent orderIntent = new Intent(getActivity(), RepairOrderActivity.class);
                // The stored phone value is appended as-is as the phone query parameter of the
                // orders page URL.
                orderIntent.putExtra("url",
                        "http://wx.repairshop.example/wapapp/viewOrder.php?canPay=true&phone=" + phone);
                startActivity(orderIntent);
                getActivity().overridePendingTransition(R.anim.translate_between_interface_right_in,
                        R.anim.translate_between_interface_left_out);
                break;
            case R.id.ershou_lin:
                // The current network state goes into the netType query parameter. The page opens
                // in the same activity as the on-site service tile, but with a URL extra.
                String ershouUrl = "http://wx.repairshop.example/wapapp/newrepair/phoneType_new.php?netType="
                        + NetworkUtils.getNetworkState(getActivity());
                Intent ershouIntent = new Intent(getActivity(),
                        ShangMenFuWuActivity.class);
                ershouIntent.putExtra("url", ershouUrl);

                startActivity(ershouIntent);
                getActivity().overridePendingTransition(R.anim.translate_between_interface_right_in,
                        R.anim.translate_between_interface_left_out);
                break;

            // No screen is opened here; the host activity handles the action through setCheck.
            case R.id.check:
                mActivity.setCheck();
                break;
            case R.id.shangmen_lin:
                // No "url" extra is passed here, unlike the second-hand tile, which opens the same
                // activity.
                Intent smIntent = new Intent(getActivity(),ShangMenFuWuActivity.class);
                startActivity(smIntent);
                getActivity().overridePendingTransition(R.anim.translate_between_interface_right_in,
                        R.anim.translate_between_interface_left_out);

                break;
            // The picture and the repair text share one handler. Both open IphoneActivity with a
            // URL that Utils derives from the device name.
            case R.id.iphone_btn:
            case R.id.wantweixiu:
                String url = Utils.getDrawableIdByType(Utils.getDeciveName(), Utils.getDeciveName());
                Intent intent = new Intent(getActivity(), IphoneActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.translate_between_interface_right_in,
                        R.anim.translate_between_interface_left_out);
                break;

            default:
                break;
        }

    }

    /**
     * Returns the drawable of the first family that matches, testing note2, note3, S3, S4, S5, Mi
     * 2, Mi 2S and Mi 3 in that order, and iphone_qita if none match. For example, with deciveName
     * "SM-N9005" the note2 test fails, the note3 list contains it, and note3 is returned.
     */
    public int getDrawableIdByType(String deciveName, String allName) {
        int id = R.drawable.iphone_qita;
        // Samsung families also match by substring of allName, so a name containing "GALAXY Note2"
        // picks note2 even for an unlisted code. allName must be non-null unless deciveName is in
        // note2, because indexOf is then called on it.
        if (Arrays.asList(note2).contains(deciveName) || allName.indexOf("GALAXY NoteII") >= 0
                || allName.indexOf("GALAXY Note2") >= 0) {
            id = R.drawable.note2;
        } else if (Arrays.asList(note3).contains(deciveName) || allName.indexOf("GALAXY NoteIII") >= 0
                || allName.indexOf("GALAXY Note3") >= 0) {
            id = R.drawable.note3;
        } else if (Arrays.asList(s3).contains(deciveName) || allName.indexOf("GALAXY SIII") >= 0
                || allName.indexOf("GALAXY S3") >= 0) {
            id = R.drawable.s3;
        } else if (Arrays.asList(s4).contains(deciveName) || allName.indexOf("GALAXY S4") >= 0
                || allName.indexOf("GALAXY SIV") >= 0) {
            id = R.drawable.s4;
        } else if (Arrays.asList(s5).contains(deciveName) || allName.indexOf("GALAXY S5") >= 0
                || allName.indexOf("GALAXY SV") >= 0) {
            id = R.drawable.s5;
        } else if (Arrays.asList(mi2).contains(deciveName) || Arrays.asList(mi2).contains(allName)) {
            id = R.drawable.mi2;
        } else if (Arrays.asList(mi2s).contains(deciveName) || Arrays.asList(mi2s).contains(allName)) {
            id = R.drawable.mi2s;
        } else if (Arrays.asList(mi3).contains(deciveName) || Arrays.asList(mi3).contains(allName)) {
            id = R.drawable.mi3;
        }
        return id;
    }
}
