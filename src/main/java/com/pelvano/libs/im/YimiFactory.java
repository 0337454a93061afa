/*
 * Connects a classroom messaging client to a fixed server over a plain TCP socket, sending
 * newline-terminated text commands and reading replies line by line. initMessager stores the
 * caller's callbacks and user info, then builds a YiMiMessage. Its constructor starts a background
 * thread that opens the socket, sends an enter-room command and starts a second thread that reads
 * lines. The socket, its streams, the running flag and the retry counter live on the outer factory
 * and are shared by both threads and by reconnectYiMiMessage, which closes the socket and builds a
 * fresh YiMiMessage. Parsed server lines are fired through eventMessageReceived, and failures go
 * to the onFail callback.
 */
package com.pelvano.libs.im;

import android.content.Context;
import android.os.Handler;

import com.pelvano.library.utils.Log;
import com.pelvano.libs.android.ICallback;
import com.pelvano.libs.android.Strings;
import com.pelvano.libs.business.models.ClassUserInfo;
import com.pelvano.libs.business.models.ServerToMessage;
import com.pelvano.libs.myenum.CommandType;
import com.pelvano.libs.myenum.DominType;
import com.pelvano.libs.roomUitl.ServiceDataUitl;
import com.pelvano.libs.ucpaas.common.Constants;
import com.pelvano.libs.ucpaas.common.JsonMap;
import com.pelvano.libs.ucpaas.utils.HttpUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.List;

class YimiFactory extends BaseIMFactory {
	private ClassUserInfo info;
	private boolean isReconnect;
	private ICallback<String> onSucc;
	private ICallback<String> onFail;
	private Context context;
	private String lessonId;

	private final String YIMIMESSSAGE_TAG = "YiMiMessage";

	@Override
	public void initPhone(Context context,final ICallback<String> onSucc,
			final ICallback<String> onFail, ClassUserInfo info) {
	}

	/**
	 * Building YiMiMessage must come last, because its constructor starts connecting at once and
	 * reads the callbacks, context, lessonId and info set here.
	 */
	@Override
	public void initMessager(Context context, final ICallback<String> onSucc,
			final ICallback<String> onFail, boolean isreconnect, ClassUserInfo info) {
		Log.i("yimi.libs", "连接云教室[账户]" + info.username + " ...");
		isReconnect=isreconnect;
		this.onSucc = onSucc;
		this.onFail = onFail;
		this.context = context;
		this.lessonId = info.lessonId;
		this.info=info;
		yiMiMessage = new YiMiMessage(info.username, info.userPassword,this.lessonId);
	}

	/**
	 * Returns the messager built by initMessager or reconnectYiMiMessage; before either has run it
	 * throws.
	 */
	@Override
	public BaseMessager getMessager() {
		if (yiMiMessage != null)
			return yiMiMessage;
		throw new RuntimeException(
				"Must call BaseContactFactory.init() before call getMessager()");
	}

	@Override
	public BasePhone getPhone() {
		return null;
	}

	@Override
	public void uninit(Context context) {
		Log.i("yimi.libs", "销毁已有云教室");
	}

	private YiMiMessage yiMiMessage;
	/*
	 * 套接字相关参数
	 */
	Socket mSocket;
	private OutputStream outputStream;
	private InputStream inputStream;
	private OutputStreamWriter outputStreamWriter;
	private InputStreamReader inputStreamReader;
	private BufferedReader bufferedReader;
	/**
	 * Starts at -1 so the first increment in initSocket makes it 0; it returns to -1 after a
	 * successful login or a reported failure.
	 */
	private int reconnectNum=-1;//重连次数

	/**
	 * Volatile because the connect thread, the reader thread and callers all write it, and the
	 * reader loop polls it.
	 */
	private volatile boolean isRunning;
	

	public class YiMiMessage extends BaseMessager {
		protected YiMiMessage(String fromUserName, String pwd,String lessonId) {
			super(fromUserName);
			initMessage(fromUserName, pwd, lessonId);

		}

