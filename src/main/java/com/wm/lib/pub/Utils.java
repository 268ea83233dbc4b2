package com.wm.lib.pub;

import com.wm.lib.annotation.Bind;
import com.wm.lib.common.BindField;
import com.wm.lib.common.DBTable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Reflection helpers for BaseModel: the @Bind keys of a model class and its direct superclass.
 */
public class Utils {

	public static List<BindField> getBindFieldList(Class<?> cls) {
		List<BindField> list = new ArrayList<BindField>();
		// Walks every superclass up to Object, subclass first. Because the first match wins in
		// getFieldByBindKey, a subclass key hides an inherited one with the same key.
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.isAnnotationPresent(Bind.class)) {
					Bind bind = f.getAnnotation(Bind.class);
					BindField bf = new BindField();
					// An empty @Bind value keys the field by its own name.
					bf.setKey(bind.value().length() > 0 ? bind.value() : f.getName());
					bf.setField(f.getName());
					bf.setTrueValue(bind.trueValue());
					list.add(bf);
				}
			}
		}
		return list;
	}

	public static BindField getFieldByBindKey(List<BindField> list, String key) {
		for (BindField bf : list) {
			// Keys are compared case-sensitively, and the first match is returned.
			if (bf.getKey().equals(key)) {
				return bf;
			}
		}
		return null;
	}

	public static DBTable getTable(Class<?> cls) {
		return new DBTable(cls.getSimpleName(), getBindFieldList(cls));
	}

	/**
	 * The field bound to key, or a field of the key's own name when none is bound to it.
	 */
	public static BindField getDBFieldByKey(DBTable table, String key) {
		BindField bf = getFieldByBindKey(table.getFields(), key);
		// The fallback field has no true value set.
		if (bf == null) {
			bf = new BindField();
			bf.setKey(key);
			bf.setField(key);
		}
		return bf;
	}
}
