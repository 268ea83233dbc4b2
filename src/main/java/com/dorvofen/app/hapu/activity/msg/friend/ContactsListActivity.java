/*
 * Finds which of the device's address-book contacts are users of the service and lets the viewer
 * follow or unfollow each of them. onCreate builds the list and starts DataTask. DataTask reads
 * every contact through getAllContacts, posts their phone numbers to the discover endpoint, and
 * tags each returned user row with the matching local contact name. onPostExecute then copies
 * those rows into dataList, which the adapter shares. guanzhu sends a follow or unfollow request
 * for one row, edits that row's map in place on success, and asks the adapter to redraw.
 */
package com.dorvofen.app.hapu.activity.msg.friend;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.user.UserShareActivity;
import com.dorvofen.app.hapu.model.UserInfo;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.AsyncTask;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsListActivity extends BaseActivity {
    ListView listView;

    /**
     * Backing list shared with the adapter, one map per discovered user (nickName, localNickName,
     * headPortrait, hasFollowed, userNo). onPostExecute refills it and guanzhu edits its maps in
     * place; the field itself is never reassigned.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    SimpleAdapter adapter;
    UserInfo user;
    AsyncLoader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_friend_contacts_list);
        user =getCurrentUserInfo();
        listView = (ListView) findViewById(R.id.listView);
        loader =new AsyncLoader(this, R.drawable.user_head_normal,true);
        // The from/to arrays are empty, so super.getView only inflates or recycles the row layout.
        // Every widget is filled by hand below.
        adapter = new SimpleAdapter(this, dataList, R.layout.msg_friend_contacts_list_render, new String[]{}, new int[]{}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                final  Map<String,String> data =dataList.get(position);
                setTextView(R.id.txtNickName,data.get("nickName"),v);
                setTextView(R.id.txtLocalNickName,data.get("localNickName"),v);
                ImageView imgHead = v.findViewById(R.id.imgHead);
                loader.displayImage(data.get("headPortrait"),imgHead);

                // Both buttons are hidden first because convertView may be a recycled row that
                // still shows the other state. Then exactly one is shown: hasFollowed "1" shows
                // the Yes button, while null or any other value shows the No button.
                v.findViewById(R.id.btnGuanZhuNo).setVisibility(View.GONE);
                v.findViewById(R.id.btnGuanZhuYes).setVisibility(View.GONE);
                if(data.get("hasFollowed")!=null&&data.get("hasFollowed").equals("1")){
                    v.findViewById(R.id.btnGuanZhuYes).setVisibility(View.VISIBLE);
                } else{
                    v.findViewById(R.id.btnGuanZhuNo).setVisibility(View.VISIBLE);
                }
                // Both buttons call the same handler. guanzhu reads the row's current hasFollowed
                // to decide whether to add or remove the follow.
                v.findViewById(R.id.btnGuanZhuNo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guanzhu(data);
                    }
                });
                v.findViewById(R.id.btnGuanZhuYes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {guanzhu(data);
                    }
                });
                return v;
            }
        };
        listView.setAdapter(adapter);

        // Started only after setAdapter, so the notifyDataSetChanged call in onPostExecute reaches
        // an adapter that is already attached.
        DataTask task = new DataTask();
        task.execute();
    }
    /**
     * Toggles the follow on one row. A followed row first shows a confirmation dialog and only
     * then posts delFollow. An unfollowed row posts addFollow at once. On success the same map
     * object is changed and the adapter is notified, so getView swaps the button. On failure the
     * server message is shown and the map is left as it was.
     */
    private void guanzhu(final Map<String, String> data){
        if(data.get("hasFollowed")!=null&&data.get("hasFollowed").equals("1")){
            baseActivity. showDialog("是否确认取消关注，取消关注后，用户更新内容无法及时获取", new BaseActivity.onDialogClick() {
                @Override
                public void onClick() {
                    Map<String, String> post = new HashMap<String, String>();
                    post.put("followUserNo", data.get("userNo"));
                    HttpUtil.doPost("userFollow/delFollow.html", post, new OnHttpResultListener() {
                        @Override
                        public void onResult(ActionResult result) {
                            if (result.isSuccess()) {
                                showToast("已取消关注");
                                // Setting "0" makes the next getView show the No button for this
                                // row.
                                data.put("hasFollowed", "0");
                                adapter.notifyDataSetChanged();
                            } else {
                                showToast(result.getMessage());
                            }
                        }
                    });
                }
            });
        }else {
            Map<String, String> post = new HashMap<String, String>();
            post.put("followUserNo", data.get("userNo"));
            HttpUtil.doPost("userFollow/addFollow.html", post, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        showToast("关注成功");
                        data.put("hasFollowed", "1");
                        data.put("eachOtherFollow", "1");
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(result.getMessage());
                    }
                }

            });
        }
    }
    /**
     * Loads contacts and server matches. It keeps its results in its own loaded list, and
     * onPostExecute treats only the exact string "success" as success.
     */
    class DataTask extends AsyncTask {
        List<Map<String, String>> loaded = new ArrayList<>();

        @Override
        public String doInBackground(String[] params) {
            try {
                // Joined as a comma list with one trailing comma, which the substring below
                // removes. For example, phones 111 and 222 give "111,222," and then "111,222".
                // With no contacts, mobiles stays empty and the request is still sent.
                String mobiles="";
                // 获取所有联系人
                List<Map<String, String>> contactsList = getAllContacts(ContactsListActivity.this);

                // Keyed by normalized phone. If two contacts share a number, the later one
                // overwrites the earlier, so its name is the one used.
                Map<String, Map<String, String>> contactsMap = new HashMap<String, Map<String, String>>();
                if (contactsList != null && contactsList.size() > 0) {
                    for (Map<String, String> contact : contactsList) {
                        mobiles += contact.get("phone") + ",";
                        contactsMap.put(contact.get("phone"), contact);
                    }
                    mobiles = mobiles.substring(0, mobiles.length() - 1);
                }

                Map<String, String> post = new HashMap<String, String>();
                post.put("mobile", mobiles);
                ActionResult result = HttpUtil.doPost("userFollow/discover.html", post);
                if (result.isSuccess()) {
                    // The rows are collected here on the background thread, and dataList is
                    // only replaced later in onPostExecute.
                    loaded.addAll(result.getResultList());

                    // Matching is exact string equality between the server row's "mobile" and the
                    // normalized contact phone. A number stored in another format finds no
                    // contact.
                    for(Map<String, String> m:loaded){
                        Map<String, String> contact =contactsMap.get(m.get("mobile"));
                        // If no local contact matches, the row is kept without a local nickname.
                        if (contact != null) {
                            m.put("localNickName",contact.get("name"));
                        }
                    }


                    return "success";
                } else {
                    return result.getMessage();
                }
            } catch (Exception e) {
                // Any exception, including one from reading contacts, becomes the fixed failure
                // text. onPostExecute handles that like any other non-success result.
                e.printStackTrace();
                return "获取通讯录好友失败";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // On any result other than "success" (a server message or the failure text) the list
            // is hidden and the no-result view is shown. The message itself is not displayed.
            if(result.equals("success")){
                // Clear and addAll keep the same list instance, because the adapter holds a
                // reference to dataList.
                dataList.clear();
                dataList.addAll(loaded);
                adapter.notifyDataSetChanged();
                findViewById(R.id.content).setVisibility(View.VISIBLE);
                findViewById(R.id.contentNoResult).setVisibility(View.GONE);
            }else{
                findViewById(R.id.content).setVisibility(View.GONE);
                findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);

            }
        }
    }
    public void clickTab1(View view){
        // Relies on user, which onCreate assigned from getCurrentUserInfo.
        UserShareActivity.start(this,user.toMap());

    }
    /**
     * Builds one map per row of the Contacts table, using one query for all contacts plus two
     * queries per contact (phone rows and nickname rows). Each map holds "name", and also holds
     * "phone" and "note" only when matching rows exist.
     */
    public static ArrayList<Map<String, String>> getAllContacts(Context context) {
        ArrayList<Map<String, String>> lists = new ArrayList<Map<String, String>>();
        // 查询Contacts表得到contact_id
        Cursor rawContactsCursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

        while (rawContactsCursor.moveToNext()) {
            Map<String, String> map = new HashMap<>();
            String contact_id = rawContactsCursor.getString(rawContactsCursor.getColumnIndex(ContactsContract.Contacts._ID));
            String displayName = rawContactsCursor.getString(rawContactsCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String phone = "";
            map.put("name", displayName);
            Cursor phoneCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contact_id, null, null);
            // If a contact has several numbers, each pass overwrites "phone", so the last number
            // wins. A contact with no numbers gets no "phone" key.
            while (phoneCursor.moveToNext()) {
                // 获取通讯录中的电话号码信息
                phone = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Hyphens and spaces are stripped so the value matches the server's mobile
                // strings. For example, "123-456 789" becomes "123456789".
                String phoneCont = phone.replace("-", "");
                phoneCont = phoneCont.replace(" ", "");
                map.put("phone", phoneCont);

            }

            // 查询联系人昵称
            Cursor nicknameCursor = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    new String[]{
                            ContactsContract.CommonDataKinds.Phone._ID,
                            Nickname.NAME
                    }, ContactsContract.Data.CONTACT_ID + "=?" + " AND "
                            + Nickname.MIMETYPE + "='" + Nickname.CONTENT_ITEM_TYPE + "'",
                    new String[]{contact_id}, null);
            // The nickname query selects only Nickname-mimetype data rows for this contact_id.
            // Each row overwrites "note", so the last one wins, and with no rows "note" is never
            // set.
            if (nicknameCursor.moveToFirst()) {
                do {
                    String note=nicknameCursor.getString(nicknameCursor.getColumnIndex(Nickname.NAME));

                    map.put("note", note);
                    Log.i("note:",note);
                } while (nicknameCursor.moveToNext());
            }

            lists.add(map);

            // Both per-contact cursors are closed on every pass, so open cursors do not pile up,
            // one per contact, while the outer loop runs.
            phoneCursor.close();
            nicknameCursor.close();
        }
        rawContactsCursor.close();
        return lists;

    }
}
