/*
 * Gathers static helpers used across the app: string checks, parsing of the server's JSON envelope
 * into ActionResult, conversion between JSON text and string maps or lists, time formatting,
 * screen and system queries, asset, file and bitmap saving, and media URI lookup. The JSON helpers
 * build on one another: parseResult uses jsonToMap and jsonToList, and every value is flattened to
 * its string form. Several helpers catch their own exceptions and return an empty or default value
 * such as "", 0, null or an empty list rather than throwing.
 */
package com.dorvofen.app.hapu.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 工具类
 */
public class ToolUtil {

    public static boolean stringIsNull(String s) {
        // Blank text and the literal "null" count as empty, e.g. "  " and "null" give true; the
        // literal check is not trimmed, so " null" gives false.
        return s == null || s.trim().length() == 0 || s.equals("null");
    }

    public static boolean stringNotNull(String s) {
        return !stringIsNull(s);
    }

    public static boolean checkMobileNumber(String mobile) {
        // Accepts exactly 11 digits starting with 1 followed by 3 to 9, e.g. "13800000000"; null
        // gives false.
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 解析服务器返回：{success, code, total, result}；result 为对象时放入 mapList，为数组时放入 resultList（信封放入 mapList），
     * message 为 result 原文。请求失败时 HttpBase 返回 "error"。
     */
    public static ActionResult parseResult(String json) {
        ActionResult result = new ActionResult();
        // A blank body or the "error" marker short-circuits to a failed result with a network
        // message, before any JSON parsing.
        if (stringIsNull(json) || json.equals("error")) {
            result.setSuccess(false);
            result.setMessage("网络连接失败，请稍后再试");
            return result;
        }
        try {
            JSONObject object = new JSONObject(json);
            // Compared as text, so both a JSON boolean true and the string "true" count as
            // success; a missing field counts as failure.
            result.setSuccess("true".equals(object.optString("success")));
            // A missing or JSON null code leaves the result's code untouched instead of storing
            // the text "null".
            if (object.has("code") && !object.isNull("code")) {
                result.setCode(object.optString("code"));
            }
            result.setTotal(object.optInt("total", 0));
            Object value = object.opt("result");
            if (value instanceof JSONObject) {
                // An object result is flattened into one map, so {"result":{"id":5}} gives a map
                // with id = "5".
                result.setMapList(jsonToMap(value.toString()));
            } else if (value instanceof JSONArray) {
                result.setResultList(jsonToList(value.toString()));
                // a list's envelope may carry more fields beside it, as its sum
                result.setMapList(jsonToMap(json));
            }
            // The message holds the raw result text, e.g. a plain string or the JSON of an object
            // or array; a missing or JSON null result leaves the message unset.
            if (value != null && value != JSONObject.NULL) {
                result.setMessage(value.toString());
            }
        } catch (Exception e) {
            // Any parse error turns the result into a failure, whatever success value was read
            // before it.
            result.setSuccess(false);
            result.setMessage("数据解析失败");
        }
        return result;
    }

    public static Map<String, String> jsonToMap(String json) {
        Map<String, String> map = new HashMap<String, String>();
        if (stringIsNull(json)) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Numbers and booleans become their text, nested objects and arrays their JSON
                // text, and JSON null a Java null; e.g. {"n":1,"o":{"a":2}} gives n = "1" and o =
                // "{\"a\":2}".
                map.put(key, object.isNull(key) ? null : object.get(key).toString());
            }
        } catch (Exception e) {
            // Malformed text is logged and yields an empty map rather than an exception.
            e.printStackTrace();
        }
        return map;
    }

    public static List<Map<String, String>> jsonToList(String json) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        if (stringIsNull(json)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // Each element is parsed as an object; an element such as 5 fails inside jsonToMap
                // and becomes an empty map, so the list length always matches the array.
                list.add(jsonToMap(array.get(i).toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static List<String> jsonToArray(String json) {
        List<String> list = new ArrayList<String>();
        if (stringIsNull(json)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // Elements are kept as text, so [1,"a",{"b":2}] gives "1", "a" and "{\"b\":2}".
                list.add(array.get(i).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /** No map gives no text, which jsonToMap reads back as an empty map. */
    public static String mapToJson(Map<String, String> map) {
        return map == null ? "" : new JSONObject(map).toString();
    }

    /**
     * The list must not be null; each map becomes one JSON object in order.
     */
    public static String listToJson(List<Map<String, String>> list) {
        JSONArray array = new JSONArray();
        for (Map<String, String> map : list) {
            array.put(new JSONObject(map));
        }
        return array.toString();
    }

    public static Map<String, String> createMap(String key, String value) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        return map;
    }

    public static Map<String, String> createMap(String[] keys, String[] values) {
        Map<String, String> map = new HashMap<String, String>();
        // Pairs keys and values by position, so values needs at least as many entries as keys;
        // extra values are ignored and a repeated key keeps its last value.
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], values[i]);
        }
        return map;
    }

    public static List<Map<String, String>> copyList(List<Map<String, String>> list) {
        List<Map<String, String>> copy = new ArrayList<Map<String, String>>();
        for (Map<String, String> map : list) {
            // Each map is copied, so the lists can be edited independently, but the strings inside
            // are shared.
            copy.add(new HashMap<String, String>(map));
        }
        return copy;
    }

    public static List<String> arrayToList(String[] array) {
        // Wrapping in an ArrayList gives a list that can grow, unlike the fixed-size view from
        // Arrays.asList.
        return new ArrayList<String>(Arrays.asList(array));
    }

    public static String[] listToArray(List<String> list) {
        return list.toArray(new String[list.size()]);
    }

    /**
     * Joins with commas and no spaces; an empty list gives "", and splitUrl reverses the join.
     */
    public static String listToString(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(s);
        }
        return sb.toString();
    }

    public static String[] splitUrl(String urls) {
        if (stringIsNull(urls)) {
            // Blank input gives a one-element array holding "", not an empty array, so callers
            // always see a length of at least 1.
            return new String[]{""};
        }
        return urls.split(",");
    }

    /**
     * 相对路径加上图片服务器地址
     */
    public static String getDealUrl(String path) {
        if (stringIsNull(path)) {
            return "";
        }
        // Full URLs, file URIs and absolute paths pass through unchanged; anything else, e.g.
        // "product/img/a.jpg", gets the image server prefix.
        if (path.startsWith("http") || path.startsWith("file") || path.startsWith("/")) {
            return path;
        }
        return SysConstant.SERVER_URL_SHOW_IMAGE + path;
    }

    /**
     * 随机一张内置背景图（图片加载器的 drawable:// 地址）
     */
    public static String getRandomTestImage() {
        int[] images = {R.drawable.bg_video_01, R.drawable.bg_video3, R.drawable.default_image_01};
        // getRandom(0, 3) picks an index from 0 to 2, so each of the three images can be chosen.
        return "drawable://" + images[getRandom(0, images.length)];
    }

    public static int getRandom(int min, int max) {
        // max is exclusive and must be greater than min, since nextInt rejects a bound of zero or
        // less.
        return min + new Random().nextInt(max - min);
    }

    /**
     * 服务器时间为 yyyy-MM-dd HH:mm:ss 或毫秒数
     */
    public static Date timeToDate(String time) {
        try {
            // A string of digits only is read as epoch milliseconds; anything else must match the
            // full date-time pattern, and any failure, including a null input, returns null.
            if (time.matches("\\d+")) {
                return new Date(Long.parseLong(time));
            }
            return new SimpleDateFormat(SysConstant.TIME_FORMAT_Y_M_D_H_M_S).parse(time);
        } catch (Exception e) {
            return null;
        }
    }

    public static String serverTimeToString(String time, String pattern) {
        // Blank or unparseable input gives "" rather than throwing.
        Date date = stringIsNull(time) ? null : timeToDate(time);
        return date == null ? "" : getTime(pattern, date);
    }

    public static String convertTime(String time, String fromPattern, String toPattern) {
        try {
            // On any parse or pattern failure the input is returned unchanged, or "" when it is
            // null.
            return new SimpleDateFormat(toPattern).format(new SimpleDateFormat(fromPattern).parse(time));
        } catch (Exception e) {
            return time == null ? "" : time;
        }
    }

    public static String getTime(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String dateToString(Date date, String pattern) {
        return getTime(pattern, date);
    }

    public static int daysBetween(long start, long end) {
        // Integer division truncates, so 36 hours gives 1; an end before the start gives a
        // negative count.
        return (int) ((end - start) / (24 * 3600 * 1000L));
    }

    public static String timeToStr(String time) {
        Date date = stringIsNull(time) ? null : timeToDate(time);
        return date == null ? "" : timeToStr(date.getTime());
    }

    /**
     * 发布时间显示为：刚刚、x分钟前、x小时前、昨天、MM-dd 或 yyyy-MM-dd
     */
    public static String timeToStr(long time) {
        long diff = System.currentTimeMillis() - time;
        // A time in the future gives a negative difference and also lands here as 刚刚.
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff < 3600 * 1000L) {
            // Whole minutes, truncated: a difference of 90 seconds gives 1分钟前.
            return diff / (60 * 1000L) + "分钟前";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        // Hours are shown only for the same calendar day, so a time 3 hours back that falls before
        // midnight moves on to the yesterday check.
        if (diff < 24 * 3600 * 1000L && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return diff / (3600 * 1000L) + "小时前";
        }
        // now is moved back one day, and the year check below also uses this shifted date.
        now.add(Calendar.DAY_OF_YEAR, -1);
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return "昨天";
        }
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            return getTime(SysConstant.TIME_FORMAT_M_D, new Date(time));
        }
        return getTime(SysConstant.TIME_FORMAT_Y_M_D, new Date(time));
    }

    /**
     * 毫秒数显示为 mm:ss，超过一小时为 HH:mm:ss
     */
    public static String millsToString(long mills) {
        // Negative input is treated as 0; e.g. 3725000 ms is 3725 s, giving 01:02:05, while 125000
        // ms gives 02:05.
        long seconds = Math.max(mills, 0) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, seconds % 3600 / 60, seconds % 60);
        }
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    public static int getAge(String birthday) {
        try {
            Calendar birth = Calendar.getInstance();
            birth.setTime(new SimpleDateFormat(SysConstant.TIME_FORMAT_Y_M_D).parse(birthday));
            Calendar now = Calendar.getInstance();
            // The age is the year difference, reduced by one when this year's day of the year is
            // still before the birthday's; a null or unparseable birthday returns 0, and a future
            // one is raised to 0.
            int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
            if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
                age--;
            }
            return Math.max(age, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel, e.g. 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 屏幕宽度；context 为空时取系统的屏幕参数
     */
    public static int getScreentWidth(Context context) {
        return (context == null ? Resources.getSystem() : context.getResources()).getDisplayMetrics().widthPixels;
    }

    public static int getScreentHeight(Context context) {
        return (context == null ? Resources.getSystem() : context.getResources()).getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own dimension by name; when it isn't found the height is 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getVersionCode(Context context) {
        try {
            // Any failure of the package lookup is reported as version 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as disconnected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNotificationEnabled(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // If the service can't be obtained, notifications are assumed to be enabled.
        return manager == null || manager.areNotificationsEnabled();
    }

    public static void goToSetNotify(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // The package extra makes the settings screen open on this app's notification page.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivity(intent);
    }

    public static void copy(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label "text" is only the clip's description; the manager is assumed to be present.
        manager.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static void setTextViewLink(TextView textView, String html) {
        textView.setText(Html.fromHtml(html));
        // Without this movement method, links in the HTML are styled but don't respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static String readAssets(Context context, String name) {
        try {
            InputStream in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            // Reads the whole asset in 8 KB chunks before decoding, so the UTF-8 decoding happens
            // once on the complete bytes.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // Any read failure gives "" rather than null.
            return "";
        }
    }

    /**
     * 媒体库中的文件返回其 content 地址，其它文件返回 file 地址
     */
    public static Uri getContentUri(Context context, String path) {
        if (stringIsNull(path)) {
            return null;
        }
        // Searches the image table first, then the video table; the first matching row wins.
        Uri[] tables = {MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI};
        for (Uri table : tables) {
            try {
                Cursor cursor = context.getContentResolver().query(table, new String[]{MediaStore.MediaColumns._ID},
                        MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            // The row id is appended to the table's URI, e.g. an id of 42 gives
                            // the images URI ending in /42.
                            return Uri.withAppendedPath(table, "" + cursor.getLong(0));
                        }
                    } finally {
                        // The cursor is closed on every path, including the early return.
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A path found in neither table falls back to a file URI.
        return Uri.fromFile(new File(path));
    }

    public static Bitmap getCacheBitmapFromView(View view) {
        // Width and height are raised to at least 1, because a view that hasn't been laid out
        // reports 0 and createBitmap rejects a zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void saveBitmapJpeg(String folder, Bitmap bitmap, String fileName) {
        try {
            new File(folder).mkdirs();
            FileOutputStream out = new FileOutputStream(new File(folder, fileName));
            // Saved as JPEG at quality 90; the folder is created first, and errors are logged and
            // swallowed.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放 res 中的 webp 动图
     */
    public static void loadWebPDrawable(SimpleDraweeView view, int resId) {
        Uri uri = Uri.parse("res://" + view.getContext().getPackageName() + "/" + resId);
        view.setController(Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build());
    }
}
