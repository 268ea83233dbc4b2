/*
 * Copies string maps into the fields of subclasses by reflection and turns those fields back into
 * a string map. Field lookups check the subclass and then its direct superclass, so a model can
 * sit one level below a shared parent. put(Map) honours Bind keys through BindField and falls back
 * to the field name, while put(String,String) matches by name only. Values are parsed into
 * Integer, Double, Long or Boolean wrappers. Any parse or access failure is swallowed, which
 * leaves that field unchanged.
 */
package com.wm.lib.common;

import com.google.gson.Gson;
import com.wm.lib.annotation.Bind;
import com.wm.lib.pub.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BaseModel{
 
	/**
	 * Returns 0 when the key is absent or cannot be parsed; for example, "12a" and a missing key
	 * both give 0.
	 */
	public int getInt(Map<String,String>column,String field){
		int i = 0;
		try{
			i = Integer.parseInt(column.get(field));
		}catch(Exception e){}
		return i;
	}
	
	/**
	 * The match is exact and case-sensitive, so with trueValue "1" the value "true" gives false.
	 */
	public boolean getBoolean(Map<String,String> column,String field,String trueValue){
		boolean b = false;
		String v = column.get(field);
		if(v.equals(trueValue))b = true;
		return b;
	}
	
	public BaseModel(){}
	
	public BaseModel(Map<String,String> row){
		put(row);
	}
	
	/**
	 * When t is set, each row key is translated to a field name through the class's table lookup
	 * and then assigned by name, which bypasses Bind keys.
	 */
	public BaseModel(Map<String, String> row, boolean t) {
		if (t){
			DBTable table = Utils.getTable(getClass());
			for (String f : row.keySet()){
				String field = f;
				String value = row.get(f);
				field = Utils.getDBFieldByKey(table, field).getField();
				put(field, value);
			}
		} else 
			put(row);
	}


	public BaseModel put(Map<String, String> row){
		List<BindField> bindFields = Utils.getBindFieldList(this.getClass());
		for(String key:row.keySet()){
			String value = row.get(key);
			Field f = null;
			
			// A Bind key takes priority, and the plain field name is tried only when no binding
			// matches or the bound field cannot be found.
			BindField bf = Utils.getFieldByBindKey(bindFields, key);
			if (bf != null){
				try{
					f = this.getClass().getDeclaredField(bf.getField());
				}catch(Exception e){}
				// The superclass lookup runs second, so if both classes declare the name, the
				// superclass field is the one that gets set.
				try{
					f = this.getClass().getSuperclass().getDeclaredField(bf.getField());
				}catch(Exception e){}
			}
			if (f == null){
				try{
					f = this.getClass().getDeclaredField(key);
					if (f == null) 
						f = this.getClass().getSuperclass().getDeclaredField(bf.getField());
				}catch(Exception e){}
			}
			if (f != null){
				f.setAccessible(true);
				if (f.getType() == Integer.class){
					try{
						f.set(this, Integer.parseInt(value));
					}catch(Exception e){}
				}
				else if (f.getType() == String.class){
					try{
						f.set(this, value);
					}catch(Exception e){}
				}
				else if (f.getType() == Boolean.class){
					try{
						// Both the bound true value and the literal "true" count as true; with
						// trueValue "1", the values "1" and "true" give true and "0" gives false.
						f.set(this, ((bf != null && value.equals(bf.getTrueValue())) || value.equals("true")) ? true:false);
					}catch(Exception e){}
				}
				else if (f.getType() == Double.class){
					try{
						f.set(this, Double.parseDouble(value));
					}catch(Exception e){}
				}
				else if (f.getType() == Long.class){
					try{
						f.set(this, Long.parseLong(value));
					}catch(Exception e){}
				}
			}
		}
		return this;
	}
	
	public void put(String key,String value){
		Field f = null;
    
		try{
			f = this.getClass().getDeclaredField(key);
		}catch(Exception e){}
		try{
			f = this.getClass().getSuperclass().getDeclaredField(key);
		}catch(Exception e){}
		
		// If neither class declares key, f is null, and the exception from setAccessible is
		// swallowed, so unknown keys are ignored.
		try{
			f.setAccessible(true);
			if(f.getType() == Integer.class){
				f.set(this, Integer.parseInt(value));
			}else if(f.getType() == Double.class){
				f.set(this, Double.parseDouble(value));
			}else if(f.getType() == Long.class){
				f.set(this, Long.parseLong(value));
			}else if(f.getType().equals(Boolean.class)){
				try{
					if(value.equals("1")){
						f.set(this, true);
					}else if(value.equals("true")){
						f.set(this, true);
					}else{
						f.set(this, false);
					}
				}catch(Exception e){
					f.set(this, false);
				}
			}else{
				// Any field type other than the four wrappers receives the raw string.
				f.set(this, value);
			}			
		}catch(Exception e){}
	}
	
	public void putAll(Map<String, String> m){
		Iterator<String> iterator = m.keySet().iterator();
		while(iterator.hasNext()){
			String key = (String) iterator.next();
			String val = m.get(key);
			put(key, val);
		}
	}
		
	public String toBindJson(){
		return new Gson().toJson(this);
	}
	
	public Map<String,String> toMap(){
		Map<String,String> m = new HashMap<String,String>();
		
		Class<?> cls = this.getClass();
		List<Field> fields = new ArrayList<Field>();
		fields.addAll(Arrays.asList(cls.getDeclaredFields()));
		// Parent fields are added unless the parent's class name contains BaseModel, which limits
		// the walk to the model and one intermediate class.
		if (!cls.getSuperclass().getName().contains("BaseModel"))
			fields.addAll(Arrays.asList(cls.getSuperclass().getDeclaredFields()));
		
		for(Field field:fields){
			if (field.isAnnotationPresent(Bind.class)){
				// Bound fields are written under their Bind key rather than their name; Booleans
				// become "1" or "0", and a null value becomes an empty string.
				String key = field.getAnnotation(Bind.class).value();
				field.setAccessible(true);
				try {
					Object value = field.get(this);
					if(value instanceof Boolean) {
		                if(((Boolean)value).booleanValue()) {
		                    m.put(key, "1");
		                } else {
		                    m.put(key, "0");
		                }
		            } else {
		            	if (value != null){
		            		m.put(key, value.toString());
		            	}else {
		                    m.put(key, "");
		            	}
		            }
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				String key = field.getName();
				field.setAccessible(true);
				try {
					Object value = field.get(this);
					if(value instanceof Boolean) {
		                if(((Boolean)value).booleanValue()) {
		                    m.put(key, "1");
		                } else {
		                    m.put(key, "0");
		                }
		            } else {
		            	if (value != null){
		            		m.put(key, value.toString());
		            	}else {
		                    m.put(key, "");
		            	}
		            }
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return m;
	}
	
}
