/*
 * Shows the current user's comment notices as a paged list. Each row shows the commenter's avatar
 * and nickname, the comment text, the time, and a preview of the commented post. onCreate builds
 * an adapter over dataList and hands the same list, the list view and the refresh layout to
 * SmartLoadMoreView. getData fetches one page from messageNotice/queryList with kind "2". Tapping
 * a row that has a post fetches that post's details and passes them to toDetail, which opens a
 * screen chosen by the post's kind.
 */
package com.dorvofen.app.hapu.activity.msg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.dynamic.content.ContentInfoActivity;
import com.dorvofen.app.hapu.activity.dynamic.news.NewsInfoActivity;
import com.dorvofen.app.hapu.activity.dynamic.video.ShortVideoActivity2;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;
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

/**
 * 评论消息列表Activity
 */
public class MsgPingCollectListActivity extends BaseActivity {

	CustListView listView ;
	SimpleAdapter adapter ;
	SmartLoadMoreView loadMoreView ;
	/**
	 * This one list instance backs both the adapter and SmartLoadMoreView, so getView reads by
	 * position whatever rows the loader holds.
	 */
	List<Map<String,String>> dataList = new ArrayList<Map<String,String>>() ;
	AsyncLoader loader ;
	private SmartRefreshLayout refreshLayout;
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.msg_ping_collect_list );
		// The same loader serves avatars and post previews, with default_image_01 given as its
		// default drawable.
		loader = new AsyncLoader(this, R.drawable.default_image_01, false);
		listView = (CustListView)findViewById(R.id.listView);
		refreshLayout=(SmartRefreshLayout)findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				// Refresh delegates to loadMoreView, which holds the paging state.
				loadMoreView.reload();
			}
		});

		// The empty from/to arrays mean SimpleAdapter binds no fields itself; super.getView only
		// supplies the row view, and every field is filled below.
		adapter = new SimpleAdapter(this, dataList,R.layout.msg_ping_collect_list_render,new String[] {},new int[] {}){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final View view = super.getView(position, convertView, parent);
				final Map<String, String> item = dataList.get(position);
				setTextView(R.id.txtTitle, item.get("content"),view);

				setTextView(R.id.txtCreateTime, ToolUtil.timeToStr(item.get("crtime")),view);
				// userFollowDTO and publishe arrive as JSON strings inside the row map and are
				// parsed again on each bind.
				Map<String,String> userFollowDTO = ToolUtil.jsonToMap(item.get("userFollowDTO"));
				ImageView imgHead = (ImageView)view.findViewById(R.id.imgHead) ;
				loader.displayImage(userFollowDTO.get("headPortrait"), imgHead);
				setTextView(R.id.txtNickName, userFollowDTO.get("nickName"),view);

				Map<String,String> publishe = ToolUtil.jsonToMap(item.get("publishe"));
				ImageView imgImage = (ImageView)view.findViewById(R.id.imgImage);
				ImageView imgVideo = (ImageView)view.findViewById(R.id.imgVideo);
				TextView txtText = (TextView) view.findViewById(R.id.txtText);
				// Rows are recycled, so the three preview views and the click state are reset
				// first; a row without a post then keeps no earlier row's preview or tap action.
				imgImage.setVisibility(View.GONE);
				imgVideo.setVisibility(View.GONE);
				txtText.setVisibility(View.GONE);
				view.setOnClickListener(null);
				view.setClickable(false);
				if (publishe!=null&&publishe.size()>0){
					String kind = publishe.get("kind");
					// Kind "1" or "4" shows the title as text, "2" shows the first image, and "3"
					// loads imgUrl into the video view. Any other kind shows no preview but still
					// gets the click handler.
					if (kind.equals("1")||kind.equals("4")){
						txtText.setText(publishe.get("title"));
						txtText.setVisibility(View.VISIBLE);
					}else if (kind.equals("2")){
						imgImage.setVisibility(View.VISIBLE);
						try{
							// Only the first entry from splitUrl is shown. Any exception is
							// swallowed, leaving imgImage visible without a newly loaded image.
							loader.displayImage(ToolUtil.splitUrl(publishe.get("imgUrl"))[0], imgImage);
						}catch (Exception e){}
					}else if (kind.equals("3")){
						imgVideo.setVisibility(View.VISIBLE);
						loader.displayImage(publishe.get("imgUrl"), imgVideo);
					}
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Map<String ,String > p = new HashMap<String, String>();
							// Only publishId is sent, so the screen opened uses the fetched
							// details rather than the embedded publishe map.
							p.put("publishId",item.get("publishId"));
							HttpUtil.doPost("publish/getPublishDetails.html", p, new OnHttpResultListener("正在获取内容信息...") {
								@Override
								public void onResult(ActionResult result) {
									// On success the details go to toDetail; otherwise the
									// server's message is shown as a toast.
									if (result.isSuccess()){
										Map<String,String > data = result.getMapList() ;
										toDetail(data);
									}else{
										showToast(result.getMessage());
									}
								}
							});
						}
					});
				}
				return view;
			}
		};
		loadMoreView = new SmartLoadMoreView(this,listView, adapter, dataList);
		NoDataViewManager noDataViewManager = new NoDataViewManager(this,R.drawable.icon_no_data_03_diqiu,"还没有收到任何评论呢");
		loadMoreView.setNoDataView(noDataViewManager.createView());
		loadMoreView.init(refreshLayout);
	}

	/**
	 * The screen is picked from publishKind in the fetched details: "1" and "2" open
	 * ContentInfoActivity, "4" opens NewsInfoActivity and "3" opens ShortVideoActivity2. Any other
	 * value starts nothing. The whole details map is passed on through baseActivity.putIntent.
	 */
	private void toDetail(Map<String,String> data) {
		String publishKind = data.get("publishKind");
		if (publishKind.equals("1")){
			Intent intent = new Intent(getContext(), ContentInfoActivity.class);
			startActivity(baseActivity.putIntent(intent,data));
		}else if (publishKind.equals("4")){
			Intent intent = new Intent(getContext(), NewsInfoActivity.class);
			startActivity(baseActivity.putIntent(intent,data));
		}else if (publishKind.equals("2")){
			Intent intent = new Intent(getContext(), ContentInfoActivity.class);
			startActivity(baseActivity.putIntent(intent,data));
		}else if (publishKind.equals("3")){
			Intent intent = new Intent(getContext(), ShortVideoActivity2.class);
			startActivity(baseActivity.putIntent(intent,data));
		}
	}

	@Override
	public List getData(int page) {
		try {
			Map<String,String> p = new HashMap<String, String>() ;
			p.put("row", SysConstant.PAGE_LIMIT);
			// The page index is zero-based here while the request is one-based; for example, page
			// 0 asks for page "1" with PAGE_LIMIT rows.
			p.put("page", (page+1)+"");
			p.put("kind","2");//消息类型 2：评论
			p.put("userNo", getCurrentUserId());
			ActionResult result = HttpUtil.doPost("messageNotice/queryList.html", p);
			// The total count is set only from the first page's response.
			if(page ==0){
				loadMoreView.setDataCount(result.getTotal());
			}
			List<Map<String,String>> list = result.getResultList() ;
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList();
		}
	}
}
