/*
 * Keeps one classroom socket connection through a lazily created singleton. Its client runs two
 * threads. The read thread connects, announces enterRoom, passes each received line to receive,
 * and reconnects after failures. The heartbeat thread sends heartBeat every five seconds while
 * inRoom is set. Outgoing messages are single JSON lines carrying domain, command, content, the
 * current user and the token, written under the client's lock. Received lines become
 * UserMessageInfo objects posted on the event bus, and connection changes are posted as
 * ConnectionState texts. send only succeeds after start has connected, and stop ends both threads.
 */
package com.pelvano.libs.im;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.pelvano.event.EventBusHelper;
import com.pelvano.event.EventMessage;
import com.pelvano.library.model.enums.ConnectionState;
import com.pelvano.library.model.enums.EventType;
import com.pelvano.libs.business.models.teacherModel.RoomUserInfo;
import com.pelvano.libs.business.models.teacherModel.UserInfo;
import com.pelvano.libs.im.model.domain.UserMessageInfo;
import com.pelvano.libs.im.model.enums.ServerCommand;
import com.pelvano.libs.ucpaas.common.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * The student classroom's IM: one connection to the class socket server
 * (Constants.DSTADDRESS:DSTPORT, token Constants.TOKEN), in the same line format as
 * BaseMessager.YMessage. Every message received is posted on the event bus as
 * EventType.IM_MESSAGE with a UserMessageInfo; connection changes as EventType.CONNECTION_STATE.
 */
public class ImManager {
	private static final String TAG = "ImManager";
	private static ImManager instance;
	private final ImClient client = new ImClient();

	/**
	 * Synchronized so that two threads asking for the first time cannot create two managers.
	 */
	public static synchronized ImManager getInstance() {
		if (instance == null) {
			instance = new ImManager();
		}
		return instance;
	}

	public ImClient getClient() {
		return client;
	}

	public static class ImClient {
		/** tries after a dropped connection before RECONNECT_FAILED */
		private static final int RECONNECT_NUM = 15;
		/**
		 * Shared by send, to serialise outgoing content, and by toObject, to turn received JSON
		 * back into maps and lists.
		 */
		private static final Gson gson = new GsonBuilder().create();

		private Socket socket;
		private Writer writer;
		/**
		 * volatile because the read thread, the heartbeat thread and callers read these flags
		 * without holding the lock.
		 */
		private volatile boolean running;
		private volatile boolean inRoom;
		private String lessonId;
		private Thread readThread;
		private Thread heartbeatThread;

		public boolean isInRoom() {
			return inRoom;
		}

