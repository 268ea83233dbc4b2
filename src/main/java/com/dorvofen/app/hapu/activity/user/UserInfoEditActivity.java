/*
 * Lets the current user edit profile fields: avatar, birthday, sex and location on this screen,
 * with other fields edited in child screens opened for a result. Each direct edit calls
 * updateByField. That method posts the base profile fields with the changed ones overlaid, and on
 * success writes them into the cached user, redraws via initView and sets RESULT_CODE_UPDATE_OK.
 * Location comes from an area picker whose results arrive in onActivityResult, where a
 * province-only result chains a city picker before saving.
 */
package com.dorvofen.app.hapu.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.util.SelectAreaActivity;
import com.dorvofen.app.hapu.activity.util.SelectCityActivity;
import com.dorvofen.app.hapu.activity.util.SelectProvinceActivity;
import com.dorvofen.app.hapu.model.UserInfo;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.pub.OssFolderEnum;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.task.network.OSSUploadUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.WheelDateView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 修改个人资料
 **/
public class UserInfoEditActivity extends BaseActivity {

	UserInfo userInfo;

	AsyncLoader loaderHead;

	/**
	 * Location parts collected across picker results, so a province from one result can be saved
	 * together with a city from a later one.
	 */
	String city, cityName, province;

	String sex;