		String fromUserName;
		String fromUserpwd;
		/**
		 * The no-argument Handler binds to the Looper of the thread that constructs YiMiMessage,
		 * so that thread needs a Looper; exitRunnable later runs on it.
		 */
		Handler handler = new Handler();
		String lessonId;
		/**
		 * Passes isThis as true so the write proceeds even when isRunning is false; isNow becomes
		 * isHeartbeat, which only suppresses the send log.
		 */
		protected void innerSend(YMessage message, boolean isNow) {
			sendMessage(message.getSendMessage(),true,isNow);
		}

		public void initMessage(String fromUserName, String pwd,String lessonId) {
			fromUserpwd = pwd;
			this.fromUserName = fromUserName;
			this.lessonId = lessonId;
			initSocket();

		}
		private boolean isStopRoom;

		/*
		 * 进入房间
		 */

		private void initSocket() {
			// Every attempt runs on a new thread, and each retry sleeps one second and calls
			// initSocket again from inside that thread. With no network, attempts repeat until
			// reconnectNum reaches 25, about 25 seconds, and then onFail is called.
			new Thread() {
				public void run() {
					try {
						reconnectNum++;					
						if (YimiFactory.this.context!=null&&!HttpUtils.isNetworkAvailable(YimiFactory.this.context)) {
							if (onFail != null&&25==reconnectNum) {								
								onFail.callback("网络未连接，请先连接网络!!!");	
								reconnectNum=-1;
							} else {
								sleep(1000);
								initSocket();
							}
						} else {
							mSocket = new Socket(Constants.DSTADDRESS,
									Constants.DSTPORT);
							Log.i("SSD",Constants.DSTADDRESS);
							// readLine throws a timeout IOException after 30 s with no data, which
							// ends the reader loop through innerStop; setTimeout later changes
							// this value.
							mSocket.setSoTimeout(30000);
							outputStream = mSocket.getOutputStream();
							inputStream = mSocket.getInputStream();
							outputStreamWriter = new OutputStreamWriter(
									outputStream);
							inputStreamReader = new InputStreamReader(
									inputStream);
							bufferedReader = new BufferedReader(
									inputStreamReader);
							// Only with both credentials non-empty does the client go running,
							// send enter-room and start reading.
							if (!Strings.isNullOrEmpty(fromUserName)
									&& !Strings.isNullOrEmpty(fromUserpwd)) {
								reconnectNum=-1;
								isRunning = true;
								BaseMessager.YMessage m=getYMessage(CommandType.Type_client_enterRoom,DominType.Type_client,lessonId );
								// This overload passes isThis as false, so isRunning must already
								// be true or the message would be refused.
								sendMessage(m.getSendMessage());
								readMessage();
							} else {
								if (onFail != null)
									onFail.callback("用户名校验失败");
							}

						}
					} catch (UnknownHostException e) {
						e.printStackTrace();
						// The counter is 0 on the first attempt, so attempts with counters 0 to 14
						// retry; the sixteenth attempt, at counter 15, falls through to report the
						// failure.
						if(15>reconnectNum)
						{
						try {
							sleep(1000);							
							initSocket();	
							return ;
								}catch (InterruptedException e1) {e1.printStackTrace();}
						}
						if (onFail != null||15<reconnectNum) {	
							reconnectNum=-1;
							onFail.callback("网络连接失败：" + e.getMessage());
							}
					} catch (IOException e) {
						e.printStackTrace();
						if(15>reconnectNum)
						{
						try {
							sleep(1000);	
							initSocket();	
							return ;
								}catch (InterruptedException e1) {e1.printStackTrace();}
						}
						if (onFail != null||15<reconnectNum) {				
							reconnectNum=-1;
							onFail.callback("网络连接失败：" + e.getMessage());
							}
					} catch (InterruptedException e) {
						e.printStackTrace();
						if(15>reconnectNum)
						{
						try {
							sleep(1000);							
							initSocket();
							return ;
								}catch (InterruptedException e1) {e1.printStackTrace();}
						}
						if (onFail != null||15<reconnectNum) {
							
							reconnectNum=-1;
							onFail.callback("网络连接失败：" + e.getMessage());
							}
					}
				}
			}.start();

		}

