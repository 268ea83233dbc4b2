/*
 * Shows the current user's like notices as a paged list. Each row shows the liker's avatar and
 * nickname, the notice title, the time, and an optional thumbnail of the liked post. onCreate
 * builds an adapter over dataList and gives the same list, the list view and the refresh layout to
 * SmartLoadMoreView. getData posts to messageNotice/queryList with kind "1" for one page. A tap on
 * a row that has a post fetches its details by publishId and passes them to toDetail, which opens
 * a screen chosen by publishKind.
 */
package com.dorvofen.app.hapu.activity.msg;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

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
 * 点赞消息列表Activity ； kind:1、点赞 ；2、评论
 */
public class MsgZanListActivity extends BaseActivity {

	CustListView listView ;
	SimpleAdapter adapter ;
	SmartLoadMoreView loadMoreView ;
	/**
	 * Shared by the adapter and SmartLoadMoreView; getView indexes into it directly by position.
	 */
	List  <Map<String,String>> dataList = new ArrayList<Map<String,String>>();
	AsyncLoader loader ;
	private SmartRefreshLayout refreshLayout;
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.msg_zan_list );
		loader = new AsyncLoader(this, R.drawable.default_image_01, false);
		listView = (CustListView)findViewById(R.id.listView);
		refreshLayout=(SmartRefreshLayout)findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				// Pull-to-refresh hands reloading to loadMoreView.
				loadMoreView.reload();
			}
		});

		// SimpleAdapter itself binds "title" into txtNickName, but the setTextView calls below
		// overwrite that view with the nickname and put title into txtTitle.
		adapter = new SimpleAdapter(this, dataList,R.layout.msg_zan_list_render,new String[]{"title"},new int[]{R.id.txtNickName}){
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				final  Map<String, String> item = dataList.get(position);
				ImageView imgHead = (ImageView) view.findViewById(R.id.imgHead) ;
				// The user block is stored in the row as a JSON string and parsed into a map on
				// every bind.
				Map<String,String> userFollowDTO = ToolUtil.jsonToMap(item.get("userFollowDTO"));
				loader.displayImage(userFollowDTO.get("headPortrait"), imgHead);
				setTextView(R.id.txtNickName, userFollowDTO.get("nickName"),view);
				setTextView(R.id.txtTitle, item.get("title"),view);
				setTextView(R.id.txtCreateTime, ToolUtil.timeToStr(item.get("crtime")),view);
				ImageView imgIcon = (ImageView) view.findViewById(R.id.imgIcon) ;
				Map<String,String> publishe = ToolUtil.jsonToMap(item.get("publishe"));
				// Recycled rows are reset to no listener and a hidden icon before the post check,
				// so rows without a post keep neither.
				view.setOnClickListener(null);
				imgIcon.setVisibility(View.GONE);
				if (publishe!=null&&publishe.size()>0){
					try {
						String[] split = ToolUtil.splitUrl(publishe.get("imgUrl"));
						// The first URL from splitUrl is loaded for every post kind, even kinds
						// that hide the icon below. Any parse or index failure is ignored.
						loader.displayImage(split[0],imgIcon);
					}catch (Exception e){ }
					String kind = publishe.get("kind");
					// View.setForeground needs API 23, so older devices show the thumbnail without
					// the rounded overlay.
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
						imgIcon.setForeground(getResources().getDrawable(R.drawable.bg_corner_white_10px));
					}
					// Kind "1" or "4" hides the thumbnail, "2" shows it, and "3" shows it with a
					// video-styled overlay that replaces the plain one set above.
					if (kind.equals("1")||kind.equals("4")){
						imgIcon.setVisibility(View.GONE);
					}else if (kind.equals("2")){
						imgIcon.setVisibility(View.VISIBLE);
					}else if (kind.equals("3")){
						imgIcon.setVisibility(View.VISIBLE);
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
							imgIcon.setForeground(getResources().getDrawable(R.drawable.bg_corner_video_white_10px));
						}
					}
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Map<String ,String > p = new HashMap<String, String>();
							// Only publishId goes to the details call; the opened screen uses the
							// fetched data rather than the embedded publishe map.
							p.put("publishId",item.get("publishId"));
							HttpUtil.doPost("publish/getPublishDetails.html", p, new OnHttpResultListener("正在获取内容信息...") {
								@Override
								public void onResult(ActionResult result) {
									// On success the returned map drives toDetail; on failure the
									// server message is shown as a toast.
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
		NoDataViewManager noDataViewManager = new NoDataViewManager(this,R.drawable.icon_no_data_03_diqiu,"还没有点亮呢，多发布内容可以收获点亮哦");
		loadMoreView.setNoDataView(noDataViewManager.createView());
		loadMoreView.init(refreshLayout);
	}


	/**
	 * The target screen depends on publishKind from the fetched details: "1" and "2" open
	 * ContentInfoActivity, "4" opens NewsInfoActivity and "3" opens ShortVideoActivity2. Other
	 * values open nothing. The full map travels via baseActivity.putIntent.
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
			Map <String,String> p = new HashMap<String, String>() ;
			p.put("row", SysConstant.PAGE_LIMIT);
			// The zero-based page becomes a one-based request; for example, page 2 sends "3".
			p.put("page", (page+1)+"");
			p.put("kind", "1");//消息类型 1：点赞 2：评论
			p.put("userNo", getCurrentUserId());
			ActionResult result = HttpUtil.doPost("messageNotice/queryList.html", p);
			// Only the first page updates the total count held by loadMoreView.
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
