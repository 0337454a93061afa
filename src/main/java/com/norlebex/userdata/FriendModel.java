package com.norlebex.userdata;

import com.norlebex.myenum.RelationState;
import com.norlebex.view.SlideView;
import com.pelvano.libs.business.models.BaseModel;

/**
 * A friend (or a found user) of the friend list. The setters let setAttrributeValue fill it from
 * the server's JSON keys.
 */
public class FriendModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	public String userId;
	public String userAccount;
	public String userNickname;
	public String userIcon;
	public String userProfession;
	public String ucClientNumber;
	/** RelationState as text ("0" friends, "1" not added, "3" waiting for the other side) */
	public String relationState;
	/** user type text shown in the search list */
	public String type;
	/** online in the IM */
	public boolean state;
	/** the row now showing this friend */
	public transient SlideView slideView;

	public String getState(boolean online) {
		return online ? "在线" : "离线";
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public void setUserNickname(String userNickname) {
		this.userNickname = userNickname;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public void setUserProfession(String userProfession) {
		this.userProfession = userProfession;
	}

	public void setUcClientNumber(String ucClientNumber) {
		this.ucClientNumber = ucClientNumber;
	}

	public void setRelationState(String relationState) {
		this.relationState = relationState;
	}

	public void setType(String type) {
		this.type = type;
	}
}