	public static final int RESULT_CODE_UPDATE_OK = 443234;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_edit);
		
		loaderHead = new AsyncLoader(this);

		initView();
	}

	/**
	 * The picked, cropped image is uploaded first. The upload callback is moved onto the UI thread
	 * before views are touched. The stored avatar URL is the server image prefix joined with the
	 * returned path.
	 */
	public void selectImage(View v) {
		selectImage(1, true, new OnImageSelectListener() {
			@Override
			public void onSelect(final String imgPath) {
				OSSUploadUtil.uploadAsync(OssFolderEnum.USER_PORTRAIT.getFilePath(),
						new File(imgPath), new OSSUploadUtil.OnUploadListener() {
							@Override
							public void onResult(final boolean ok, final String imgUrl) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (ok) {
											String url = SysConstant.SERVER_URL_SHOW_IMAGE + imgUrl;
											updateByField("headPortrait", url);
										} else {
											showToast("上传图片失败");
										}
									}
								});
							}
						});
			}
		});
	}

	/**
	 * Redraws every field from the cached user, and runs again after each successful save.
	 */
	private void initView() {
		userInfo = getCurrentUserInfo();
		setTextView(R.id.txtNickName, userInfo.getNickName());
		setTextView(R.id.txtContent, userInfo.getPersonalProfile());
		setTextView(R.id.txtBirthday, userInfo.getBirthday());
		try {
			// A city that parses as an integer is shown by its cityName. A non-numeric or null
			// city throws, and the raw city text is shown instead.
			Integer.parseInt(userInfo.getCity());
			setTextView(R.id.txtLocation, userInfo.getCityName());
		} catch (Exception e) {
			setTextView(R.id.txtLocation, userInfo.getCity());
		}
		setTextView(R.id.txtSex, userInfo.getSexName());
		setTextView(R.id.txtUserNo, userInfo.getUserId());

		ImageView imgHead = (ImageView) findViewById(R.id.imgHead);
		loaderHead.displayImage(userInfo.getHeadPortrait(), imgHead);
	}

	/**
	 * 修改用户昵称
	 */
	public void toUpdateNickName(View view) {
		startActivityForResult(new Intent(this, EditNickNameActivity.class), 10);
	}

	public void toUpdateHaPuNo(View view) {
	}

	public void toEditContent(View view) {
		startActivityForResult(new Intent(this, EditContentActivity.class), 10);
	}

	/**
	 * city is cleared so a stale value is not carried into this pick. The area picker gets level 2
	 * and request code 100.
	 */
	public void selectArea(View view) {
		city = null;
		Intent intent = new Intent(this, SelectAreaActivity.class);
		intent.putExtra("level",2);
		startActivityForResult(intent, 100);
	}

	public void selectBirthday(View view) {
		new WheelDateView(this, new OnDateSelectListener() {
			@Override
			public void onSelect(int year, int month, int day, String birth) {
				updateByField("birthday", birth);
			}
		}).show();
	}

	public void selectSex(View view) {
		showBottomMenu("修改性别", new String[]{"男", "女"}, new OnMenuSelectListener() {
			@Override
			public void onSelect(int index, String menu) {
				setTextView(R.id.txtSex, menu);
				// Menu index 0 maps to "1" and any other index to "2". The label is updated before
				// the server confirms.
				sex = index == 0 ? "1" : "2";
				updateByField("sex", sex);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each of these child result codes reloads the cached user and redraws. These three checks
		// run independently of the picker chain below.
		if (resultCode == EditNickNameActivity.RESULT_CODE_UPDATE_OK) {
			userInfo = getCurrentUserInfo();
			initView();
		}
		if (resultCode == EditHaPuNoActivity.RESULT_CODE_UPDATE_OK) {
			userInfo = getCurrentUserInfo();
			initView();
		}
		if (resultCode == EditContentActivity.RESULT_CODE_UPDATE_OK) {
			userInfo = getCurrentUserInfo();
			initView();
		}
		if (resultCode == SelectProvinceActivity.RESULT_CODE_SELECT_OK) {
			province = data.getStringExtra("province");
			city = data.getStringExtra("city");

			// If the area picker gave only a province, a city picker is opened next. Its result
			// arrives as SelectCityActivity.RESULT_CODE_SELECT_OK, and the kept province is saved with it.
			if (ToolUtil.stringIsNull(city)) {
				Intent intent = new Intent(this, SelectCityActivity.class);
				intent.putExtra("regionsId", data.getStringExtra("regionsId"));
				startActivityForResult(intent, 100);
			}
		} else if (resultCode == SelectCityActivity.RESULT_CODE_SELECT_OK) {
			city = data.getStringExtra("city");
			cityName = data.getStringExtra("cityName");
			updateByField(new String[]{"city", "cityName", "province"}, new String[]{city, cityName, province});
		} else if (resultCode == SelectAreaActivity.RESULT_CODE_SELECT_OK) {
			city = data.getStringExtra("regionsId");
			cityName = data.getStringExtra("regionname");
			province = data.getStringExtra("parentId");
			updateByField(new String[]{"city", "cityName", "province"}, new String[]{city, cityName, province});
		}
		// The child screens save the user themselves, so the caller is told to reload it.
		setResult(RESULT_CODE_UPDATE_OK);
	}

	public void updateByField(String field, String value) {
		updateByField(new String[]{field}, new String[]{value});
	}

	/**
	 * field and value are parallel arrays, and value must be at least as long as field. Each
	 * request starts from the cached birthday, headPortrait, mobile, nickName and sex, then
	 * overlays the given pairs. A later duplicate field wins, and fields outside the base set,
	 * such as city or province, are simply added.
	 */
	public void updateByField(final String[] field, final String[] value) {
		Map<String, String> map = new HashMap<>();

		map.put("birthday", userInfo.getBirthday());
		map.put("headPortrait", userInfo.getHeadPortrait());
		map.put("mobile", userInfo.getMobile());
		map.put("nickName", userInfo.getNickName());
		map.put("sex", userInfo.getSex());
		for (int i = 0; i < field.length; i++) {
			map.put(field[i], value[i]);
		}

		HttpUtil.doPost("user/updateUser.html", ToolUtil.mapToJson(map),
				new OnHttpResultListener("正在保存...") {
					@Override
					public void onResult(ActionResult result) {
						hideWait();
						if (result.isSuccess()) {
							showToast("设置成功");
							// The cached user changes only after the server accepts, so a failed
							// save leaves it as it was.
							for (int i = 0; i < field.length; i++) {
								userInfo.put(field[i], value[i]);
							}
							updateCurrentUserInfo(userInfo);
							setResult(RESULT_CODE_UPDATE_OK);
							initView();
						} else {
							showToast(result.getMessage());
						}
					}
				});
	}
}
