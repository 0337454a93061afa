/*
 * Reads a JSON server list from the "data" extra and runs the system ping against each host
 * pingCount times on a background thread. It averages the parsed round-trip times and packet-loss
 * figures per host. pingHost appends parsed values to the shared roundTimes and packetLosses
 * lists. The thread turns the previous host's lists into a PingResult when it moves on to the next
 * host. The Handler counts replies; at totalPings it builds the last host's result, rates and
 * serialises all results, saves them to SharedPreferences and uploads them with device and network
 * details.
 */
package com.pelvano.network;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.android.mc.app.AppContext;
import com.android.mc.util.PhoneUtils;
import com.pelvano.api.ApiClient;
import com.pelvano.api.ResponseCallback;
import com.pelvano.library.util.AppContextHolder;
import com.pelvano.library.model.domain.PingResult;
import com.pelvano.libs.business.models.teacherModel.UserInfo;
import com.pelvano.libs.ucpaas.utils.NetUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 逐个ping服务器列表中的地址，并保存、上报结果
 */

public class PingService extends IntentService {

    /**
     * 处理ping的ip的结果的集合
     */
    private List<PingResult> results;

    /**
     * 处理结果信息
     */
    private PingResult currentResult;

    /**
     *  存储的往返时间
     */
    private List<Float> roundTimes;

    /**
     * 存储的丢包率
     */
    private List<Float> packetLosses;


    /**
     * Packet loss averages divide by this fixed count; ping times divide by the number of parsed
     * replies: 8 parsed times totalling 400 give 50.
     */
    private static final int pingCount = 10;

    /**
     * 总的ping次数
     */
    private static int totalPings = 0;

    /**
     * 已经ping的次数
     */
    private int receivedPings = 0;

    /**
     * ping的ip的地址的值
     */
    private static String[] hosts;

