package com.wm.lib.common;

import java.util.List;

/**
 * A model class seen as a table: its name and the @Bind keys of its fields.
 */
public class DBTable {
	private String name;
	private List<BindField> fields;

	/**
	 * fields come in the order getBindFieldList returns them: the class's own first, then its
	 * superclasses'.
	 */
	public DBTable(String name, List<BindField> fields) {
		this.name = name;
		this.fields = fields;
	}

	public List<BindField> getFields() {
		return fields;
	}
}
