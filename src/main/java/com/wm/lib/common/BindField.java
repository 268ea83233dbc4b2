/*
 * Holds one binding: an external key, the Java field it fills, and the string read as Boolean
 * true; BaseModel.put looks bindings up by key.
 */
package com.wm.lib.common;

public class BindField {
	private String key;
	private String field;
	private String trueValue;
	
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getTrueValue() {
		return trueValue;
	}
	public void setTrueValue(String trueValue) {
		this.trueValue = trueValue;
	}
	public String getField() {
		return field;
	}
	public void setField(String field) {
		this.field = field;
	}
}
