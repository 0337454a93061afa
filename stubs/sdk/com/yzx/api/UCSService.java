// Stand-in for the UCPaaS (yzx) IM SDK (com.yzx.api.UCSService): start-up and login to the IM server.
// connect() takes the server address the app names ("https://im.ucpaas.com", "8887"; the scheme is
// dropped) or, without one, im.ucpaas.com:8887. The server is the stand-in com.yzx.stub.ImServer.
package com.yzx.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.yzx.listenerInterface.ConnectionListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UCSService {

    public static String ACTION_INIT_SUCCESS = "com.yzx.action.INIT_SUCCESS";

    private static Context context;

    public static void openSdkLog(boolean open) {
        ImConnection.log = open;
    }

    public static void addConnectionListener(ConnectionListener listener) {
        if (listener != null && !ImConnection.connectionListeners.contains(listener)) {
            ImConnection.connectionListeners.add(listener);
        }
    }

    /** Makes the SDK's broadcast actions private to the app's package. */
    public static void initAction(Context ctx) {
        ACTION_INIT_SUCCESS = ctx.getPackageName() + ".yzx.INIT_SUCCESS";
    }

    /** Starts the SDK; ACTION_INIT_SUCCESS is broadcast once it is ready (after the caller's current step). */
    public static void init(Context ctx, boolean isReLogin) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(new Intent(ACTION_INIT_SUCCESS));
            }
        });
    }

    /** Logs out and closes the connection. */
    public static void uninit() {
        ImConnection.disconnect();
    }

    /** Login with the account (sid, token) and the client number and its password. */
    public static void connect(String host, String port, String sid, String sidPwd, String clientId, String clientPwd) {
        JSONObject login = new JSONObject();
        try {
            login.put("sid", sid);
            login.put("sidPwd", sidPwd);
            login.put("clientId", clientId);
            login.put("clientPwd", clientPwd);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ImConnection.connect(ImConnection.hostOf(host), ImConnection.portOf(port), login);
    }

    public static void connect(String sid, String sidPwd, String clientId, String clientPwd) {
        connect(null, null, sid, sidPwd, clientId, clientPwd);
    }

    /** Login with a login token; the server knows which client number it belongs to. */
    public static void connect(String host, String port, String token) {
        JSONObject login = new JSONObject();
        try {
            login.put("token", token);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ImConnection.connect(ImConnection.hostOf(host), ImConnection.portOf(port), login);
    }

    public static void connect(String token) {
        connect(null, null, token);
    }
}
