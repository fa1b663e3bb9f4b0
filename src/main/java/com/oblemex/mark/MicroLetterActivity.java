/*
 * Shows a page for following a public account. A long press on the QR image saves it to external
 * storage, and a button copies the account id to the clipboard. initView wires the action-bar back
 * area and the copy button to onClick. Both that back area and the system back key finish with the
 * same slide-out animation.
 */
package com.oblemex.mark;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblemex.mark.tools.ImageUtils;
import com.oblemex.mark.tools.Utils;

import java.io.IOException;

public class MicroLetterActivity extends Activity implements View.OnClickListener
{

    private RelativeLayout back_layout;
    private TextView actionbar_content;

    private ImageView mErCode_Img, mCopywxh;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.micro_letter_layout);
        initView();
        actionbar_content.setText("关注微信公众号");
        back_layout.setVisibility(View.VISIBLE);

        // Looked up after initView, so it is not one of the views wired to onClick; it only gets
        // the long-press listener.
        mErCode_Img = (ImageView) findViewById(R.id.qr_code_img);
        mErCode_Img.setOnLongClickListener(new View.OnLongClickListener()
        {

            @Override
            public boolean onLongClick(View v)
            {
                // Assumes the ImageView holds a BitmapDrawable. The bitmap is saved as code.png in
                // an oblemexDown folder under Utils.getSDPath(), at quality 100.
                Bitmap bitmap = ((BitmapDrawable) mErCode_Img.getDrawable()).getBitmap();
                // Writing is attempted only when external storage is mounted read-write; otherwise
                // a storage-unavailable toast is shown.
                if (hasSdcard())
                {
                    try
                    {
                        ImageUtils.saveImageToSD(getApplicationContext(), Utils.getSDPath() + "/" + "/oblemexDown/" + "code.png", bitmap, 100);
                        Toast.makeText(MicroLetterActivity.this, "存储成功", Toast.LENGTH_SHORT).show();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        Toast.makeText(MicroLetterActivity.this, "存储失败", Toast.LENGTH_SHORT).show();
                    }

                }
                else
                {
                    Toast.makeText(MicroLetterActivity.this, "存储卡不可用", Toast.LENGTH_SHORT).show();
                }
                // Returning false leaves the long press unconsumed, so other long-click handling
                // on the view still runs.
                return false;
            }
        });
    }

    private void initView()
    {
        actionbar_content = (TextView) findViewById(R.id.actionbar_content);
        back_layout = (RelativeLayout) findViewById(R.id.back_layout);
        back_layout.setOnClickListener(this);
        mCopywxh = (ImageView) this.findViewById(R.id.copy_wxh);
        mCopywxh.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // The back area is matched by id, the copy button by reference.
        if (v.getId() == R.id.back_layout)
        {
            finish();
            overridePendingTransition(R.anim.translate_between_interface_left_in, R.anim.translate_between_interface_right_out);
        }
        else if (v == mCopywxh)
        {
            // Copies a fixed account id string; nothing is read from the layout.
            Utils.copy("repairshopwx", getApplicationContext());
            Toast.makeText(this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed()
    {
        finish();
        overridePendingTransition(R.anim.translate_between_interface_left_in, R.anim.translate_between_interface_right_out);
        super.onBackPressed();
    }

    /**
     * 查询是否有SD卡
     */
    private boolean hasSdcard()
    {
        // Only MEDIA_MOUNTED counts; a read-only mount or removed card returns false.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

}
