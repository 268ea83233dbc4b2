/*
 * Lets a new user pick interest themes and then registers the account. onCreate reads profile and
 * social-binding extras, and QQCacheManager supplies the theme list, which initList lays out three
 * per row. Tapping a cell toggles its checkbox and adds or removes that theme id in selectList.
 * refreshBtn then enables the finish button once three are chosen. submit and submitNone both go
 * through submitData, which posts the registration, merges the reply into the current user info
 * and closes with RESULT_CODE_SET_OK.
 */
package com.dorvofen.app.hapu.activity.index;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiguang.share.qqmodel.QQ;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.weibo.SinaWeibo;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.cache.QQCacheManager;
import com.dorvofen.app.hapu.model.UserInfo;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.widget.CustCheckBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectSocialActivity extends BaseActivity {

	/**
	 * Returned to the caller only after registration succeeds.
	 */
	public static final int RESULT_CODE_SET_OK = 123444;

	LinearLayout contentList;

	/**
	 * Despite the wx prefix these hold the open id and nickname of whichever platform bindType
	 * names; submitData sends them under wx, qq or weibo keys accordingly.
	 */
	String  wxOpenId, wxNickName;
	String sex;
	String birthday;
	String bindType;

	/**
	 * Theme ids currently ticked, in tick order; its size drives both the button state and the
	 * minimum-three rule.
	 */
	List<String> selectList = new ArrayList<String>();
	AsyncLoader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_select_social);

		sex = getIntent().getStringExtra("sex");
		birthday = getIntent().getStringExtra("birthday");
		wxOpenId = getIntent().getStringExtra("wxOpenId");
		wxNickName = getIntent().getStringExtra("wxNickName");
		bindType = getIntent().getStringExtra("bindType");
		
		loader = new AsyncLoader(this, R.drawable.default_image_01, false);
		
		contentList = (LinearLayout) findViewById(R.id.contentList);
		// Empties the container before initList adds one row per three themes.
		contentList.removeAllViews();

		new QQCacheManager(this).getAllQQTypeList(new QQCacheManager.OnResultListener() {

			@Override
			public void onResult(List<Map<String, String>> result) {
				initList(result);
			}
		});

	}

	/**
	 * 提交数据
	 */
	public void submit(View v) {
		
		// Rejects only one or two selections; an empty list passes and submits an empty themeIds,
		// the same as submitNone.
		if(selectList.size() > 0 && selectList.size() < 3){
			showToast("至少选择3个兴趣");
			return;
		}

		// Builds a comma-separated id list: for ids 4, 7 and 9 the loop gives "4,7,9,", and the
		// trailing comma is then cut to leave "4,7,9".
		String qqList = "";
		for (int i = 0; i < selectList.size(); i++) {
			qqList += selectList.get(i) + ",";
		}
		
		if(ToolUtil.stringNotNull(qqList)){
			qqList = qqList.substring(0, qqList.length() - 1);
		}
		
		submitData(qqList);

	}

	/**
	 * Skips theme selection and registers with an empty themeIds value.
	 */
	public void submitNone(View v) {

		submitData("");
		
	}

	/**
	 * 提交创建
	 */
	private void submitData(String themesIds) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("themeIds", themesIds);

		params.put("headPortrait",  getIntent().getStringExtra("avatarPath"));

		params.put("nickName", getIntent().getStringExtra("nickName"));
		params.put("mobile",  getIntent().getStringExtra("phone"));
		
		// With no bindType, or a value matching none of the three platforms, no social fields are
		// sent.
		if(bindType != null){
			if(bindType.equals(Wechat.Name)){
				params.put("wxOpenId",  wxOpenId);
				params.put("wxNickName", wxNickName);
			}else if(bindType.equals(QQ.Name)){
				params.put("qqOpenId", wxOpenId);
				params.put("qqNickName", wxNickName);
			}else if(bindType.equals(SinaWeibo.Name)){
				params.put("weiboOpenId",  wxOpenId);
				params.put("weiboNickName",  wxNickName);
			}
		}
		params.put("birthday",  birthday);
		params.put("sex",  sex);
		HttpUtil.doPost("user/register.html", params,
				new OnHttpResultListener() {

					@Override
					public void onResult(ActionResult result) {

						if (result.isSuccess()) {
							
							// Merges every reply field into the current user, then sets id and
							// token explicitly from the "userNo" and "token" keys.
							UserInfo user = getCurrentUserInfo();
							
							user.putAll(result.getMapList());
							
							user.setUserId(result.getMapList().get("userNo"));
							user.setToken(result.getMapList().get("token"));
							
							if(bindType != null){
								if(bindType.equals(Wechat.Name)){
									user.setWxOpenId(wxOpenId);
									user.setWxNickName(wxNickName);
								}else if(bindType.equals(QQ.Name)){
									user.setQqOpenId(wxOpenId);
									user.setQqNickName(wxNickName);
								}else if(bindType.equals(SinaWeibo.Name)){
									user.setWeiboOpenId(wxOpenId);
									user.setWeiboNickName(wxNickName);
								}
							}
							
							
							// Saved before setResult and finish, so the caller gets the result
							// only after the user info is updated.
							updateCurrentUserInfo(user);
							
							user = getCurrentUserInfo();
							
							setResult(RESULT_CODE_SET_OK);
							finish();
						}else{
							
							showToast(result.getMessage());
						}
						
					}
				});

	}

	/**
	 * 初始化表格
	 * 
	 * @param myList
	 */
	private void initList(List<Map<String, String>> myList) {
		
		// Drops the first entry whose themeId is "-1"; the break ends the scan right after
		// removal, so the loop never continues over the shortened list.
		for (int i = 0; i < myList.size(); i++) {
			if(myList.get(i).get("themeId").equals("-1")){
				myList.remove(myList.get(i));
				break;
			}
		}

		// Steps three entries at a time: seven themes give rows starting at 0, 3 and 6, and the
		// last row has only one filled cell.
		for (int j = 0; j < myList.size(); j += 3) {

			// First
			Map<String, String> map0 = null;
			// Reading past the end throws and leaves the map null, which initItem treats as an
			// empty cell.
			try {
				map0 = myList.get(j);
			} catch (Exception e) {
			}

			// second
			Map<String, String> map1 = null;
			try {
				map1 = myList.get(j + 1);
			} catch (Exception e) {
			}

			// third
			Map<String, String> map2 = null;
			try {
				map2 = myList.get(j + 2);
			} catch (Exception e) {
			}

			LinearLayout item = (LinearLayout) getLayoutInflater().inflate(
					R.layout.index_select_social_item, null);

			// INVISIBLE rather than GONE keeps empty cells taking space, so a partial last row
			// stays aligned with the full rows.
			item.getChildAt(0).setVisibility(View.INVISIBLE);
			item.getChildAt(1).setVisibility(View.INVISIBLE);
			item.getChildAt(2).setVisibility(View.INVISIBLE);

			initItem(map0, item.getChildAt(0));
			initItem(map1, item.getChildAt(1));
			initItem(map2, item.getChildAt(2));

			contentList.addView(item);

		}

	}

	private void initItem(final Map<String, String> map, View convertView) {

		if (map != null) {
			convertView.setVisibility(View.VISIBLE);
			
			ImageView imageView = (ImageView) convertView.findViewById(R.id.imgIcon);
			
			loader.displayImage(map.get("themeIco"),imageView);
			
			((TextView) convertView.findViewById(R.id.txtDesc)).setText(map.get("themeName"));
			
			final CustCheckBox checkBox = (CustCheckBox) convertView.findViewById(R.id.checkbox);
			checkBox.setOnCheckChangeListener(new CustCheckBox.OnCheckChangeListener() {
				
				@Override
				public void onChecked(boolean isChecked) {
					// Keeps selectList in step with the checkbox whenever it reports a change.
					if(isChecked){
						selectList.add(map.get("themeId"));
					}else{
						selectList.remove(map.get("themeId"));
					}
					refreshBtn();
				}
			});
			
			// Makes the whole cell a toggle for its checkbox, updating selectList and the button
			// the same way.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					checkBox.setChecked(!checkBox.isChecked());
					if(checkBox.isChecked()){
						selectList.add(map.get("themeId"));
					}else{
						selectList.remove(map.get("themeId"));
					}
					refreshBtn();
				}
			});

		}

	}

	/**
	 * 刷新按钮
	 */
	private void refreshBtn() {
		// Three or more selections give a blue, clickable "done" button.
		if(selectList.size() >= 3){
			
			findViewById(R.id.btn_next).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_jianbian_blue_22dp_normal));
			findViewById(R.id.btn_next).setClickable(true);
			setTextView(R.id.btn_next, "完成");
		}else{
			// Below three the button stays grey and unclickable; with none it prompts to follow at
			// least three interests, and with one or two it reads "done".
			if(selectList.size() <= 0){
				setTextView(R.id.btn_next, "至少关注3个兴趣");
			}else{
				setTextView(R.id.btn_next, "完成");
			}
			
			findViewById(R.id.btn_next).setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gray_corner_touming_22dp_normal));
			findViewById(R.id.btn_next).setClickable(false);
			
			
		}
		
	}

}
