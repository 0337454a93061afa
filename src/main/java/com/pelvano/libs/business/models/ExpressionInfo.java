package com.pelvano.libs.business.models;

import java.io.Serializable;

/**
 * 魔法表情: one animated expression of the expression list (grouped in two tabs), with the list
 * version it belongs to. url is the base of its images ("_phone.gif" is the phone animation).
 */
public class ExpressionInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String name;
	public String url;
	public int groupId;
	public String version;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public int getGroupId() {
		return groupId;
	}

	public String getVersion() {
		return version;
	}
}
