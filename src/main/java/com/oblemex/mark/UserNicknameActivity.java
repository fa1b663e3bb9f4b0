/*
 * Lets the user edit a nickname and submit it to a remote service. onCreate fills the input box
 * with the "uname" extra from the launching intent. The save button trims the text and, when it is
 * not empty, posts it through the shared Volley queue together with the userName and password held
 * in shared preferences. On a successful reply the new name is written to
 * OblemexApplication.uName, result code 20 is set and the screen closes. A refusal, unparsable
 * JSON or a network error only shows a toast and leaves the screen open.
 */
package com.oblemex.mark;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.oblemex.mark.tools.SharePrefUtil;
import com.oblemex.mark.tools.StringUtils;
import com.oblemex.mark.tools.VolleyLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserNicknameActivity extends Activity implements View.OnClickListener{
	private TextView actionbar_content;
	private RelativeLayout back_layout;
	
	private EditText UseNic_ET_inputbox;
	private ImageView UseNic_IV_cancel;
	private ImageView UseNic_IV_save;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_nickname_layout);
		// initView must run first, since the lines below use the views it looks up.
		initView();
		actionbar_content.setText("用户昵称");
		back_layout.setVisibility(View.VISIBLE);
		
		// If the extra is absent this is null, and the text box then starts empty.
		String uname = getIntent().getStringExtra("uname");
		UseNic_ET_inputbox.setText(uname);
	}
	private void initView() {
		actionbar_content = (TextView) findViewById(R.id.actionbar_content);
		back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		
		UseNic_ET_inputbox = (EditText) findViewById(R.id.UseNic_ET_inputbox);
		UseNic_IV_cancel = (ImageView) findViewById(R.id.UseNic_IV_cancel);
		UseNic_IV_save = (ImageView) findViewById(R.id.UseNic_IV_save);
	
		back_layout.setOnClickListener(this);
		UseNic_IV_cancel.setOnClickListener(this);
		UseNic_IV_save.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.back_layout){
			finish();
			overridePendingTransition(R.anim.translate_between_interface_left_in, R.anim.translate_between_interface_right_out);
		}else if(id == R.id.UseNic_IV_cancel){
			finish();
			overridePendingTransition(R.anim.translate_between_interface_left_in, R.anim.translate_between_interface_right_out);
		}else if(id == R.id.UseNic_IV_save){//保存
			// Because the text is trimmed, a name made only of spaces counts as empty and no
			// request is sent.
			final String name = UseNic_ET_inputbox.getText().toString().trim();
			if(!StringUtils.isEmpty(name)){
				modifyName(SharePrefUtil.getString(this, "userName", ""),SharePrefUtil.getString(this, "password", ""),
						name);
			}
		}
	}
	// 发送请求
	private void modifyName(final String user,final String password, final String name) {
		// The request is queued and answered asynchronously, so this method returns before the
		// outcome is known; the listeners below run later on the main thread.
		StringRequest nicknameRequest = new StringRequest(Request.Method.POST,
				"https://wx.nickservice.example/userapply/upuserNickname.php",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonobj = new JSONObject(response);
							// A reply without "ret" gives the user no feedback; malformed JSON
							// fails like a refused change.
							if (jsonobj.has("ret")) {
								String res = jsonobj.getString("ret");
								if ("1".endsWith(res)) {
									Toast.makeText(UserNicknameActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
									OblemexApplication.uName = name;
									// Result code 20 reaches the launching activity only on this
									// success path; every other outcome leaves the result unset.
									setResult(20);
									finish();
									UserNicknameActivity.this.overridePendingTransition(R.anim.translate_between_interface_left_in, R.anim.translate_between_interface_right_out);
								} else {
									Toast.makeText(UserNicknameActivity.this,
											"修改失败", Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(UserNicknameActivity.this,
									"修改失败", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(UserNicknameActivity.this,
								"网络异常，稍后再试！", Toast.LENGTH_SHORT).show();
					}
				}) {
			// Volley calls getParams to build the form-encoded POST body, so the phone field
			// carries the stored userName value alongside the password and the new nickname.
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userphone", user);
				map.put("password", password);
				map.put("nickname", name);
				return map;
			}
		};
		VolleyLoader.getInstance().getRequestQueue().add(nicknameRequest);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.translate_between_interface_left_in, R.anim.translate_between_interface_right_out);
		super.onBackPressed();
	}
}
