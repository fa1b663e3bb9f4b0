/*
 * Edits one bill's name and its list of detail types, keeping at most four types. The incoming
 * '#'-joined type string is split into userChannelList, and each of those types is removed from
 * the shared BillAddAndEditManage.defaultOtherChannels list. otherChannelList points to that
 * shared list, and allChannelList is a copy taken before the removals. Every exit path refills the
 * shared list from that copy. Tapping an item in either grid adds it to the other adapter, takes a
 * bitmap copy of the tapped view, and after 50 ms slides the copy toward the target grid; when the
 * animation ends, the source adapter removes the item. Confirm joins the chosen types with '#' and
 * returns result code 10.
 */
package com.oblemex.mark;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblemex.mark.adapter.DragAdapter;
import com.oblemex.mark.adapter.OtherAdapter;
import com.oblemex.mark.bean.BillTypeItem;
import com.oblemex.mark.tools.BillAddAndEditManage;
import com.oblemex.mark.view.DragGrid;
import com.oblemex.mark.view.OtherGridView;

import java.util.ArrayList;

public class BillAddAndEditActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private DragGrid userGridView; // 用户栏目的GRIDVIEW
    private OtherGridView otherGridView; // 其它栏目的GRIDVIEW
    private DragAdapter userAdapter; // 用户栏目对应的适配器，可以拖动
    private OtherAdapter otherAdapter; // 其它栏目对应的适配器

    /**
     * Assigned in initData to the shared default list itself, not a copy, so removals here change
     * that shared list until an exit path restores it.
     */
    private ArrayList<BillTypeItem> otherChannelList = new ArrayList<BillTypeItem>(); // 其它栏目列表
    private ArrayList<BillTypeItem> userChannelList = new ArrayList<BillTypeItem>(); // 用户栏目列表
    /**
     * Copy of the shared list taken before any of its entries are removed. Exit paths refill
     * otherChannelList from it, and tapped user items are tested against it to decide whether they
     * go back to the other grid.
     */
    private ArrayList<BillTypeItem> allChannelList = new ArrayList<BillTypeItem>(); // 全部栏目列表


    /**
     * True from the start to the end of a move animation. onItemClick ignores taps while it is
     * set, so only one item can be in flight at a time.
     */
    private boolean isMove = false;
    private String bill_name;
    private String bill_type;
    private String[] types;
    /**
     * Index of the bill being edited, read from the "positon" extra; -1 means a new bill. It is
     * returned only when not -1.
     */
    private int position;

    private TextView mTitle;


    private RelativeLayout mBack;
    private TextView mTv_cancle_btn;
    private TextView mTv_queding_btn;
    private EditText mTv_bill_name;
    private LinearLayout mAddType;

    private EditText mET_AddType;
    private TextView mTv_addTypeBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscribe_activity);
        bill_type = getIntent().getStringExtra("bill_type");
        bill_name = getIntent().getStringExtra("bill_name");
        position = getIntent().getIntExtra("positon", -1);

        // An empty or missing type string leaves `types` null, so initData starts with an empty
        // user grid.
        if (bill_type != null && !"".equals(bill_type)) {
            types = bill_type.split("#");
        }

        String title = getIntent().getStringExtra("title");
        mTitle = (TextView) findViewById(R.id.actionbar_content);

        mTitle.setText(title);

        // initView must run before initData, because initData attaches adapters to the grids that
        // initView looks up.
        initView();

        initData();
    }

    /**
     * Builds both grid lists from the incoming types and the shared defaults, then binds the
     * adapters and routes both grids' item clicks to onItemClick.
     */
    private void initData() {
        otherChannelList = BillAddAndEditManage.defaultOtherChannels;
        allChannelList = new ArrayList<BillTypeItem>();
        allChannelList.addAll(otherChannelList);

        if (types != null) {
            for (int i = 0; i < types.length; i++) {
                BillTypeItem item = new BillTypeItem();
                item.name = types[i];
                // contains and remove match by BillTypeItem.equals, because each item here is a
                // new object carrying only a name. For "a#b#a", userChannelList becomes [a, b],
                // and a and b are removed from the shared list.
                if (!userChannelList.contains(item)) {
                    userChannelList.add(item);
                }
                otherChannelList.remove(item);
            }
        }

        userAdapter = new DragAdapter(this, userChannelList);
        userGridView.setAdapter(userAdapter);

        otherAdapter = new OtherAdapter(this, otherChannelList);
        otherGridView.setAdapter(otherAdapter);
        // 设置GRIDVIEW的ITEM的点击监听
        otherGridView.setOnItemClickListener(this);
        userGridView.setOnItemClickListener(this);
    }

    private void initView() {

        mBack = (RelativeLayout) findViewById(R.id.back_layout);
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(this);

        userGridView = (DragGrid) findViewById(R.id.userGridView);
        otherGridView = (OtherGridView) findViewById(R.id.otherGridView);

        mTv_cancle_btn = (TextView) findViewById(R.id.cancle_btn);
        mTv_queding_btn = (TextView) findViewById(R.id.queding_btn);
        mTv_cancle_btn.setOnClickListener(this);
        mTv_queding_btn.setOnClickListener(this);

        mTv_bill_name = (EditText) findViewById(R.id.bill_name_et);
        mTv_bill_name.setText(bill_name);

        mAddType = (LinearLayout) findViewById(R.id.add_mingxi);
        // The tag holds the custom-entry row's visibility as a Boolean. onItemClick casts it, so
        // it must be set before any click arrives.
        mAddType.setTag(false);
        mAddType.setVisibility(View.GONE);

        mET_AddType = (EditText) findViewById(R.id.bill_zidingyi_type);

        mTv_addTypeBtn = (TextView) findViewById(R.id.add_type_btn);
        mTv_addTypeBtn.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
        // 如果点击的时候，之前动画还没结束，那么就让点击事件无效
        if (isMove) {
            return;
        }
        // Each branch adds the tapped item to the other adapter at once. A delayed runnable then
        // reads the end coordinates, starts MoveAnim, and marks the tapped index in the source
        // adapter, which onAnimationEnd removes.
        switch (parent.getId()) {
            case R.id.userGridView: {
                final ImageView moveImageView = getView(view);
                if (moveImageView != null) {
                    final TextView newTextView = (TextView) view.findViewById(R.id.text_item);
                    // temp carries only the tapped name and is used solely for the allChannelList
                    // lookup.
                    final BillTypeItem temp = new BillTypeItem();
                    temp.name = newTextView.getText().toString();
                    final int[] startLocation = new int[2];
                    newTextView.getLocationInWindow(startLocation);
                    final BillTypeItem channel = ((DragAdapter) parent.getAdapter()).getItem(position);// 获取点击的频道内容
                    // The item matching the literal compared here is appended at the end of the
                    // other grid. Other items return there only if they belong to the default set,
                    // so a custom type leaves the other grid unchanged.
                    otherAdapter.setVisible(false);
                    // 添加到最后一个
                    if ("无".equals(newTextView.getText().toString())) {
                        otherAdapter.addLastItem(channel);
                    } else if (allChannelList.contains(temp)) {
                        otherAdapter.addItem(channel);
                    }
                    // The 50 ms delay lets the grid lay out the item just added before its
                    // position is read as the animation's end point.
                    new Handler().postDelayed(new Runnable() {
                            public void run() {
                            try {
                                    int[] endLocation = new int[2];
                                    // 获取终点的坐标
                                    if ("无".equals(newTextView.getText().toString())) {
                                        // The literal item targets the child just before the last
                                        // visible one, and other items target the first visible
                                        // child.
                                        otherGridView.getChildAt(otherGridView.getLastVisiblePosition() - 1).getLocationInWindow(endLocation);
                                    } else {
                                        otherGridView.getChildAt(otherGridView.getFirstVisiblePosition()).getLocationInWindow(endLocation);
                                    }

                                    MoveAnim(moveImageView, startLocation, endLocation, channel, userGridView);
                                    userAdapter.setRemove(position);
                                    
                                   
                                } catch (Exception e) {
                                }
                                    
                            }
                    }, 50L);
                }
                break;
            }
            case R.id.otherGridView: {
                // With four types already chosen, taps on the other grid only show a toast. For
                // example, at size 4 nothing moves until a user item is sent back.
                if (userChannelList.size() >= 4) {
                    Toast.makeText(this, "常用明细最多为四个", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The last position in the other grid does not move an item. Each tap on it shows
                // or hides the custom-type row and flips the Boolean tag to match.
                if (position == otherChannelList.size() - 1) {
                    boolean show = true;

                    if ((Boolean) mAddType.getTag()) {
                        show = false;
                    } else {
                        show = true;
                    }

                    if (show) {
                        mAddType.setVisibility(View.VISIBLE);
                    } else {
                        mAddType.setVisibility(View.GONE);
                    }
                    mAddType.setTag(show);

                    break;
                }

                final ImageView moveImageView = getView(view);
                if (moveImageView != null) {
                    TextView newTextView = (TextView) view.findViewById(R.id.text_item);
                    final int[] startLocation = new int[2];
                    newTextView.getLocationInWindow(startLocation);
                    final BillTypeItem channel = ((OtherAdapter) parent.getAdapter()).getItem(position);
                    // Items from the other grid always go to the end of the user grid, so the
                    // animation targets the user grid's last visible child.
                    userAdapter.setVisible(false);
                    // 添加到最后一个
                    userAdapter.addItem(channel);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                // 获取终点的坐标
                                int[] endLocation = new int[2];
                                userGridView.getChildAt(userGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
                                MoveAnim(moveImageView, startLocation, endLocation, channel, otherGridView);
                                otherAdapter.setRemove(position);
                            } catch (Exception e) {
                            }
                        }
                    }, 50L);
                }
                break;
            }
        }
    }

    /**
     * 点击ITEM移动动画
     * 
     * @param moveView    eg：点击的itemView
     * @param startLocation    eg:起点坐标
     * @param endLocation   eg:终点坐标
     * @param moveChannel    eg:点击的item实体
     * @param clickGridView  eg：点击的gridview
     */
    private void MoveAnim(View moveView, int[] startLocation, int[] endLocation, final BillTypeItem moveChannel, final GridView clickGridView) {
        // Slides the snapshot view from startLocation to endLocation inside a full-screen layout
        // over the window. clickGridView tells onAnimationEnd which adapter to reveal and which to
        // remove from.
        int[] initLocation = new int[2];
        // 获取传递过来的VIEW的坐标
        moveView.getLocationInWindow(initLocation);
        // 得到要移动的VIEW,并放入对应的容器中
        final ViewGroup moveViewGroup = getMoveViewGroup();
        // The snapshot is attached to a new LinearLayout added to the window's decor view, so it
        // can move across both grids.
        final View mMoveView = getMoveView(moveViewGroup, moveView, initLocation);
        // 创建移动动画
        TranslateAnimation moveAnimation = new TranslateAnimation(startLocation[0], endLocation[0], startLocation[1], endLocation[1]);
        // The animation lasts 300 ms, and fillAfter is false so the copy does not stay at the end
        // point.
        moveAnimation.setDuration(300L);// 动画时间
        // 动画配置
        AnimationSet moveAnimationSet = new AnimationSet(true);
        moveAnimationSet.setFillAfter(false);// 动画效果执行完毕后，View对象不保留在终止的位置
        moveAnimationSet.addAnimation(moveAnimation);
        mMoveView.startAnimation(moveAnimationSet);
        moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // isMove is set here rather than in onItemClick, so the block starts with the
                // first animation frame.
                isMove = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The floating copy is detached before the adapters change.
                moveViewGroup.removeView(mMoveView);
                // 判断点击的是用户栏目DragGrid、自定义添加(null)还是其它栏目OtherGridView
                if (clickGridView instanceof DragGrid) {
                    // An item moved out of the user grid: the other grid reveals its new item, and
                    // the user adapter drops the index passed to setRemove.
                    otherAdapter.setVisible(true);
                    otherAdapter.notifyDataSetChanged();
                    userAdapter.remove();
                } else if (clickGridView == null) {
                    // A null grid means a custom type typed into mET_AddType. There is no source
                    // item to remove, so the entry row is hidden and its tag reset.
                    userAdapter.setVisible(true);
                    userAdapter.notifyDataSetChanged();
                    mAddType.setVisibility(View.GONE);
                    mAddType.setTag(false);
                } else {
                    // An item moved out of the other grid: the user grid reveals it, and the other
                    // adapter drops the index passed to setRemove.
                    userAdapter.setVisible(true);
                    userAdapter.notifyDataSetChanged();
                    otherAdapter.remove();
                }
                isMove = false;
            }
        });
    }

    /**
     * 获取移动的VIEW，放入对应ViewGroup布局容器
     * 
     * @param viewGroup
     * @param view
     * @param initLocation
     * @return
     */
    private View getMoveView(ViewGroup viewGroup, View view, int[] initLocation) {
        // The margins are the snapshot's own window coordinates, read in MoveAnim before it is
        // attached. The translation then runs from startLocation to endLocation relative to that
        // placement.
        int x = initLocation[0];
        int y = initLocation[1];
        viewGroup.addView(view);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.leftMargin = x;
        mLayoutParams.topMargin = y;
        view.setLayoutParams(mLayoutParams);
        return view;
    }

    /**
     * 创建移动的ITEM对应的ViewGroup布局容器
     */
    private ViewGroup getMoveViewGroup() {
        // Each call adds a new full-screen LinearLayout to the decor view, and it becomes the
        // container for one snapshot.
        ViewGroup moveViewGroup = (ViewGroup) getWindow().getDecorView();
        LinearLayout moveLinearLayout = new LinearLayout(this);
        moveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        moveViewGroup.addView(moveLinearLayout);
        return moveLinearLayout;
    }

    /**
     * 获得所点击条目的截图
     */
    private ImageView getView(View view) {
        // The old cache is cleared first so the bitmap reflects the view as currently drawn.
        // Bitmap.createBitmap copies the cache, so the image survives after
        // setDrawingCacheEnabled(false) releases it.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        ImageView iv = new ImageView(this);
        iv.setImageBitmap(cache);
        return iv;
    }

    /**
     * Restores the shared list and clears the user list without setting a result, so BillActivity
     * receives no code 10 and keeps its bill unchanged.
     */
    @Override
    public void onBackPressed() {
        otherChannelList.clear();
        otherChannelList.addAll(allChannelList);
        userChannelList.clear();
        finish();
        overridePendingTransition(R.anim.translate_between_interface_left_in, R.anim.translate_between_interface_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroyed without an exit path (e.g. rotated): the shared list is restored before the
        // next instance takes its snapshot.
        if (!isFinishing()) {
            otherChannelList.clear();
            otherChannelList.addAll(allChannelList);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mTv_queding_btn) {
            // An empty name only shows a toast and keeps the screen open.
            if (!"".equals(mTv_bill_name.getText().toString())) {
                // Joins the chosen names with '#' and strips the trailing separator. For [a, b]
                // this gives "a#b#" and then "a#b". With no chosen types the result stays "".
                String type = "";
                for (int i = 0; i < userChannelList.size(); i++) {
                    type += userChannelList.get(i).name + "#";
                }
                if (type.endsWith("#")) {
                    type = type.substring(0, type.length() - 1);
                }
                Intent data = new Intent();
                data.putExtra("bill_name", mTv_bill_name.getText().toString());
                data.putExtra("bill_type", type);
                // "position" is added only when editing, so BillActivity's default of -1 treats
                // the result as a new bill.
                if (position != -1) {
                    data.putExtra("position", position);
                }

                setResult(10, data);
                // The shared default list is restored before finishing so that the next editor
                // instance starts from the full set.
                otherChannelList.clear();
                otherChannelList.addAll(allChannelList);
                userChannelList.clear();
                finish();
                overridePendingTransition(R.anim.translate_between_interface_left_in, R.anim.translate_between_interface_right_out);
            } else {
                Toast.makeText(this, "公司名不能为空", Toast.LENGTH_SHORT).show();
            }
        } else if (v == mTv_cancle_btn) {
            // Cancel and the back arrow both undo the shared-list changes and finish without a
            // result, just like onBackPressed.
            otherChannelList.clear();
            otherChannelList.addAll(allChannelList);
            userChannelList.clear();
            finish();
            overridePendingTransition(R.anim.translate_between_interface_left_in, R.anim.translate_between_interface_right_out);
        } else if (v == mBack) {
            otherChannelList.clear();
            otherChannelList.addAll(allChannelList);
            userChannelList.clear();
            finish();
            overridePendingTransition(R.anim.translate_between_interface_left_in, R.anim.translate_between_interface_right_out);
        } else if (v == mTv_addTypeBtn) {
            // Uses the same four-type limit as taps on the other grid.
            if (userChannelList.size() >= 4) {
                Toast.makeText(this, "常用明细最多为四个", Toast.LENGTH_SHORT).show();
                return;
            }
            // Empty text is ignored. Otherwise a snapshot of the edit field is animated into the
            // user grid, and MoveAnim receives a null grid so the entry row closes when the
            // animation ends.
            if (!"".equals(mET_AddType.getText().toString())) {
                final ImageView moveImageView = getView(mET_AddType);
                if (moveImageView != null) {
                    final int[] startLocation = new int[2];
                    mET_AddType.getLocationInWindow(startLocation);
                    // The typed text becomes a new item that was never in the default set, so
                    // sending it back later does not add it to the other grid.
                    final BillTypeItem channel = new BillTypeItem();
                    channel.name = mET_AddType.getText().toString();
                    userAdapter.setVisible(false);
                    // 添加到最后一个
                    userAdapter.addItem(channel);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                // 获取终点的坐标
                                int[] endLocation = new int[2];
                                userGridView.getChildAt(userGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
                                MoveAnim(moveImageView, startLocation, endLocation, channel, null);
                            } catch (Exception e) {
                            }
                        }
                    }, 50L);
                }
            }
        }
    }

}
