/*
 * Runs one background thread that, every 30 s while any listener is registered, pings each saved
 * server with the system ping and posts the results to the listeners on the main thread. init
 * supplies the context and the preferences key of the server list and must come first, else no
 * hosts are read and nothing is reported. register starts the thread when none runs; the thread
 * stops itself once it finds the listener list empty.
 */
package com.pelvano.monitor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelvano.library.model.domain.NetSpeedInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Network quality during a class. Every 30 s it pings each server of the saved server list
 * (SharedPreferences "PingNetInfo", JSON array under the key given to init, "pingUrl" when that
 * is empty) and tells the listeners the per-host results and the average packet loss. ICMP
 * loss is measured over the round trip, so it is given for both directions.
 */
public class NetworkMonitor {

    public interface OnNetworkListener {
        /** Average packet loss in percent, upload and download. */
        void onPacketLoss(float uploadLoss, float downloadLoss);

        /** Round trip and loss of each server. */
        void onSpeedTest(List<NetSpeedInfo> list);
    }

    private static final long INTERVAL = 30 * 1000L;
    /**
     * Each host gets this many echo requests; its loss is the share of them with no reply line.
     */
    private static final int PINGS_PER_HOST = 4;
    private static NetworkMonitor instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnNetworkListener> listeners = new ArrayList<OnNetworkListener>();
    private Context context;
    private String hostsKey = "pingUrl";
    private Thread worker;

    public static synchronized NetworkMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkMonitor();
        }
        return instance;
    }

    public void init(Context context, String key) {
        this.context = context.getApplicationContext();
        if (key != null && key.length() > 0) {
            hostsKey = key;
        }
    }

    /** Adds a listener and starts the checks if they are not running. */
    public synchronized void register(OnNetworkListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        // Only one thread runs; a further register only adds the listener.
        if (worker == null) {
            worker = new Thread() {
                @Override
                public void run() {
                    while (true) {
                        // Checked under the same lock as register, so clearing worker here and a
                        // register starting a new thread cannot interleave.
                        synchronized (NetworkMonitor.this) {
                            if (!hasListeners()) {
                                worker = null;
                                return;
                            }
                        }
                        // Pinging runs outside the lock, so register and unregister are not held
                        // up for the seconds a round takes.
                        check();
                        try {
                            Thread.sleep(INTERVAL);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                    synchronized (NetworkMonitor.this) {
                        worker = null;
                    }
                }
            };
            worker.setDaemon(true);
            worker.start();
        }
    }

    public synchronized void unregister(OnNetworkListener listener) {
        // The thread is not stopped here; it ends at its next pass once the list is empty, up to
        // one interval plus one round later.
        listeners.remove(listener);
    }

    private synchronized boolean hasListeners() {
        return !listeners.isEmpty();
    }

    private List<String> readHosts() {
        List<String> hosts = new ArrayList<String>();
        if (context == null) {
            return hosts;
        }
        String saved = context.getSharedPreferences("PingNetInfo", Context.MODE_PRIVATE).getString(hostsKey, "");
        // An empty or unparsable saved value throws in the JSONArray constructor and leaves the
        // list empty.
        try {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++) {
                Object item = array.get(i);
                if (item instanceof JSONObject) {
                    JSONObject obj = (JSONObject) item;
                    // An object entry gives its "ip", else "host", else "url" text, else ""; any
                    // other entry is used as its string form.
                    hosts.add(obj.optString("ip", obj.optString("host", obj.optString("url"))));
                } else {
                    hosts.add(String.valueOf(item));
                }
            }
        } catch (JSONException e) {
            // nothing saved yet
        }
        return hosts;
    }

    private void check() {
        List<String> hosts = readHosts();
        if (hosts.isEmpty()) {
            return;
        }
        final List<NetSpeedInfo> infos = new ArrayList<NetSpeedInfo>();
        float lossSum = 0f;
        for (String host : hosts) {
            NetSpeedInfo info = ping(host);
            infos.add(info);
            lossSum += info.getPacketLoss();
        }
        // A plain mean over hosts: losses of 0 and 50 on two hosts give 25, passed as both upload
        // and download.
        final float loss = lossSum / hosts.size();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Listeners are copied under the lock, so one may unregister from inside its
                // callback without breaking this loop.
                List<OnNetworkListener> copy;
                synchronized (NetworkMonitor.this) {
                    copy = new ArrayList<OnNetworkListener>(listeners);
                }
                for (OnNetworkListener listener : copy) {
                    listener.onSpeedTest(infos);
                    listener.onPacketLoss(loss, loss);
                }
            }
        });
    }

    /** Pings the host a few times with the system ping; no answer counts as 100% loss. */
    private NetSpeedInfo ping(String host) {
        NetSpeedInfo info = new NetSpeedInfo();
        info.setHost(host);
        // Starts at full loss, so a host whose ping cannot be run reports 100.
        info.setPacketLoss(100f);
        try {
            Process process = Runtime.getRuntime().exec(new String[]{
                    "ping", "-c", String.valueOf(PINGS_PER_HOST), "-w", "5", host});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            float timeSum = 0f;
            int replies = 0;
            while ((line = reader.readLine()) != null) {
                int t = line.indexOf("time=");
                if (t >= 0) {
                    // A reply line ending "ttl=57 time=12.3 ms" yields "12.3", the text after
                    // "time=" up to the first whitespace.
                    String value = line.substring(t + 5).split("\\s")[0];
                    timeSum += Float.parseFloat(value);
                    replies++;
                }
            }
            reader.close();
            process.waitFor();
            process.destroy();
            // Three replies out of 4 give 100 * 1 / 4 = 25% loss; the time is the mean of the
            // replies, 0 when none came.
            info.setPacketLoss(100f * (PINGS_PER_HOST - replies) / PINGS_PER_HOST);
            info.setTime(replies == 0 ? 0f : timeSum / replies);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }
}
