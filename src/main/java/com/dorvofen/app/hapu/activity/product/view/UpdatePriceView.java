/*
 * Builds and shows a bottom sheet for changing one product's price. show() copies the string map
 * given to the constructor into a ProductAddModel, inflates the layout, fills three shortcut tiles
 * with 70%, 50% and 90% of the current price, and routes tile clicks to setTab. setTab and reset
 * work on the tile views and oldPrice, so both depend on show() having run first. Confirming posts
 * the edit box's value with the product id; on success it hides the popup and passes the updated
 * map to the OnUpdateListener.
 */
package com.dorvofen.app.hapu.activity.product.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.ProductAddImageModel;
import com.dorvofen.app.hapu.model.ProductAddModel;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdatePriceView {
    BaseActivity baseActivity;
    View view;
    RelativeLayout content1;
    RelativeLayout content2;
    RelativeLayout content3;
    TextView txtPrice1;
    TextView txtPrice2;
    TextView txtPrice3;
    EditText txtValue;
    AsyncLoader loader;
    /**
     * The caller's product map, read by keys such as productId and productPrice. It is kept by
     * reference, so the productPrice written back after a successful update is visible in the
     * caller's own map.
     */
    Map<String, String> data;
    /**
     * Parsed from data when show() runs. It is the base for every tile price and is never
     * reassigned afterwards in this class.
     */
    Double oldPrice;
    Double currentPrice;
    ProductAddModel model;
    private OnUpdateListener onUpdateListener;

    /**
     * Only stores its arguments; no parsing or view work happens until show() is called.
     */
    public UpdatePriceView(BaseActivity baseActivity, Map<String, String> data, OnUpdateListener onUpdateListener) {
        this.baseActivity = baseActivity;
        this.data = data;
        this.onUpdateListener = onUpdateListener;
    }

    public void show() {
        model = new ProductAddModel();
        // These parses are unguarded: a missing or non-numeric productId, productPrice or
        // productStockNum throws out of show() before any view is built.
        model.setProductId(Integer.parseInt(data.get("productId")));
        model.setProductDes(data.get("productDes"));
        model.setProductName(data.get("productName"));
        model.setProductPrice(Double.parseDouble(data.get("productPrice")));
        model.setProductStockNum(Integer.parseInt(data.get("productStockNum")));
        // Unlike the fields above, transport price falls back to 0 on any failure, including a
        // missing key; socialId below does the same.
        try {
            model.setProductTransportPrice(Double.parseDouble(data.get("productTransportPrice")));
        } catch (Exception ex) {
            model.setProductTransportPrice(0D);
        }
        model.setPublishCity(data.get("createUserCity"));
        model.setPublishGps(data.get("createUserGps"));
        try {
            model.setSocialId(Integer.parseInt(data.get("socialId")));
        } catch (Exception ex) {
            model.setSocialId(0);
        }
        model.setKind(data.get("kindId"));
        List<ProductAddImageModel> list = new ArrayList<ProductAddImageModel>();
        // Each parsed entry is read only through its url and urlType keys.
        List<Map<String, String>> rowsTem = ToolUtil.jsonToList(data.get("productImg"));
        // Ends up holding the raw url of the last entry whose urlType is "1", without the server
        // prefix. It is later given to the loader for the product logo, and stays empty if no such
        // entry exists.
        String v = "";
        // Either branch turns each entry into a ProductAddImageModel. urlType "1" becomes type 1
        // and not master; anything else becomes type 2 and master. A url that does not start with
        // http gets SysConstant.SERVER_URL_SHOW_IMAGE prepended.
        if (isVideo(rowsTem)) {
            for (int i = 0; i < rowsTem.size(); i++) {
                if (rowsTem.get(i).get("urlType").equals("1")) {
                    v = rowsTem.get(i).get("url");
                    // Inside the loop this local model shadows the field of the same name, so the
                    // field is untouched here and is used again when the list is attached after
                    // the loop.
                    ProductAddImageModel model = new ProductAddImageModel();
                    model.setImgId(0);
                    if (v.startsWith("http")) {
                        model.setUrl(v);
                    } else {
                        model.setUrl(SysConstant.SERVER_URL_SHOW_IMAGE + v);
                    }
                    model.setUrlType(1);
                    model.setIsMaster(0);
                    list.add(model);
                } else {
                    String iconUrl = rowsTem.get(i).get("url");
                    ProductAddImageModel model = new ProductAddImageModel();
                    model.setImgId(0);
                    if (iconUrl.startsWith("http")) {
                        model.setUrl(iconUrl);
                    } else {
                        model.setUrl(SysConstant.SERVER_URL_SHOW_IMAGE + iconUrl);
                    }
                    model.setUrlType(2);
                    model.setIsMaster(1);
                    list.add(model);
                }
            }
        } else {
            for (int i = 0; i < rowsTem.size(); i++) {
                if (rowsTem.get(i).get("urlType").equals("1")) {
                    v = rowsTem.get(i).get("url");
                    ProductAddImageModel model = new ProductAddImageModel();
                    model.setImgId(0);
                    if (v.startsWith("http")) {
                        model.setUrl(v);
                    } else {
                        model.setUrl(SysConstant.SERVER_URL_SHOW_IMAGE + v);
                    }
                    model.setUrlType(1);
                    model.setIsMaster(0);
                    list.add(model);
                } else {
                    String iconUrl = rowsTem.get(i).get("url");
                    ProductAddImageModel model = new ProductAddImageModel();
                    model.setImgId(0);
                    if (iconUrl.startsWith("http")) {
                        model.setUrl(iconUrl);
                    } else {
                        model.setUrl(SysConstant.SERVER_URL_SHOW_IMAGE + iconUrl);
                    }
                    model.setUrlType(2);
                    model.setIsMaster(1);
                    list.add(model);
                }
            }
        }
        model.setProductImg(list);
        try {
            // oldPrice and currentPrice start out equal; setTab later overwrites currentPrice from
            // a tile's discount.
            oldPrice = Double.parseDouble(data.get("productPrice"));
            currentPrice = oldPrice;
        } catch (Exception ex) {
            baseActivity.showToast("获取商品价格异常");
            return;
        }
        loader = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        view = LayoutInflater.from(baseActivity).inflate(R.layout.product_update_price_bottom_view, null);
        txtValue = (EditText)view.findViewById(R.id.txtValue);
        content1 = (RelativeLayout) view.findViewById(R.id.content1);
        content2 = (RelativeLayout) view.findViewById(R.id.content2);
        content3 = (RelativeLayout) view.findViewById(R.id.content3);
        txtPrice1 = (TextView) content1.findViewById(R.id.txtPrice);
        txtPrice2 = (TextView) content2.findViewById(R.id.txtPrice);
        txtPrice3 = (TextView) content3.findViewById(R.id.txtPrice);
        // The "0.00" pattern always prints two decimals; with oldPrice 100 the tiles read 70.00,
        // 50.00 and 90.00.
        DecimalFormat f = new DecimalFormat("0.00");
        txtPrice1.setText(f.format(oldPrice * 0.7));
        txtPrice2.setText(f.format(oldPrice * 0.5));
        txtPrice3.setText(f.format(oldPrice * 0.9));
        TextView txtXianJia = (TextView) view.findViewById(R.id.txtXianJia);
        txtXianJia.setText(f.format(oldPrice));
        ImageView imgProductLogo = (ImageView) view.findViewById(R.id.imgProductLogo);
        // v is the raw url chosen in the loop, not the prefixed one stored in the image list.
        loader.displayImage(v, imgProductLogo);
        // All three tiles share setTab. The clicked tile itself is passed in, and its tag chooses
        // the discount.
        view.findViewById(R.id.content1).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setTab(view);
                    }
                }
        );
        view.findViewById(R.id.content2).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setTab(view);
                    }
                }
        );
        view.findViewById(R.id.content3).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setTab(view);
                    }
                }
        );
        // Closing only hides the popup; the listener is not called and data is left unchanged.
        view.findViewById(R.id.imgClose).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        baseActivity.hidePop();
                    }
                }
        );
        // On confirm, the edit box's text becomes the new price. Empty or non-numeric text shows
        // a toast, and no request is sent.
        view.findViewById(R.id.btnOk).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Map<String, String> p = new HashMap<String, String>();
                        try {
                            // The price sent is whatever the edit box holds, so a value typed by
                            // hand overrides the chosen tile. The parsed value is also stored in
                            // model.
                            model.setProductPrice(Double.parseDouble(txtValue.getText().toString()));
                        } catch (NumberFormatException ex) {
                            baseActivity.showToast("请输入正确的价格");
                            return;
                        }
                        // Values are sent as strings. A double concatenates in Java's default
                        // form, so 70.00 in the box is sent as 70.0.
                        p.put("price", "" + model.getProductPrice());
                        p.put("productId", "" + model.getProductId());
                        HttpUtil.doPost("product/modProductPrice.html", p,
                                new OnHttpResultListener("正在修改价格...") {
                                    @Override
                                    public void onResult(ActionResult result) {
                                        // On success the popup hides whether or not a listener
                                        // exists; the map is changed only when there is one.
                                        if (result.isSuccess()) {
                                            baseActivity.hidePop();
                                            if (onUpdateListener != null) {
                                                // Stores the edit box text as it stands when the
                                                // response arrives, so the map keeps the typed form,
                                                // such as 70.00, rather than the sent 70.0.
                                                data.put("productPrice", txtValue.getText().toString());
                                                onUpdateListener.onUpdate(true, data);
                                            }
                                        } else {
                                            // On failure the popup stays open and shows the
                                            // server's message, so the user can try again.
                                            baseActivity.showToast(result.getMessage());
                                        }
                                    }
                                }
                        );
                    }
                }
        );
        // setTab needs txtValue and the tile fields assigned above, so the first selection must
        // stay after them.
        baseActivity.showBottomView(view);
        // Pre-selects the first tile, so the edit box opens already filled with that tile's price.
        setTab(view.findViewById(R.id.content1));
    }

    /**
     * Returns true only when some entry has urlType "2" and the list holds exactly two entries.
     * For example, [type 1, type 2] gives true, three entries that include a type 2 give false,
     * and an empty list gives false. An entry without urlType throws NullPointerException.
     */
    private boolean isVideo(List<Map<String, String>> list) {
        int count = list.size();
        for (int i = 0; i < count; i++) {
            if (list.get(i).get("urlType").equals("2")) {
                if (list.size() == 2) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Makes v the only selected tile: reset clears all three, then v gets the tick, the blue
     * background and blue price text. A non-numeric tag throws NumberFormatException before
     * anything changes.
     */
    private void setTab(View v) {
        // the tab's tag holds the discount in tenths of the original price
        int per = Integer.parseInt(v.getTag().toString());
        reset();
        v.findViewById(R.id.imgSelect).setVisibility(View.VISIBLE);
        v.setBackgroundDrawable(baseActivity.getResources().getDrawable(R.drawable.bg_blue_light_corner_5dp));
        TextView txtPrice = (TextView) v.findViewById(R.id.txtPrice);
        txtPrice.setTextColor(baseActivity.getResources().getColor(R.color.blue_text2));
        // With oldPrice 100 and a tag of 7, currentPrice is 100 * 7 / 10 = 70.0 and the box shows
        // 70.00. The multiply is done in double first, so the division does not truncate.
        currentPrice = oldPrice * per / 10;
        DecimalFormat f = new DecimalFormat("0.00");
        txtValue.setText(f.format(currentPrice));
    }

    /**
     * Restores the unselected look on every tile: tick hidden, gray background and black price
     * text. txtValue is left as it is.
     */
    private void reset() {
        content1.findViewById(R.id.imgSelect).setVisibility(View.GONE);
        content2.findViewById(R.id.imgSelect).setVisibility(View.GONE);
        content3.findViewById(R.id.imgSelect).setVisibility(View.GONE);
        content1.setBackgroundDrawable(baseActivity.getResources().getDrawable(R.drawable.bg_gray_corner_5dp_01_normal));
        content2.setBackgroundDrawable(baseActivity.getResources().getDrawable(R.drawable.bg_gray_corner_5dp_01_normal));
        content3.setBackgroundDrawable(baseActivity.getResources().getDrawable(R.drawable.bg_gray_corner_5dp_01_normal));
        txtPrice1.setTextColor(baseActivity.getResources().getColor(R.color.black_text));
        txtPrice2.setTextColor(baseActivity.getResources().getColor(R.color.black_text));
        txtPrice3.setTextColor(baseActivity.getResources().getColor(R.color.black_text));
    }

    /**
     * Receives the outcome of a price change. It is called only after a successful server reply,
     * always with isOk true and the constructor's map, whose productPrice then holds the new text.
     */
    public interface OnUpdateListener {
        void onUpdate(boolean isOk, Map<String, String> data);
    }
}
