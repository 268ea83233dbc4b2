/*
 * Shows a list of logistics companies fetched from the server and returns the tapped row to the
 * caller as the activity result. onCreate binds the initially empty dataList to a SimpleAdapter,
 * then posts a request whose listener refills that same list and refreshes the adapter. A row
 * click copies every key of the row's map into Intent extras, sets RESULT_CODE_SELECT_OK and
 * finishes.
 */
package com.dorvofen.app.hapu.activity.util;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectExpressActivity extends BaseActivity
{
	SimpleAdapter adapter;
	ListView listView;
	/**
	 * Shared by the adapter and the HTTP listener; the adapter holds this exact list object, so it
	 * must be cleared and refilled in place, never reassigned.
	 */
	List<Map<String,String>> dataList=new ArrayList<Map<String,String>>();
	public final static int RESULT_CODE_SELECT_OK=10006547 ;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_select_province_info_list);
		setTextView(R.id.txtTitle,"选择快递公司");
		listView=(ListView) findViewById(R.id.listView);
		// Rows display only the "name" key, yet the click handler below forwards every key of the
		// row map, so callers receive all fields the server returned.
		adapter=new SimpleAdapter(this,dataList,R.layout.public_select_base_info_list_render,new String[]{"name"},new int[]{R.id.txtDesc})
		{
			@Override
			public View getView(int position,  View convertView, ViewGroup parent)
			{
				View view=super.getView(position, convertView, parent);
				final Map<String,String> map=dataList.get(position);
				view.setOnClickListener(new View.OnClickListener()
										{
											@Override
											public void onClick(View view)
											{
												Iterator<String> iterator=map.keySet().iterator();
												Intent intent=new Intent();
												while(iterator.hasNext())
												{
													String key=iterator.next();
													intent.putExtra(key,map.get(key));
												}
												setResult(RESULT_CODE_SELECT_OK,intent);
												finish();
											}
										}
				);
				return view;
			}
		};
		listView.setAdapter(adapter);
		HttpUtil.doPost("logistics/getCommonLogisticsInfo.html", "", new OnHttpResultListener()
		{
			@Override
			public void onResult(ActionResult result)
			{

				// On failure the current rows stay as they are and only the server message is
				// shown.
				if(result.isSuccess())
				{
					dataList.clear();
					dataList.addAll(result.getResultList());
					adapter.notifyDataSetChanged();
				}
				else
				{
					showToast(result.getMessage());
				}
			}
		});

	}
}
