package com.norlebex.userdata;

import com.norlebex.myenum.MessageIsRead;
import com.norlebex.view.SlideView;
import com.pelvano.libs.business.models.BaseModel;

/**
 * A message of the news list (friend request or system message). The setters let
 * setAttrributeValue fill it from the server's JSON keys.
 */
public class NewModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	public String messageId;
	public String userAccount;
	public String userNickname;
	public String userIcon;
	public String ucClientNumber;
	/** MessageIsRead as text: "0" new request, "1" accepted, "2" refused, "5" a message left */
	public String messageIsRead;
	public String messageSendTime;
	public String appendMessage;
	/** the row now showing this message */
	public transient SlideView slideView;

	/** the text shown for a handled request */
	public String getState(String isRead) {
		if (MessageIsRead.MessageIsRead_1.toString().equals(isRead)) {
			return "已同意";
		} else if (MessageIsRead.MessageIsRead_2.toString().equals(isRead)) {
			return "已拒绝";
		}
		return "";
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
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

	public void setUcClientNumber(String ucClientNumber) {
		this.ucClientNumber = ucClientNumber;
	}

	public void setMessageIsRead(String messageIsRead) {
		this.messageIsRead = messageIsRead;
	}

	public void setMessageSendTime(String messageSendTime) {
		this.messageSendTime = messageSendTime;
	}

	public void setAppendMessage(String appendMessage) {
		this.appendMessage = appendMessage;
	}
}
