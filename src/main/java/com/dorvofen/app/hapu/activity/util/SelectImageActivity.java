/*
 * Lets the user pick media from device storage in a grid and returns their paths as the activity
 * result. onCreate reads maxCount, useCamera, onlyVideo and any preselected paths from the Intent
 * and builds the grid adapter. Media is then loaded only once storage is mounted and write
 * permission is granted, either right away or from the permission callback. The load callback
 * stores the folders and, on the UI thread, shows the first folder and reapplies the preselected
 * paths. A popup lists the folders for switching, and submit copies the adapter's selection into
 * mSelectedImages and finishes with RESULT_CODE_SELECT_OK.
 */
package com.dorvofen.app.hapu.activity.util;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.donkingliang.imageselector.adapter.ImageAdapter;
import com.donkingliang.imageselector.entry.Folder;
import com.donkingliang.imageselector.entry.Image;
import com.donkingliang.imageselector.model.ImageModel;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qiu.niorgai.StatusBarCompat;

public class SelectImageActivity extends BaseActivity
{
	public final static int RESULT_CODE_SELECT_OK = 342223411;
	private static final int PERMISSION_WRITE_EXTERNAL_REQUEST_CODE = 0x00000011;
	/**
	 * Overwritten in onCreate from the "maxCount" extra, which defaults to 1; a value of exactly 1
	 * switches the grid to single selection.
	 */
	private int mMaxCount = 9;
	private boolean isSingle = false;
	private boolean useCamera = false;
	private RecyclerView rvImage;
	private GridLayoutManager mLayoutManager;
	private ImageAdapter mAdapter;
	private TextView tvFolderName;
	/**
	 * Tracks whether the folder popup is showing; openFolder and closeFolder check it so each acts
	 * only once per open.
	 */
	private boolean isOpenFolder;
	private Folder mFolder;
	private ArrayList<Folder> mFolders;
	/**
	 * Starts as the caller's preselected paths and is reused to hold the paths sent back on
	 * submit.
	 */
	private ArrayList<String> mSelectedImages;
	PopupWindow popupWindow;

