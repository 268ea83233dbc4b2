/*
 * Turns a JSON reply string into a success flag, a message and an optional list or map payload,
 * and can build a BaseModel from that map. Callers pick a parse method by the shape of the reply.
 * parseResultForMap fills mapList, which getModel(Class) later copies into a fresh model.
 */
package com.dorvofen.app.hapu.model.sys;

import com.dorvofen.app.hapu.util.ToolUtil;
import com.wm.lib.common.BaseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionResult {
    private boolean success = false;
    private String message = null;
    private String code;

    private int total = 0;
    private List<Map<String,String>> resultList = new ArrayList<Map<String, String>>();
    private Map<String,String> mapList = new HashMap<String, String>();
    private BaseModel model ;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        // Null is replaced by an empty string on first read, so callers never get null here.
        if(message==null){
            message="";
        }
        return message;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<Map<String, String>> getResultList() {
        return resultList;
    }

    public void setResultList(List<Map<String, String>> resultList) {
        this.resultList = resultList;
    }

    public Map<String, String> getMapList() {
        return mapList;
    }

    public void setMapList(Map<String, String> mapList) {
        this.mapList = mapList;
    }

    /**
     * Builds the model only once: the first call instantiates c through its no-argument
     * constructor and passes mapList to putAll. Any failure is swallowed and leaves model null, so
     * the next call tries again. Once built, later calls return it whatever class is passed, and
     * the unchecked cast fails only where the caller assigns the result.
     */
    public <T> T getModel(Class c) {
        if(model==null){
            try{
                model = (BaseModel) c.newInstance();
                model.putAll(mapList);
            }catch (Exception e){

            }
        }
        return (T) model;
    }
    public <T> T getModel() {
        return (T) model;
    }

    public void setModel(BaseModel model) {
        this.model = model;
    }

    public static ActionResult parseResult(String s){
        ActionResult result = new ActionResult();
        try {
            Map<String, String> map = ToolUtil.jsonToMap(s);
            // Success holds only when the success entry is the string "true"; a missing entry or
            // any other value takes the failure branch. Both branches keep the raw result value as
            // the message.
            if (map.get("success") != null && map.get("success").equals("true")) {
                result.setSuccess(true);
                result.setMessage(map.get("result"));
            } else {
                result.setSuccess(false);
                result.setMessage(map.get("result"));
            }
        }catch (Exception e){
            e.printStackTrace();
            result.setSuccess(false);
            result.setMessage("操作失败");
        }
        return result;
    }
    public static ActionResult parseResultForList(String s){
        ActionResult result = new ActionResult();
        try {
            Map<String, String> map = ToolUtil.jsonToMap(s);
            if (map.get("success") != null && map.get("success").equals("true")) {
                result.setSuccess(true);
                // The result value is parsed a second time as a list; if that throws, the catch
                // block resets success to false even though it was set just above.
                List<Map<String,String>> list = ToolUtil.jsonToList(map.get("result"));
                result.setResultList(list);
                result.setMessage(map.get("result"));
            } else {
                result.setSuccess(false);
                result.setMessage(map.get("result"));
            }
        }catch (Exception e){
            e.printStackTrace();
            result.setSuccess(false);
            result.setMessage("操作失败");
        }
        return result;
    }
    public static ActionResult parseResultForMap(String s){
        ActionResult result = new ActionResult();
        try {
            Map<String, String> map = ToolUtil.jsonToMap(s);
            if (map.get("success") != null && map.get("success").equals("true")) {
                result.setSuccess(true);
                // Here the result value is parsed as an object, and its entries become mapList for
                // getModel(Class).
                Map<String,String> list = ToolUtil.jsonToMap(map.get("result"));
                result.setMessage(map.get("result"));
                result.setMapList(list);
            } else {
                result.setSuccess(false);
                result.setMessage(map.get("result"));
            }
        }catch (Exception e){
            e.printStackTrace();
            result.setSuccess(false);
            result.setMessage("操作失败");
        }
        return result;
    }
    public static ActionResult parseResultForPage(String s){
        ActionResult result = new ActionResult();
        return result;
    }

}
