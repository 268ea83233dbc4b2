/*
 * Runs a help chat in which each row of dataList is a map whose "level" selects its look: 0 is the
 * user's own message, 1 is a menu of business types, and 2 is a list of questions. onCreate loads
 * the mall types as a level 1 row. Tapping a type echoes it as a level 0 row and loadLevel2
 * fetches that type's questions as a level 2 row. Typing text and calling send does the same with
 * a free-text search. Tapping a question opens HelpChatDetailActivity with its answer. Every new
 * row goes through putMsg and then appendData, which scrolls to the newest row.
 */
package com.dorvofen.app.hapu.activity.user.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.UserInfo;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpChatActivity extends BaseActivity {
    UserInfo user;
    AsyncLoader loaderHead;

    int index;
    List<Map<String,String>> dataList=new ArrayList<>();
    /**
     * Holds the types from the latest mall load. Level 1 rows are drawn from this list and
     * communityList rather than from their own "selection" value, so earlier menus in the chat
     * also show the newest types.
     */
    List<Map<String,String>> mallList=new ArrayList<>();
    List<Map<String,String>> communityList=new ArrayList<>();
    String KEY_INDEX="help.chat.index.";
    ListView listView;
    SimpleAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_help_chat);
        user=getCurrentUserInfo();
        loaderHead=new AsyncLoader(this,R.drawable.user_head_normal,true);
        listView=(ListView)findViewById(R.id.listView);
        // The from and to arrays are empty, so SimpleAdapter binds nothing itself; getView below
        // fills every section of a row by hand.
        adapter=new SimpleAdapter(this,dataList,R.layout.user_help_chat_list_render,new String[]{},new int[]{}){
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                convertView=super.getView(position, convertView, parent);
                final Map<String,String> map=dataList.get(position);
                // All four sections are hidden first because a recycled convertView may still show
                // the sections of a row of another level.
                convertView.findViewById(R.id.contentLeft).setVisibility(View.GONE);
                convertView.findViewById(R.id.contentRight).setVisibility(View.GONE);
                convertView.findViewById(R.id.contentSelection1).setVisibility(View.GONE);
                convertView.findViewById(R.id.contentSelection2).setVisibility(View.GONE);
                int level=0;
                try{
                    // A missing or non-numeric level makes parseInt throw, so level stays 0 and
                    // the row is drawn as the user's own message.
                    level=Integer.parseInt(map.get("level"));
                }catch (Exception e){}
                if(level==1){
                    //选择类型
                    convertView.findViewById(R.id.contentLeft).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.contentSelection1).setVisibility(View.VISIBLE);
                    // Any dictCode other than the mall one, including a missing one, draws the
                    // community list and tags taps with business type 2.
                    if(map.get("dictCode")!=null&&map.get("dictCode").equals("business_type_mall")){
                        refreshTypeList(convertView,mallList,1);
                    }else{
                        refreshTypeList(convertView,communityList,2);
                    }
                }else if(level==2){
                    //选择问题
                    setTextView(R.id.txtTitleLeft,map.get("title"),convertView);
                    convertView.findViewById(R.id.contentLeft).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.contentSelection2).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.contentQuestion).setVisibility(View.GONE);
                    convertView.findViewById(R.id.txtNoData).setVisibility(View.GONE);
                    // The "selection" value holds the question list as JSON; each question's title
                    // is shown and its "answer" is what a tap opens.
                    List<Map<String,String>> list=ToolUtil.jsonToList(map.get("selection"));
                    if(list.size()>0){
                        convertView.findViewById(R.id.contentQuestion).setVisibility(View.VISIBLE);
                        LinearLayout linearLayout=(LinearLayout)convertView.findViewById(R.id.contentQuestion);
                        // Old children are removed because a recycled view would otherwise keep
                        // the previous row's questions.
                        linearLayout.removeAllViews();
                        for(int i=0;i<list.size();i++){
                            final Map<String,String> entry=list.get(i);
                            View itemView= getLayoutInflater().inflate(R.layout.user_help_chat_list_render_item,null);
                            setTextView(R.id.txtDesc,entry.get("title"),itemView);
                            itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent=new Intent(HelpChatActivity.this,HelpChatDetailActivity.class);
                                    intent.putExtra("data",entry.get("answer"));
                                    startActivity(intent);
                                }
                            });
                            linearLayout.addView(itemView);
                        }
                    }else{
                        convertView.findViewById(R.id.txtNoData).setVisibility(View.VISIBLE);
                    }

                }else if(level==0){
                    //自己
                    convertView.findViewById(R.id.contentRight).setVisibility(View.VISIBLE);
                    setTextView(R.id.txtMsgRight,map.get("msg"),convertView);
                    ImageView imgHead=(ImageView)convertView.findViewById(R.id.imgHeadRight);
                    // The user's own messages always show the current user's head image.
                    loaderHead.displayImage(user.getHeadPortrait(),imgHead);
                }
                return convertView;
            }

            /**
             * 刷新类型列表
             * @param convertView
             * @param list
             */
            private void refreshTypeList(View convertView,List<Map<String,String>> list,final int businessTypeValue){
                // Reuses the fixed child slots of contentTypeList: every slot is hidden, then one
                // slot per type is shown with its text in child 1. When there are more types than
                // slots, getChildAt returns null, the exception is caught and the loop stops. With
                // 5 slots and 7 types, only the first 5 appear.
                LinearLayout typeList=(LinearLayout)convertView.findViewById(R.id.contentTypeList);
                for(int i=0;i<typeList.getChildCount();i++){
                    typeList.getChildAt(i).setVisibility(View.GONE);
                }
                for(int i=0;i< list.size();i++){
                    try{
                        final Map itemMap=list.get(i);
                        ViewGroup itemView=(ViewGroup) typeList.getChildAt(i);
                        itemView.setVisibility(View.VISIBLE);
                        ((TextView)itemView.getChildAt(1)).setText((CharSequence)itemMap.get("itemText"));
                        itemView.setClickable(true);
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tapped type's own map, which is also held in mallList or
                                // communityList, becomes the user's message row through msg and
                                // level "0". Its itemValue is then used as the question type for
                                // loadLevel2.
                                itemMap.put("msg",itemMap.get("itemText"));
                                itemMap.put("level","0");
                                putMsg(itemMap);
                                appendData(itemMap);
                                loadLevel2((String)itemMap.get("itemText"),(String)itemMap.get("dictCode"),(String)itemMap.get("itemValue"),businessTypeValue);
                            }
                        });
                    }catch (Exception e){
                        break;
                    }
                }
            }
        };
        listView.setAdapter(adapter);
        // The chat opens with the mall types; showCommunity and showMall each append a further
        // level 1 row instead of replacing the earlier one.
        loadLevel("business_type_mall");
    }

    private void appendData(List<Map<String,String>> list){
        dataList.addAll(list);
        adapter.notifyDataSetChanged();
        // Jumping to the last index keeps the newest row in view after each append.
        listView.setSelection(dataList.size()-1);
    }

    private void appendData(Map<String,String> map){
        dataList.add(map);
        adapter.notifyDataSetChanged();
        listView.setSelection(dataList.size()-1);
    }

    public void showCommunity(View v){
        loadLevel("business_type_community");
    }

    public void showMall(View v){
        loadLevel("business_type_mall");
    }

    /**
     * level 0:自己
     * level 1:选择类型
     * level 2:选择问题
     */

    /**
     * 从服务器上加载内容
     * @param dictCode
     */
    private void loadLevel(final String dictCode){
        // The dictCode both picks the dictionary on the server and, in the callback, decides which
        // of the two type lists gets refilled.
        Map<String,String> map=new HashMap<>();
        map.put("dictCode",dictCode);
        HttpUtil.doPost("customer/dictItemDetails.html", ToolUtil.mapToJson(map), new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if(result.isSuccess()){
                    if(dictCode.equals("business_type_mall")){
                        // Opening the same category again loads its types in place of the ones
                        // shown before.
                        mallList.clear();
                        mallList.addAll(result.getResultList());
                        Map<String,String> map2=new HashMap<>();
                        map2.put("level","1");
                        map2.put("dictCode",dictCode);
                        map2.put("selection", ToolUtil.listToJson(result.getResultList()));
                        putMsg(map2);
                        appendData(map2);
                    }else{
                        communityList.clear();
                        communityList.addAll(result.getResultList());
                        Map<String,String> map2=new HashMap<>();
                        map2.put("level","1");
                        map2.put("dictCode",dictCode);
                        map2.put("selection", ToolUtil.listToJson(result.getResultList()));
                        putMsg(map2);
                        appendData(map2);
                    }
                    adapter.notifyDataSetChanged();
                }else{
                    // On failure only the server's message is shown as a toast, and no row is
                    // appended.
                    showToast(result.getMessage());
                }
            }
        });
    }

    /**
     * 从服务器上加载内容
     * @param title
     * @param businessType
     * @param questionType
     */
    private void loadLevel2(final String title, final String businessType, final String questionType, final int businessTypeValue){
        Map<String,String> map2=new HashMap<>();
        // Taps on a type pass 1 (mall) or 2 (community), so the search uses the question type and
        // business type; send passes 0, so the search uses the typed text as title.
        if(businessTypeValue>0){
            map2.put("questionType",questionType);
            map2.put("businessType",businessTypeValue+"");
        }else{
            map2.put("title",title);
        }

        HttpUtil.doPost("customer/queryCustomer.html", ToolUtil.mapToJson(map2), new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if(result.isSuccess()){
                    Map<String,String> map=new HashMap<>();
                    // The stored title is shown as the heading of the question list, and the
                    // returned questions are kept as JSON under "selection".
                    map.put("level","2");
                    map.put("questionType",questionType);
                    map.put("businessType",businessType);
                    map.put("title",title);
                    map.put("selection", ToolUtil.listToJson(result.getResultList()));
                    putMsg(map);
                    appendData(map);
                }else{
                    showToast(result.getMessage());
                }
            }
        });
    }

    /**
     * Echoes the typed text as a level 0 row and searches questions with it. The field is cleared
     * only after loadLevel2 has read the text.
     */
    public void send(View v){
        EditText txt=(EditText) findViewById(R.id.txtMsg);
        Map<String,String> map=new HashMap<>();
        map.put("msg",txt.getText().toString());
        map.put("level","0");
        putMsg(map);
        appendData(map);
        loadLevel2(txt.getText().toString(),"","",0);
        txt.setText("");
        hideInput(txt);
    }

    private void putMsg(Map<String,String> map){
    }

}
