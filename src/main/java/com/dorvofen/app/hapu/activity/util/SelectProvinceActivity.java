/*
 * Loads every province from the server and returns the tapped one to the caller as the activity
 * result. onCreate binds the empty dataList to a SimpleAdapter showing "regionname" and starts
 * DataTask. doInBackground fetches the rows and adds alias keys, and onPostExecute either swaps
 * them into dataList and refreshes the adapter or shows the error text. A click copies every key
 * of the row, aliases included, into Intent extras and finishes with RESULT_CODE_SELECT_OK.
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
import com.dorvofen.app.hapu.task.AsyncTask;
import com.dorvofen.app.hapu.task.network.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectProvinceActivity extends BaseActivity
{
	List<Map<String,String>> dataList=new ArrayList<Map<String,String>>();
	SimpleAdapter adapter;
	ListView listView;
	View headView;
	public final static int RESULT_CODE_SELECT_OK=10006546 ;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_select_province_info_list);
		setTextView(R.id.txtTitle,"地区");
		listView=(ListView)findViewById(R.id.listView);
		adapter=new SimpleAdapter(this,dataList,R.layout.public_select_base_info_list_render,new String[]{"regionname"},new int[]{R.id.txtDesc})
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
		new DataTask().execute();
	}
	class DataTask extends AsyncTask
	{
		/**
		 * Filled only on success; onPostExecute reads it only when the status string is "success",
		 * so it is never used while null.
		 */
		List<Map<String,String>> loaded;

		@Override
		public String doInBackground(String[] p1)
		{
			try
			{
				Map<String,String> map=new HashMap<String,String>();
				ActionResult result=HttpUtil.doPost("regions/getAllProvincesInfo.html",map);
				if(result.isSuccess())
				{
					// The rows are prepared on the background thread and moved into dataList
					// in onPostExecute.
					loaded=new ArrayList<Map<String,String>>(result.getResultList());
					for(Map<String,String> mm:loaded){
					    // Each row gains "province" and "provinceName" copies of "regionsId" and
					    // "regionname", so callers get the region under both key pairs; a row with
					    // regionsId 11 also carries province 11.
					    mm.put("province",mm.get("regionsId"));
					    mm.put("provinceName",mm.get("regionname"));
                    }

					// This literal is the status onPostExecute compares against; any other string,
					// whether the server message or the fixed failure text, is shown as a toast.
					return "success";
				}
				else
				{
					return result.getMessage();
				}
			}
			catch (Exception e)
			{
				// Any exception, such as a network failure, becomes a fixed failure text instead
				// of propagating out of the task.
				e.printStackTrace();
				return "获取信息失败";
			}
		}


		@Override
		protected void onPostExecute(String result)
		{

			if(result.equals("success"))
			{
				dataList.clear();
				dataList.addAll(loaded);
				adapter.notifyDataSetChanged();
			}
			else
			{
				showToast(result);
			}

		}
	}
}