    /**
     * Built with the looper of the thread constructing the service, so the summary runs there
     * rather than on the ping thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message counts; msg.what is not checked.
            receivedPings++;

            //ping完成之后，发送给服务器
            if(receivedPings == totalPings){
                currentResult = new PingResult();
                float totalTime = 0.0f;
                for (int i = 0; i < roundTimes.size(); i++) {
                    totalTime += roundTimes.get(i);
                }
                float totalPL = 0.0f;
                for (int i = 0; i < packetLosses.size(); i++) {
                    totalPL += packetLosses.get(i);
                }

                // The last host is summarised here because the ping loop only folds a host into
                // results when it starts the next one.
                currentResult.setTestIp(hosts[hosts.length-1]);
                // Math.max(1, ...) avoids dividing by zero when no time= value was parsed.
                currentResult.setPingTime(totalTime/Math.max(1, roundTimes.size()));
                // Each run sends one packet, so it reports 0 or 100; three losses out of 10 runs
                // give 30.
                currentResult.setPacketLoss(totalPL/pingCount);

                results.add(currentResult);
                currentResult = null;
                roundTimes.clear();
                packetLosses.clear();

                // Numbers are stored as strings; pingResult holds the rating label from
                // rateQuality.
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < results.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("testIp",""+results.get(i).getTestIp());
                        jsonObject.put("pingTime",""+results.get(i).getPingTime());
                        jsonObject.put("packetLoss",""+results.get(i).getPacketLoss());
                        jsonObject.put("pingResult",rateQuality(results.get(i).getPingTime(),results.get(i).getPacketLoss()));
                        jsonArray.put(jsonObject);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                //存储结果信息
                SharedPreferences preferences=getSharedPreferences("PingNetInfo", Context.MODE_PRIVATE);
                Editor editor=preferences.edit();
                editor.putString("pingInfo", jsonArray.toString());
                editor.commit();


                String deviceInfo = Build.VERSION.RELEASE+":"+Build.BRAND+"-"+Build.MODEL;
                HashMap<String,String> map = new HashMap<>();
                // If the user lookup throws, userId is left out and the upload still goes ahead.
                try {
                    map.put("userId",""+UserInfo.getUser().getId());
                }catch (Exception e){

                }
                map.put("testList",""+jsonArray);
                map.put("appVersion",PhoneUtils.getAppVersion(AppContext.context));
                map.put("sysInfo","ANDROID");
                map.put("deviceInfo",deviceInfo);
                map.put("appSource", PhoneUtils.getAppSource(AppContextHolder.context));
                map.put("appNetwork", NetUtils.getNetworkType(AppContext.context));
                map.put("appIp", NetUtils.getIpAddress(AppContext.context));
                new ApiClient(AppContext.context).uploadPingInfo(map, new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String data) {

                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String status = jsonObject.getString("result");
                            status.equals("success");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(String code, String msg) {
                    }
                });
            }
        }
    };

    public PingService() {
        super("PingService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can start this service but not bind to it.
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String pingResultIp = intent.getStringExtra("data");
            // Expects the extra to hold an object whose data.serverList is an array; a missing key
            // throws JSONException, which is logged, and no ping runs.
            JSONObject allUrlInfo = new JSONObject(pingResultIp).getJSONObject("data");
            JSONArray allIps = allUrlInfo.getJSONArray("serverList");

            hosts = new String[allIps.length()];
            // Expected reply count: 3 hosts give 30.
            totalPings = hosts.length*pingCount;

            for (int i = 0; i < allIps.length(); i++) {
                hosts[i] = allIps.get(i)+"";

            }
            receivedPings = 0;
            results = new ArrayList<>();
            currentResult = new PingResult();
            // Pings run on their own thread, and onHandleIntent returns right after starting it.
            new Thread(){
                @Override
                public void run() {
                    for (int i = 0; i < hosts.length; i++) {
                        String host = hosts[i];
                        // For each host after the first, the previous host's lists are summarised
                        // before being replaced.
                        if(i!=0) {
                            currentResult = new PingResult();
                            float totalTime = 0.0f;
                            for (int j = 0; j < roundTimes.size(); j++) {
                                totalTime += roundTimes.get(j);
                            }
                            float totalPL = 0.0f;
                            for (int j = 0; j < packetLosses.size(); j++) {
                                totalPL += packetLosses.get(j);
                            }
                            currentResult.setTestIp(hosts[i-1]);

                            currentResult.setPingTime(totalTime / Math.max(1, roundTimes.size()));
                            currentResult.setPacketLoss(totalPL / pingCount);

                            results.add(currentResult);
                        }

                            // New lists per host, so the handler's final summary reads the lists
                            // filled by the last host.
                            roundTimes = new ArrayList<>();
                            packetLosses = new ArrayList<>();
                        for (int j = 0; j < pingCount; j++) {
                            // An empty result only comes from an exception; "faild" still counts
                            // toward the total.
                            String result = pingHost(host);
                            if(!result.equals("")){
                                handler.sendEmptyMessage(0x1111);
                            }
                        }
                    }


                }
            }.start();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onCreate() {
        super.onCreate();

    }




    /**
     * Runs one ping with one packet and a 2-second deadline, and returns "success", "faild", or ""
     * if anything throws.
     */
    private String pingHost(String url) {
        String result = "";
        Process process = null;
        try {
            // 地址作为单独参数传入，避免被拆分成额外的命令参数
            String[] ping = {"ping", "-c", "1", "-w", "2", url};
            process = Runtime.getRuntime().exec(ping);
            // Waits for exit before reading output; exit code 0 means a reply arrived.
            int status = process.waitFor();

            InputStream is = process.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuffer buffer = new StringBuffer();
            String cache;
            while((cache = reader.readLine())!=null){
                buffer.append(cache);
            }
            reader.close();

            String string = buffer.toString();
            // Output lines are joined without separators, then split on whitespace.
            String[] args = string.split("\\s+");
            for (int i = 0; i < args.length; i++) {
                // A token such as "time=12.3" adds 12.3 to roundTimes.
                if(args[i].startsWith("time=")){
                    String[] time = args[i].split("=");

                    roundTimes.add(Float.parseFloat(time[1]));
                }
                if(args[i].equals("packet")){
                    // The token before "packet" looks like "0%"; dropping its last character
                    // leaves 0.
                    String loss = args[i-1].substring(0,args[i-1].length()-1);
                    packetLosses.add(Float.parseFloat(loss));
                }
            }

            if (status==0) {
                result = "success";
            }else{
                result = "faild";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }


    /**
     * Ratings: time at most 30 and loss under 10 give 优; time over 40 and loss over 21 give 差;
     * anything else, such as time 35 with loss 0, or time 50 with loss 5, gives 良.
     */
    public String rateQuality(float time,float ploss){

        String result = "";

        if(time<=30 && ploss<10){
            result = "优";
        }
        else if(time>40 && ploss>21){
            result =  "差";
        }
        else{
            result = "良";
        }

        return result;
    }

}