		/**
		 * Connects and enters the room of UserInfo.getRoomUserInfo() as UserInfo.getUser(), on a
		 * background thread. A second call while running does nothing.
		 */
		public synchronized void start() {
			// A client that was stopped has running cleared, so calling start again creates fresh
			// threads and a fresh connection.
			if (running)
				return;
			RoomUserInfo room = UserInfo.getRoomUserInfo();
			if (room == null || UserInfo.getUser() == null) {
				Log.e(TAG, "没有课堂信息，无法进入教室");
				return;
			}
			// Captured once per start; enterRoom, heartBeat and exitRoom all carry this value as
			// their content until the next start.
			lessonId = String.valueOf(room.getLessonId());
			running = true;
			readThread = new Thread(new Runnable() {
				@Override
				public void run() {
					readLoop();
				}
			});
			readThread.start();
			heartbeatThread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (running) {
						try {
							// The first heartbeat goes out only after five seconds; the interrupt
							// from stop ends this thread at once instead of after the sleep.
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							return;
						}
						if (inRoom) {
							send("client", "heartBeat", lessonId);
						}
					}
				}
			});
			heartbeatThread.start();
		}

		/** Leaves the room (the others see exitRoom); the connection stays until stop. */
		public void leaveRoom() {
			if (inRoom) {
				send("client", "exitRoom", lessonId);
			}
			inRoom = false;
		}

		public synchronized void stop() {
			// Clearing running makes current() false for the read thread. Closing the socket makes
			// its blocked readLine throw, so its loop exits without reconnecting.
			running = false;
			inRoom = false;
			closeSocket();
			if (heartbeatThread != null) {
				heartbeatThread.interrupt();
			}
		}

		/**
		 * Sends one message to the room; content is written as JSON. Returns false when not
		 * connected.
		 */
		public boolean send(String domain, String command, Object content) {
			JsonObject msg = new JsonObject();
			// The key is spelled "domin" on the wire, and receive reads the same spelling.
			msg.addProperty("domin", domain);
			msg.addProperty("command", command);
			msg.add("content", gson.toJsonTree(content));
			msg.add("user", self());
			msg.addProperty("token", Constants.TOKEN);
			// The JSON is built outside the lock; only the writer check and the write are locked,
			// so lines from the read, heartbeat and caller threads never interleave.
			synchronized (this) {
				if (writer == null) {
					Log.e(TAG, "未连接，消息未发送：" + command);
					return false;
				}
				try {
					writer.write(msg.toString());
					writer.write('\n');
					writer.flush();
					return true;
				} catch (IOException e) {
					Log.e(TAG, "发送失败：" + e.getMessage());
					// Dropping the socket here makes the read thread's readLine fail, so the read
					// thread runs its reconnect path.
					closeSocket();
					return false;
				}
			}
		}

		private JsonObject self() {
			UserInfo user = UserInfo.getUser();
			JsonObject o = new JsonObject();
			// Without a current user, each field is an empty string, so the message still goes out
			// instead of failing.
			o.addProperty("username", user == null ? "" : user.getUserName());
			o.addProperty("userID", user == null ? "" : String.valueOf(user.getId()));
			o.addProperty("usertype", user == null ? "" : user.getUserType());
			o.addProperty("usericon", user == null ? "" : user.getHeadPicture());
			return o;
		}

		private synchronized void closeSocket() {
			try {
				if (socket != null)
					socket.close();
			} catch (IOException e) {
				// closing anyway
			}
			socket = null;
			writer = null;
		}

		private synchronized boolean current() {
			// Only the thread stored by the latest start counts. A read thread left over from
			// before a stop and restart sees false and exits without touching the new socket.
			return running && readThread == Thread.currentThread();
		}

		private void readLoop() {
			int retries = 0;
			while (current()) {
				try {
					Socket s = new Socket(Constants.DSTADDRESS, Constants.DSTPORT);
					// If no line arrives for 30 seconds, readLine throws, and this counts as a
					// dropped connection.
					s.setSoTimeout(30000);
					// Checked again under the lock because stop may have run while the socket was
					// connecting; in that case the new socket is closed instead of installed.
					synchronized (this) {
						if (!current()) {
							s.close();
							return;
						}
						socket = s;
						writer = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
					}
					BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
					// enterRoom is written before inRoom is set, so the heartbeat thread cannot
					// send heartBeat ahead of it on a new connection.
					send("client", "enterRoom", lessonId);
					inRoom = true;
					// Reset only after a successful connect, so the limit counts consecutive
					// failures.
					retries = 0;
					postState(ConnectionState.CONNECTED);
					String line;
					while (current() && (line = reader.readLine()) != null) {
						receive(line);
					}
				} catch (IOException e) {
					Log.e(TAG, "连接中断：" + e.getMessage());
				}
				synchronized (this) {
					if (!current())
						return;
					closeSocket();
					inRoom = false;
					// For example, with RECONNECT_NUM at 15, failures one to fifteen each post
					// RECONNECTING and wait one second. The sixteenth makes retries 16, clears
					// running and posts RECONNECT_FAILED. Clearing running also ends the heartbeat
					// loop after its next sleep.
					if (++retries > RECONNECT_NUM)
						running = false;
				}
				if (retries > RECONNECT_NUM) {
					postState(ConnectionState.RECONNECT_FAILED);
					return;
				}
				postState(ConnectionState.RECONNECTING);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		private void postState(String state) {
			// The state text goes in the command field, with domain and content null and the
			// current user's id, if there is one.
			UserMessageInfo info = new UserMessageInfo(null, state, null,
					UserInfo.getUser() == null ? null : String.valueOf(UserInfo.getUser().getId()));
			EventBusHelper.post(new EventMessage(EventType.CONNECTION_STATE, info));
		}

		/**
		 * The server's allUsersOnline becomes enterRoom (who came) and onlineState (who is
		 * there), userOffline becomes exitRoom; heartbeat answers are dropped.
		 */
		private void receive(String line) {
			JsonObject msg;
			try {
				msg = new JsonParser().parse(line).getAsJsonObject();
			} catch (RuntimeException e) {
				Log.e(TAG, "无效消息：" + line);
				return;
			}
			String domain = text(msg.get("domin"));
			String command = text(msg.get("command"));
			// A missing or non-object user field becomes an empty object, so userId ends up null.
			JsonObject user = msg.has("user") && msg.get("user").isJsonObject() ? msg.getAsJsonObject("user") : new JsonObject();
			String userId = text(user.get("userID"));
			if ("heartBeat".equals(command)) {
				return;
			}
			// One allUsersOnline is posted twice with the same id list: first as enterRoom, whose
			// userId is the newcomer, then as onlineState.
			if ("allUsersOnline".equals(command)) {
				List<String> online = new ArrayList<String>();
				JsonElement content = msg.get("content");
				if (content != null && content.isJsonArray()) {
					for (JsonElement u : (JsonArray) content) {
						if (u.isJsonObject()) {
							// An entry without userID adds null to the list.
							online.add(text(u.getAsJsonObject().get("userID")));
						}
					}
				}
				post(new UserMessageInfo("server", ServerCommand.enterRoom.name(), null, userId), online);
				post(new UserMessageInfo("server", ServerCommand.onlineState.name(), null, userId), online);
			} else if ("userOffline".equals(command)) {
				post(new UserMessageInfo("server", ServerCommand.exitRoom.name(), null, userId), null);
			} else {
				// Every other command passes through with its own domain and command and its
				// content converted by toObject.
				post(new UserMessageInfo(domain, command, toObject(msg.get("content")), userId), null);
			}
		}

		private void post(UserMessageInfo info, List<String> online) {
			if (online != null) {
				info.setUserList(online);
			}
			EventBusHelper.post(new EventMessage(EventType.IM_MESSAGE, info));
		}

		private static String text(JsonElement e) {
			if (e == null || e.isJsonNull())
				return null;
			// Primitives give their plain string, so the number 12 becomes "12"; objects and
			// arrays give their JSON text.
			return e.isJsonPrimitive() ? e.getAsString() : e.toString();
		}

		/** JSON objects become LinkedTreeMaps, arrays lists, as the screen reads them. */
		private static Object toObject(JsonElement e) {
			if (e == null || e.isJsonNull())
				return null;
			if (e.isJsonPrimitive())
				return e.getAsString();
			JsonReader reader = new JsonReader(new StringReader(e.toString()));
			// Parsing into Object.class gives Gson's map type for objects, lists for arrays and
			// Double for numbers nested inside them.
			return gson.fromJson(reader, Object.class);
		}
	}
}
