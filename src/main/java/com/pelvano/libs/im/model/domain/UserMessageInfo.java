package com.pelvano.libs.im.model.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * A message of the classroom IM as the screen gets it (EventType.IM_MESSAGE): domain and command
 * (DomainCommand / *Command names), content, the user it comes from, and for server messages the
 * users online. synchronizeMessage marks a message replayed while synchronising.
 */
public class UserMessageInfo {
	private String domain;
	private String command;
	private Object content;
	private String userId;
	private List<String> userList = new ArrayList<String>();
	private boolean synchronizeMessage;

	public UserMessageInfo() {
	}

	public UserMessageInfo(String domain, String command, Object content, String userId) {
		this.domain = domain;
		this.command = command;
		this.content = content;
		this.userId = userId;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public Object getContent() {
		return content;
	}

	public void setContent(Object content) {
		this.content = content;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public List<String> getUserList() {
		return userList;
	}

	public void setUserList(List<String> userList) {
		this.userList = userList;
	}

	public boolean isSynchronizeMessage() {
		return synchronizeMessage;
	}

	public void setSynchronizeMessage(boolean synchronizeMessage) {
		this.synchronizeMessage = synchronizeMessage;
	}
}
