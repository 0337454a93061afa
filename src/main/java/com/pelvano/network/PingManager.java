package com.pelvano.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelvano.library.model.domain.PingResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Pings one host 10 times (one "ping -c 1 -w 2" each, as PingService does) on a background thread
 * and reports the average packet loss (%) and round-trip time (ms) on the main thread.
 */
public class PingManager {
	private static final int PING_COUNT = 10;
	private static PingManager instance;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private PingListener listener;

	public interface PingListener {
		void onPingResult(float totalPackageLoss, float totalTime);

		void onPingResults(List<PingResult> list);
	}

	public static synchronized PingManager getInstance() {
		if (instance == null) {
			instance = new PingManager();
		}
		return instance;
	}

	public void setPingListener(PingListener listener) {
		this.listener = listener;
	}

	public void startPing(Context context, final String host) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				float totalTime = 0;
				float totalLoss = 0;
				int answered = 0;
				for (int i = 0; i < PING_COUNT; i++) {
					float time = pingOnce(host);
					if (time < 0) {
						totalLoss += 100;
					} else {
						totalTime += time;
						answered++;
					}
				}
				final PingResult result = new PingResult();
				result.setTestIp(host);
				result.setPacketLoss(totalLoss / PING_COUNT);
				// the average of the answered pings; none answered counts as the 2 s timeout
				result.setPingTime(answered == 0 ? 2000 : totalTime / answered);
				handler.post(new Runnable() {
					@Override
					public void run() {
						PingListener l = listener;
						if (l != null) {
							l.onPingResult(result.getPacketLoss(), result.getPingTime());
							List<PingResult> list = new ArrayList<PingResult>();
							list.add(result);
							l.onPingResults(list);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * The round-trip time in ms, or -1 when the host did not answer.
	 */
	private static float pingOnce(String host) {
		try {
			String[] ping = { "ping", "-c", "1", "-w", "2", host };
			Process process = Runtime.getRuntime().exec(ping);
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			try {
				float time = -1;
				String line;
				while ((line = reader.readLine()) != null) {
					for (String arg : line.split("\\s+")) {
						if (arg.startsWith("time=")) {
							time = Float.parseFloat(arg.substring(5));
						}
					}
				}
				return process.waitFor() == 0 ? time : -1;
			} finally {
				process.destroy();
				reader.close();
			}
		} catch (Exception e) {
			return -1;
		}
	}
}
