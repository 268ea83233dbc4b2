/*
 * Lists the user's friends page by page and returns the tapped friend's data as the activity
 * result. SmartLoadMoreView is built over the same listView, adapter and dataList and handles
 * paging, while pull-to-refresh just asks it to reload. getData answers page requests with a
 * zero-based page number and reports the total on the first page. getView fills each row from its
 * map, choosing the sex icon and loading the head portrait, and a click hands the row map to
 * putIntent before finishing with RESULT_CODE_SELECT_OK.
 */
package com.dorvofen.app.hapu.activity.util;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.view.CustListView;
import com.dorvofen.app.hapu.view.NoDataViewManager;
import com.dorvofen.app.hapu.view.SmartLoadMoreView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectFriendActivity extends BaseActivity
{
	List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	public final static int RESULT_CODE_SELECT_OK = 3322221;
	SimpleAdapter adapter;
	CustListView listView;
	AsyncLoader loaderHead;
	SmartLoadMoreView loadMoreView;
	private SmartRefreshLayout refreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_select_friend);
		setTextView(R.id.txtTitle, "选择好友");
		loaderHead = new AsyncLoader(this, R.drawable.default_image_01, false);
		listView = (CustListView) findViewById(R.id.listView);
		refreshLayout = ((SmartRefreshLayout) findViewById(R.id.refreshLayout));
		refreshLayout.setOnRefreshListener(new OnRefreshListener()
										   {
											   @Override
											   public void onRefresh(RefreshLayout refreshLayout)
											   {
												   // loadMoreView is only assigned further down in
												   // onCreate, so this listener relies on that
												   // assignment having happened before any refresh
												   // fires.
												   loadMoreView.reload();
											   }
										   }
		);
		adapter = new SimpleAdapter(this, dataList, R.layout.public_select_friend_list_render, new String[]{"nickName", "city"}, new int[]{R.id.txtNickName, R.id.txtCityName})
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View view = super.getView(position, convertView, parent);
				final Map<String, String> map = dataList.get(position);
				// super.getView already binds nickName and city; these calls set them again and
				// add the counts by string concatenation, e.g. "12" becomes "12动态".
				setTextView(R.id.txtNickName, map.get("nickName"), view);
				setTextView(R.id.txtCityName, map.get("city"), view);
				setTextView(R.id.txtDynamicNumber, map.get("dynamicNumber") + "动态", view);
				setTextView(R.id.txtFansNumber, map.get("fansNumber") + "粉丝", view);
				ImageView imgHead = (ImageView) view.findViewById(R.id.imgHead);
				loaderHead.displayImage(map.get("headPortrait"), imgHead);
				ImageView imgSex = (ImageView) view.findViewById(R.id.imgSex);
				// Only the exact string "2" selects the women icon; a missing key, null or any
				// other value falls through to the man icon.
				if(map.get("sex") != null && map.get("sex").equals("2"))
				{
					imgSex.setImageDrawable(getResources().getDrawable(R.drawable.women_icon));
				}
				else
				{
					imgSex.setImageDrawable(getResources().getDrawable(R.drawable.man_icon));
				}
				view.setOnClickListener(new View.OnClickListener()
										{
											@Override
											public void onClick(View view)
											{
												Intent intent = putIntent(new Intent(), map);
												setResult(RESULT_CODE_SELECT_OK, intent);
												finish();
											}
										}
				);
				// imgRight is made visible on every bind, so recycled row views show it too.
				view.findViewById(R.id.imgRight).setVisibility(View.VISIBLE);
				return view;
			}
		};
		loadMoreView = new SmartLoadMoreView(this, listView, adapter, dataList);
		loadMoreView.setNoDataView(new NoDataViewManager(this, R.drawable.icon_no_data_02, "暂无好友信息").createView());
		loadMoreView.init(refreshLayout);
	}


	@Override
	public List getData(int currentPage)
	{
		try
		{
			Map<String, String> map = new HashMap<String, String>();
			// Page size comes from SysConstant.PAGE_LIMIT; the server page is one-based, so
			// currentPage 0 is sent as "1" and currentPage 1 as "2".
			map.put("row", SysConstant.PAGE_LIMIT);
			map.put("page", (currentPage + 1) + "");
			ActionResult result = HttpUtil.doPost("userFollow/queryMyFriends.html", map);
			// Only the first page sets the total count, so later pages never overwrite it.
			if(currentPage == 0)
			{
				loadMoreView.setDataCount(result.getTotal());
			}
			return result.getResultList();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return new ArrayList();
		}
	}

}
