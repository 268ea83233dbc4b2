/*
 * Hosts a three-page home screen in which a TabLayout and a CustViewPager are kept in step:
 * selecting a tab moves the pager, and a pager swipe selects the tab. The third tab shows a city
 * name, read from the stored "currentLocation" value or a fixed default. A location fix one second
 * after creation, or an area picked in SelectAreaActivity from that tab, flows through
 * updateLocation into currentLocation and DefaultCityView. onCreate also refreshes the user's
 * token, sending the user to FirstLoginActivity on failure, and runs version checks that may show
 * NewVersionDialog. Lifecycle callbacks are forwarded to each page whose isCreate flag is set.
 */
package com.dorvofen.app.hapu.activity.main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.dynamic.search.DynamicSearchActivity;
import com.dorvofen.app.hapu.activity.index.FirstLoginActivity;
import com.dorvofen.app.hapu.activity.main.defaultPageView.DefaultCityView;
import com.dorvofen.app.hapu.activity.main.defaultPageView.DefaultView;
import com.dorvofen.app.hapu.activity.main.defaultPageView.GuanZhuView;
import com.dorvofen.app.hapu.activity.user.UserPageActivity;
import com.dorvofen.app.hapu.activity.util.SelectAreaActivity;
import com.dorvofen.app.hapu.model.UserInfo;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.model.sys.LocationInfo;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.CheckVersionTask;
import com.dorvofen.app.hapu.task.RefreshUserInfoTask;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.DataUtil;
import com.dorvofen.app.hapu.util.LocationGDManager;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CustViewPager;
import com.dorvofen.app.hapu.widget.NewVersionDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DefaultPageActivity extends BaseActivity {
    /**
     * Label of the city tab; reassigned in refreshTab each time the tabs are rebuilt, and null
     * until the first rebuild.
     */
    TextView txtTabCity;
    private TabLayout mTabHome;
    /**
     * Tab labels by position; index 2 is the city tab, replaced in onCreate and after a location
     * fix.
     */
    private String[] titles = new String[]{"关注", "首页", "上海"};
    // 获取用户位置信息，通过定位可以获取
    public LocationInfo locLocation;
    private CustViewPager viewPager;
    /**
     * Page order matches tab positions 0, 1 and 2; the lifecycle overrides iterate it.
     */
    private List<BaseView> viewList = new ArrayList<>();
    DefaultCityView defaultCityView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_default_page);

        viewPager = findViewById(R.id.viewPager);
        mTabHome = (TabLayout) findViewById(R.id.tab_home);
        mTabHome.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The pager's listener selects the tab back, but selecting the tab that is already
                // selected fires onTabReselected, not this method, so the two listeners do not
                // loop.
                viewPager.setCurrentItem(tab.getPosition());
                // Non-null because refreshTab gives every tab a custom view.
                View customView = tab.getCustomView();
                TextView txtTitle = customView.findViewById(R.id.tv_title);
                txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                txtTitle.setTextColor(Color.parseColor("#262626"));
                txtTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                customView.findViewById(R.id.imgJianTou).setVisibility(View.GONE);
                // Only the city tab is made clickable again, so its click listener from refreshTab
                // works only while that tab is selected.
                customView.setClickable(false);
                if(tab.getPosition()==2){
                    customView.setClickable(true);
                    customView.findViewById(R.id.imgJianTou).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Unselected tabs keep the same size and weight but turn grey and hide the arrow.
                View customView = tab.getCustomView();
                TextView txtTitle = customView.findViewById(R.id.tv_title);
                txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                txtTitle.setTextColor(Color.parseColor("#B3B3B3"));
                txtTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                customView.findViewById(R.id.imgJianTou).setVisibility(View.GONE);
                customView.setClickable(false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Created before refreshTab and the pages so that DefaultCityView receives this object.
        currentLocation = new LocationInfo();
        String location = DataUtil.getString(getContext(), "currentLocation");
        // An empty stored city falls back to the fixed default title.
        if (ToolUtil.stringIsNull(location)) {
            location = "上海";
        }
        titles = new String[]{"关注", "首页", location};
        currentLocation.setCity(location);

        // Builds the tabs from titles before the pages exist; position 2 gets the stored or
        // default city.
        refreshTab();
        viewList.add(new GuanZhuView(this));
        viewList.add(new DefaultView(this));
        // Kept in a field so that updateLocation can push later city changes into this page.
        defaultCityView = new DefaultCityView(this).setLocationInfo(currentLocation);
        viewList.add(defaultCityView);

        viewPager.setPreCreate(false);
        // The pager opens on index 1, the middle tab.
        viewPager.setDefaultPageIndex(1);
        viewPager.init(viewList, new CustViewPager.OnPageListener() {
            @Override
            public void onPageSelected(int index) {
                // The pager-to-tab half of the two-way sync.
                mTabHome.getTabAt(index).select();
            }
        });

        // Schedules the location fix about one second after creation.
        requestLocation();

        //获取最新的token
        new RefreshUserInfoTask(DefaultPageActivity.this, new RefreshUserInfoTask.OnRefreshListener() {
            @Override
            public void onResult(String flag) {
                // On "success" the refreshed token is copied into SysConstant.ACCESS_TOKEN. On any
                // other flag the token is cleared and saved, the global user is dropped, and the
                // login screen replaces this one.
                if (flag.equals("success")) {
                    SysConstant.ACCESS_TOKEN = getCurrentUserInfo().getToken();
                } else {
                    UserInfo userInfo = getCurrentUserInfo();
                    userInfo.setToken("");
                    updateCurrentUserInfo(userInfo);
                    SysConstant.userInfo = null;

                    Intent intent = new Intent(DefaultPageActivity.this, FirstLoginActivity.class);
                    startActivity(intent);
                    showToast("获取用户信息失败，请重新登录");
                    finish();
                }
            }
        }).execute();

        // If the request succeeds, a NewVersionDialog is shown with true as its second argument
        // and a fixed version string.
        HttpUtil.doPost("http://version-check.example/Test/HaPu", new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    NewVersionDialog dialog = new NewVersionDialog(baseActivity, true, "1.0.1", "", "");
                    dialog.show();
                }
            }
        });

        // A second, task-based update check runs independently of the request above.
        checkVersion();
    }

    private void checkVersion() {
        //检测更新
        new CheckVersionTask(DefaultPageActivity.this, new CheckVersionTask.ILoadComplete() {
            @Override
            public void onComplete(String flags, String version, String msg, String info) {
                // "true" means an update exists. The stored "isMustUpdate" value decides the
                // dialog's second argument: "true" passes true, and anything else passes false.
                if (flags.equals("true")) {
                    if (DataUtil.getString(getContext(), "isMustUpdate").equals("true")) {
                        NewVersionDialog dialog = new NewVersionDialog(baseActivity, true, version, msg, info);
                        dialog.show();
                    } else {
                        NewVersionDialog dialog = new NewVersionDialog(baseActivity, false, version, msg, info);
                        dialog.show();
                    }
                } else if (flags.equals("no_data")) {
                }
            }
        }).execute();
    }

    LocationInfo currentLocation;

    /**
     * Only cityName is used. It relabels the city tab, updates currentLocation, and refreshes
     * DefaultCityView. The choice is persisted only when getFromUser is true, so an area picked
     * from SelectAreaActivity is saved but a location fix, which passes false, is not.
     */
    public void updateLocation(boolean getFromUser, String city, String cityName, String parent) {

        // txtTabCity stays null until refreshTab has built the tabs.
        if (txtTabCity != null) {
            txtTabCity.setText(cityName);
        }
        currentLocation.setCity(cityName);
        defaultCityView.setLocationInfo(currentLocation);
        defaultCityView.onRefresh();
        if (getFromUser) {
            DataUtil.putString(getContext(), "currentLocation", cityName);
        }

    }

    /**
     * A no-argument Handler uses the calling thread's looper, here the main thread's, so the
     * location manager is created and started on that thread after the delay.
     */
    private void requestLocation() {
        //延迟一秒后开始定位
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LocationGDManager manager = new LocationGDManager(DefaultPageActivity.this, new LocationGDManager.OnLocationListener() {
                    @Override
                    public void onResult(LocationInfo result) {
                        locLocation = result;
                        // currentLocation now refers to the fix itself, and updateLocation writes
                        // the city back into that same object.
                        currentLocation = result;
                        updateLocation(false, "", result.getCity(), "");
                        // Only when viewList holds two or fewer pages is a city page added to the
                        // pager, the tabs rebuilt with the located city, and the pager returned to
                        // index 1.
                        if (viewList.size() <= 2) {
                            defaultCityView = new DefaultCityView(DefaultPageActivity.this).setLocationInfo(currentLocation);
                            viewPager.addItemView(defaultCityView);
                            viewPager.notifyDataSetChanged();
                            titles = new String[]{"关注", "首页", result.getCity()};
                            refreshTab();
                            viewPager.setCurrentItem(1);
                        }
                    }
                });
                manager.start();
            }
        };
        // A message with a 1000 ms delay triggers handleMessage above.
        mHandler.sendEmptyMessageDelayed(0, 1000);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Location is requested again whatever the grant results were, once the location
        // permission request returns.
        if (requestCode == LocationGDManager.PERMISSION_LOCATION_REQUEST_CODE) {
            //定位权限申请
            requestLocation();
        }
    }

    public void toUserPage(View view) {
        // The tag is expected to be a map; a missing tag or missing "userNo" opens the user page
        // with an empty code.
        Map<String, Object> data = (Map<String, Object>) view.getTag();
        String userCode = "";
        if (data != null && data.containsKey("userNo")) {
            userCode = (String) data.get("userNo");
        }
        UserPageActivity.start(this, userCode);
    }

    public void toSearch(View view) {
        Intent intent = new Intent(this, DynamicSearchActivity.class);
        startActivity(intent);
    }

    public void toJiaZiXun(View view) {
        startActivity(new Intent(this, JiaZiXunListActivity.class));
    }

    /**
     * Removes every tab and rebuilds one per entry in titles. The tab at index 2 also refreshes
     * txtTabCity and gets a click handler that opens SelectAreaActivity. On RESULT_CODE_SELECT_OK
     * that handler passes the returned region name to updateLocation with getFromUser true.
     */
    private void refreshTab() {
        mTabHome.removeAllTabs();
        for (int i = 0; i < titles.length; i++) {
            TabLayout.Tab tab = mTabHome.newTab();
            View customView = getLayoutInflater().inflate(R.layout.main_fragment_tab_item, null);
            TextView txtTitle = customView.findViewById(R.id.tv_title);
            txtTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            txtTitle.setText(titles[i]);
            if (i == 2) {
                // Must be reassigned on each rebuild, because the old TextView is discarded with
                // its tab.
                txtTabCity = txtTitle;
                customView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), SelectAreaActivity.class);
                        baseActivity.startActivityForResult(intent, new OnActivityResultListener() {
                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                if (resultCode == SelectAreaActivity.RESULT_CODE_SELECT_OK) {
                                    String regionsId = data.getStringExtra("regionsId");
                                    String regionname = data.getStringExtra("regionname");
                                    String parentId = data.getStringExtra("parentId");
                                    updateLocation(true, regionsId, regionname, parentId);
                                }
                            }
                        });
                    }
                });
            }
            // setOnClickListener above also makes the view clickable, so this resets it.
            // onTabSelected turns clicks back on for position 2.
            customView.setClickable(false);
            tab.setCustomView(customView);
            mTabHome.addTab(tab);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pages whose isCreate flag is false receive no lifecycle call here or in the overrides
        // below.
        for (int i = 0; i < viewList.size(); i++) {
            if (viewList.get(i).isCreate)
                viewList.get(i).onDestroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (int i = 0; i < viewList.size(); i++) {
            if (viewList.get(i).isCreate)
                viewList.get(i).onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (int i = 0; i < viewList.size(); i++) {
            if (viewList.get(i).isCreate)
                viewList.get(i).onPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        for (int i = 0; i < viewList.size(); i++) {
            if (viewList.get(i).isCreate)
                viewList.get(i).onSaveInstanceState(outState);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is delegated to the embedding activity; getParent() returns null unless this
        // activity runs embedded as a child.
        getParent().onBackPressed();
    }

}