	TextView btnConfirm;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.black));
		setContentView(R.layout.dynamic_add_tab_image);

		rvImage = ((RecyclerView) findViewById(R.id.rv_image));
		tvFolderName = ((TextView) findViewById(R.id.txtTopTitle2));

		btnConfirm = ((TextView) findViewById(R.id.btnConfirm));
		onlyVideo = getIntent().getBooleanExtra("onlyVideo", false);
		mMaxCount = getIntent().getIntExtra("maxCount", 1);
		useCamera = getIntent().getBooleanExtra("useCamera", false);

		if(mMaxCount == 1)
		{
			isSingle = true;
		}

		mSelectedImages = getIntent().getStringArrayListExtra("selected");
		// An absent or empty extra becomes a fresh list, so later code can call clear and add on
		// it without null checks.
		if(mSelectedImages == null || mSelectedImages.size() <= 0)
		{
			mSelectedImages = new ArrayList<>();
		}
		// Must run before loading, because the load callback and setFolder both need mAdapter;
		// setFolder silently does nothing while mAdapter is null.
		initImageList();

		checkPermissionAndLoadImages();
		// If preselected images are restored later, the load callback recomputes this count from
		// the adapter.
		setSelectImageCount(0);//默认一进来是有0张图片的。
	}


	boolean onlyVideo = false;


	public void submit(View view)
	{
		// An empty selection keeps the screen open with a toast instead of returning an empty
		// list.
		if(mAdapter.getSelectImages() != null && mAdapter.getSelectImages().size()>0)
		{
			// Clearing first means preselected paths the user deselected are dropped; only the
			// adapter's current selection is sent under "images".
			mSelectedImages.clear();
			for(Image image : mAdapter.getSelectImages())
			{
				mSelectedImages.add(image.getPath());
			}
			Intent data = new Intent();
			data.putStringArrayListExtra("images", mSelectedImages);
			setResult(RESULT_CODE_SELECT_OK, data);
			finish();
		}
		else
		{
			showToast("请选择至少一张图片");
		}
	}

	private void initImageList()
	{
		// Three columns in portrait, five in landscape.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			mLayoutManager = new GridLayoutManager(this, 3);
		}
		else
		{
			mLayoutManager = new GridLayoutManager(this, 5);
		}
		rvImage.setLayoutManager(mLayoutManager);

		mAdapter = new ImageAdapter(this, mMaxCount, isSingle, false);
		rvImage.setAdapter(mAdapter);
		mAdapter.setPreviewFlag(false);
		((SimpleItemAnimator) rvImage.getItemAnimator()).setSupportsChangeAnimations(false);
		// mFolders is normally still null here because media loads afterwards; this branch applies
		// only when folders already exist.
		if(mFolders != null && !mFolders.isEmpty())
		{
			setFolder(mFolders.get(0));
		}


		mAdapter.setOnImageSelectListener(new ImageAdapter.OnImageSelectListener()
										  {

											  @Override
											  public void OnImageSelect(Image image, boolean isSelect, int selectCount)
											  {
												  // Keeps the confirm button's enabled state and label
												  // in step with every selection change.
												  setSelectImageCount(selectCount);
											  }
										  }
		);

		mAdapter.setOnItemClickListener(new ImageAdapter.OnItemClickListener()
										{

											@Override
											public void OnItemClick(Image image, int position)
											{
											}

											@Override
											public void OnCameraClick()
											{
											}
										}
		);



	}

	private void setSelectImageCount(int selectImageCount)
	{
		// Example: with maxCount 9 and 3 picked the label reads "下一步(3/9)"; single mode always
		// shows "下一步", and maxCount 0 or below drops the limit, giving "下一步(3)".
		if(selectImageCount == 0)
		{
			btnConfirm.setEnabled(false);
			btnConfirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gray_corner_touming_22dp_normal));
			btnConfirm.setText("下一步");
		}
		else
		{
			btnConfirm.setEnabled(true);
			btnConfirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_jianbian_blue_22dp_normal));
			if(isSingle)
			{
				btnConfirm.setText("下一步");
			}
			else
			{
				if(mMaxCount > 0)
				{
					btnConfirm.setText("下一步(" + selectImageCount + "/" + mMaxCount + ")");
				}
				else
				{
					btnConfirm.setText("下一步(" + selectImageCount + ")");
				}
			}
		}
	}


	private void checkPermissionAndLoadImages()
	{
		// Without mounted external storage nothing is loaded and no permission is requested, so
		// the grid stays empty.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			return;
		}


		if(ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
		{
			//加载图片
			loadImageForSDCard();

		}
		else
		{

			// When this activity is embedded in a parent, the request is made through the parent
			// activity instead.
			ActivityCompat.requestPermissions(getParent() != null ? getParent() : this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_EXTERNAL_REQUEST_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{

		// A denied permission or an empty result array leaves the grid empty with no message.
		if(requestCode == PERMISSION_WRITE_EXTERNAL_REQUEST_CODE && grantResults.length > 0)
		{
			if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				loadImageForSDCard();
			}
		}
	}

	//扫描图片
	private void loadImageForSDCard()
	{
		ImageModel.loadImageForSDCard(this, onlyVideo, onlyVideo, new ImageModel.DataCallback()
		{
			@Override
			public void onSuccess(ArrayList<Folder> folders)
			{
				// Folders are stored directly, but all view changes below are posted to the UI
				// thread.
				mFolders = folders;
				runOnUiThread(new Runnable()
							  {
								  @Override
								  public void run()
								  {
									  if(mFolders == null || mFolders.isEmpty())
									  {

									  }
									  else
									  {
										  // The camera option is applied only to the first folder,
										  // which is the one shown initially.
										  mFolders.get(0).setUseCamera(useCamera);
										  setFolder(mFolders.get(0));

										  //已经选择的图片
										  if(mSelectedImages != null && mAdapter != null)
										  {
											  // Preselected paths are applied after the first
											  // folder is shown, and the button count is read back
											  // from the adapter rather than from mSelectedImages.
											  mAdapter.setSelectedImages(mSelectedImages);
											  //选中图片
											  setSelectImageCount(mAdapter.getSelectImages().size());

										  }
									  }

								  }
							  }
				);
			}
		}
		);

	}


	//打开文件夹
	public void showImageForlder(View view)
	{
		if(isOpenFolder)
		{
			closeFolder();
		}
		else
		{
			openFolder();
		}
	}


	//文件夹选择
	private void openFolder()
	{
		// Does nothing before folders have loaded or while the popup is already open.
		if(!isOpenFolder && mFolders != null)
		{
			View mFolderView = getLayoutInflater().inflate(R.layout.public_image_selecter_forlder, null);
			ListView listView = (ListView) mFolderView.findViewById(R.id.listView);

			// Rebuilt on each open from mFolders in the same order, so a row index here is also
			// the folder's index in mFolders.
			final List<Map<String, String>> forderList = new ArrayList<Map<String, String>>();

			for(int i = 0; i < mFolders.size(); i++)
			{
				Folder folder = mFolders.get(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", folder.getName());

				// A folder with no images makes get(0) throw; the catch then records a count of
				// "0" and an empty image path.
				try
				{
					map.put("imageCount", folder.getImages().size() + "");
					map.put("imageUrl", folder.getImages().get(0).getPath());
				}
				catch(Exception e)
				{
					map.put("imageCount", "0");
					map.put("imageUrl", "");
				}

				forderList.add(map);

			}


			listView.setAdapter(new SimpleAdapter(this, forderList, R.layout.public_image_selecter_forlder_item, new String[]{"name", "imageCount"}, new int[]{R.id.txtDesc, R.id.txtCount})
			{
				@Override
				public View getView(final int index, View convertView, ViewGroup parent)
				{
					final View view = super.getView(index, convertView, parent);

					final Map<String, String> imm = forderList.get(index);

					ImageView imgLogo = (ImageView) view.findViewById(R.id.imgLogo);

					Uri imageUri = ToolUtil.getContentUri(SelectImageActivity.this, imm.get("imageUrl"));

					RequestOptions options = new RequestOptions();
					options.diskCacheStrategy(DiskCacheStrategy.NONE);

					Glide.with(SelectImageActivity.this).load(imageUri).placeholder(R.drawable.default_image_01).apply(options).into(imgLogo);

					view.setOnClickListener(new View.OnClickListener()
											{
												@Override
												public void onClick(View v)
												{
													// Picking a folder swaps the grid contents via
													// setFolder, then closes the popup.
													setFolder(mFolders.get(index));
													closeFolder();
												}
											}
					);

					return view;

				}
			}


			);

			popupWindow = new PopupWindow(mFolderView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setTouchable(true);
			popupWindow.setTouchInterceptor(
					new View.OnTouchListener()
					{

						@Override

						public boolean onTouch(View v, MotionEvent event)
						{
							return false;
							//这里如果返回true的话，touch事件将被拦截
							//拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
						}
					}
			);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			// Dismissal by an outside touch also runs closeFolder, so the open flag and background
			// alpha are restored however the popup closes.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
			{
				@Override
				public void onDismiss()
				{
					closeFolder();
				}
			});
			popupWindow.showAsDropDown(findViewById(R.id.contentTitle));
			isOpenFolder = true;
			// Passes 0.8 to setBackgroundAlpha while the popup is open; closeFolder passes 1.0
			// back.
			setBackgroundAlpha(0.8F);
		}
	}

	private void closeFolder()
	{
		if(isOpenFolder)
		{
			if((popupWindow != null) && popupWindow.isShowing())
			{
				popupWindow.dismiss();
				// Dropping the reference means the next openFolder builds a new popup from
				// scratch.
				popupWindow = null;
			}
			isOpenFolder = false;
			setBackgroundAlpha(1.0F);
		}
	}

	private void setFolder(Folder folder)
	{
		// Re-selecting the folder already shown does nothing; otherwise the title, scroll position
		// and grid contents all switch to the new folder.
		if(folder != null && mAdapter != null && !folder.equals(this.mFolder))
		{
			this.mFolder = folder;
			tvFolderName.setText(folder.getName());
			rvImage.scrollToPosition(0);
			mAdapter.refresh(folder.getImages(), folder.isUseCamera());
		}
	}



}
