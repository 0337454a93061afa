package com.pelvano.libs.im.command;

import com.pelvano.libs.im.model.enums.DomainCommand;
import com.pelvano.libs.im.model.enums.SystemCommand;

/**
 * Control and system commands: the domain is "system" for SystemCommand names, else "control".
 */
public class ImControl {

	public static void sendCommand(String command) {
		sendCommand(command, "");
	}

	public static void sendCommand(String command, Object content) {
		ImSender.send(domainOf(command), command, content);
	}

	private static String domainOf(String command) {
		for (SystemCommand c : SystemCommand.values()) {
			if (c.name().equals(command)) {
				return DomainCommand.system.name();
			}
		}
		return DomainCommand.control.name();
	}
}