		/**
		 * Posted 5 s after this user's own enter-room is seen. It acts only if the latest roster
		 * held at most one user: it sends exit-room, marks the shared messager stopped, ends it
		 * and reports through onFail.
		 */
		Runnable exitRunnable=new Runnable() {						
			@Override
			public void run() {
				if(onFail!=null&&isStopRoom)
				{
					Log.i(YIMIMESSSAGE_TAG,
							"客户端] 收到消息<<<链接超时<<<: ");
					YMessage m = getYMessage(
							CommandType.Type_client_exitRoom,
							DominType.Type_client, lessonId);
					BaseIMFactory.getInstance().getMessager().sendNow(m, false);
					BaseIMFactory.getInstance().getMessager().isStopSocket = true;
					BaseIMFactory.getInstance().getMessager().end();
					onFail.callback("对方退出教室");
					Log.i("WANG", "对方退出教室");
				}
				
			}
		};
		
		private void readMessage() {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Each handled line ends in continue; the trailing break is reached only after
					// a null line or an exception, and either one ends the reader thread.
					while (isRunning) {
						try {
							String line = bufferedReader.readLine();
							if(line!=null) {
								ServerToMessage message=new ServerToMessage(line);
								if(CommandType.Type_client_heartBeat.toString().equals(message.command))
								{
								}
									
								Log.i(YIMIMESSSAGE_TAG, "客户端] 收到消息<<<<<<: "+ line);
								Log.i("CCCCCC",message.domin);
								Log.i("CCCCCC",line+"@line");
								Log.i("CCCCCC",message.command+"command");
								Log.i("CCCCCC",message.sum+"@sum");	
								if(CommandType.Type_server_allUsersOnline.toString().
										equals(message.command)){
									List<JsonMap<String, Object>>	list=message.msg.getList_JsonMap("content");
									//当前教室人数
									Log.i("CCCCCC",list+"Key_content");
									// For example, a roster of 2 sets all_start to 1 and clears
									// isStopRoom, while a roster of 1 sets all_start to 0 and arms
									// exitRunnable's check.
									if(1<list.size())
									{
										isStopRoom=false;
										ServiceDataUitl.all_start=1;
									}
									else {
										ServiceDataUitl.all_start=0;
										isStopRoom=true;
									}
									// For this user's own entry it schedules exitRunnable, calls
									// setTimeout(10000), which may also fire onSucc, and does not
									// forward the message.
									if(message.info.username.equals(fromUserName))//自己进入房间
									{
										handler.postDelayed(exitRunnable, 5000);
										setTimeout(10000);
										Log.i(YIMIMESSSAGE_TAG, "客户端] 自己进入教室: ");
										continue;
									}	
								}
								// Other messages are wrapped in a YMessage with null command,
								// domain and content that carries the parsed server message.
								final YMessage m = getYMessage(null,null,null);
								/*
								 *游离在服务器与客户端之间，把从服务器收到的消息封装成唯一的在客户端处理的消息
								 */
								m.setServerToMessage(message);
								eventMessageReceived.fire(this, m);
								continue;
							}else {
								// readLine returned null, meaning the server closed the stream.
								Log.i("yimi.im", "收到消息<<<<<<: 对方已退出");
								closeSocket();
								if(onFail!=null)
									onFail.callback("网络不稳定，正在重连");
								BaseIMFactory.getInstance().getMessager().end();
								}
							
						} catch (Exception e) {
							e.printStackTrace();
							innerStop(true);
						}
						break;
					}
				}
			}).start();

		}

		private String getReconnectMessage() {
			return isStopSocket == false ? "SYSTEM:LISSION:RECONNECT:" + fromUserName
					: "isStopSocket";
		}

		public void sendMessage(String message) {
			sendMessage(message,false,false);
		};
		/*
		 * 
		 * 给后台发送消息
		 */
		public void sendMessage(String message,boolean isThis,boolean isHeartbeat) {
			// Locking on the messager keeps writes from different threads from interleaving within
			// one line.
			synchronized (YiMiMessage.this) {
				// When the session is not running and the caller did not force the send, the
				// message is dropped and the shared messager is ended.
				if(!isRunning&&!isThis){
					Log.i("WANG", "socket关闭");
					Log.e(YIMIMESSSAGE_TAG,
							"客户端] >> 消息发送失败：会话结束不能发送消息");
					BaseIMFactory.getInstance().getMessager().end();
				}else
				{
					try {
						Log.i("WANG", "发送消息");
						if(!isHeartbeat)
							Log.e(YIMIMESSSAGE_TAG, "客户端] >> 发送 消息：" + message);
						outputStreamWriter.write(message);
						outputStreamWriter.write('\n');
						outputStreamWriter.flush();
					} catch (Exception e) {
						Log.i("WANG", "网络已经断开");
						Log.e(YIMIMESSSAGE_TAG,
								"客户端] >> 消息发送失败：" + message + "\n异常信息："
										+ e.getMessage());
						// A write failure stops the session through the same path as a read
						// failure.
						innerStop(true);
					}
				}
			}
	
			
		}

		private void innerStop() {
			innerStop(false);
		}

		/**
		 * Clearing isRunning first means this body runs once per session. Both branches fire a
		 * local exit-room event and end the messager. With isStop true, used for I/O failures, it
		 * sets ServiceDataUitl.stop_socket; otherwise it also sends exit-room to the server. If
		 * any close throws, the remaining closes are skipped.
		 */
		private void innerStop(boolean isStop) {
			Log.i("WANG","停止socket");
			if (isRunning) {
				isRunning = false;
				if (isStop) {
					Log.i("WANG","停止socket1");
					YMessage m = getYMessage(
							CommandType.Type_client_exitRoom,
							DominType.Type_client, lessonId);
					eventMessageReceived.fire(this, m);
					BaseIMFactory.getInstance().getMessager().end();
					ServiceDataUitl.stop_socket=1;
					Log.i("WANG",ServiceDataUitl.stop_socket+"");
				}
				else {
					Log.i("WANG","停止socket2");
					YMessage m = getYMessage(
							CommandType.Type_client_exitRoom,
							DominType.Type_client, lessonId);
					eventMessageReceived.fire(this, m);
					BaseIMFactory.getInstance().getMessager().end();
					sendNow(m, false);
				}
				try {
					bufferedReader.close();
					inputStreamReader.close();
					outputStreamWriter.close();
					inputStream.close();
					outputStream.close();
					mSocket.close();}
				catch (Exception e) {
					Log.e(YIMIMESSSAGE_TAG, "关闭socket异常："+e);
				}

			}
		}

		@Override
		public void setTimeout(int milliseconds) {
			// onSucc fires only while isReconnect is false; after a reconnect the first call skips
			// it and clears the flag, so later calls fire it again.
			if (null != onSucc&&!isReconnect) {
				
					onSucc.callback("连接云教室成功");					
			}
			isReconnect=false;
			Log.e("setTimeout", "onSucc>>>"+onSucc+"           isReconnect>>"+isReconnect+"    + milliseconds="+milliseconds );
			try {
				mSocket.setSoTimeout(milliseconds);
			} catch (SocketException e1) {

				e1.printStackTrace();
			}
			
		}

	}

	/**
	 * Every message is stamped with the factory's lessonId and info; the content argument carries
	 * any payload, such as the lessonId sent with enter-room.
	 */
	private BaseMessager.YMessage getYMessage(CommandType command, DominType domin,
			Object content) {
		BaseMessager.YMessage m = new BaseMessager.YMessage(lessonId, command, domin, content,info);
		return m;
	}

	/**
	 * Clearing isRunning first lets a reader blocked in readLine exit once the closed socket makes
	 * the read throw, and innerStop then does nothing.
	 */
	private void closeSocket() {
		isRunning = false;
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Setting reconnectNum to 0 makes the first new attempt count as 1, so a reconnect gets one
	 * fewer retry than a fresh start.
	 */
	@Override
	public void reconnectYiMiMessage(String ucUserName, String ucPassword,
			String lessonId) {
		isReconnect=true;
		reconnectNum=0;
		closeSocket();
		yiMiMessage = new YiMiMessage(ucUserName, ucPassword, lessonId);
	}
}
