/*
 * Maps a product state code to a display label and an Android colour resource, with the codes kept
 * as strings and the result wrapped in StateModel.
 */
package com.dorvofen.app.hapu.model;

import com.dorvofen.app.hapu.R;

public class ProductInfo {
    public static final String STATE_CREATED = "1";
    public static final String STATE_SHENHE_PASS = "2";
    public static final String STATE_SHENHE_NO_PASS = "3";
    public static final String STATE_JH_SHENHE_ING = "7";
    public static final String STATE_JH_SHENHE_NO_PASS = "8";
    public static final String STATE_DELETED = "4";
    public static final String STATE_SHANG_JIA = "5";
    public static final String STATE_XIA_JIA = "6";
    /**
     * Parses each string constant and tests i against them in turn. For example, 7 gives the label
     * "审核中" in gray_text, while any code not listed, such as 9, gives the fallback label with
     * state still set to 9. A new state constant needs its own branch here.
     */
    public static StateModel getStateModel(int i){
        StateModel stateModel ;
        if(i==Integer.parseInt(STATE_CREATED)){
            stateModel = new StateModel("提交审核",R.color.gray_text);
        }else if(i==Integer.parseInt(STATE_SHENHE_PASS)){
            stateModel = new StateModel("审核通过",R.color.green_2c);
        }else if(i==Integer.parseInt(STATE_SHENHE_NO_PASS)){
            stateModel = new StateModel("审核失败",R.color.text_red);
        }else if(i==Integer.parseInt(STATE_DELETED)){
            stateModel = new StateModel("已删除",R.color.gray_text);
        }else if(i==Integer.parseInt(STATE_SHANG_JIA)){
            stateModel = new StateModel("已上架",R.color.green_2c);
        }else if(i==Integer.parseInt(STATE_XIA_JIA)){
            stateModel = new StateModel("已下架",R.color.gray_text);
        }else if(i==Integer.parseInt(STATE_JH_SHENHE_ING)){
            stateModel = new StateModel("审核中",R.color.gray_text);
        }else if(i==Integer.parseInt(STATE_JH_SHENHE_NO_PASS)){
            stateModel = new StateModel("审核驳回",R.color.text_red);
        }else{
            stateModel = new StateModel("未知状态",R.color.gray_text);
        }
        stateModel.state = i;
        return stateModel;

    }
    public static class StateModel{
        int state;
        String name;
        /**
         * color is an R.color resource id, which must be resolved through a Context before
         * drawing; state stays 0 until getStateModel assigns it.
         */
        int color;

        public StateModel(String name, int color) {
            this.name = name;
            this.color = color;
        }

        public int getState() {
            return state;
        }

        public String getName() {
            return name;
        }

        public int getColor() {
            return color;
        }
    }
}
