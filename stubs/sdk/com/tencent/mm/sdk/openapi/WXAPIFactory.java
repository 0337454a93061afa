// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory). There is no WeChat here, so
// nothing is ever paid: a PayReq comes back the way WeChat answers a payment the user cancelled, by
// starting the app's <package>.wxapi.WXPayEntryActivity with a response of errCode -2, which that screen
// reads through handleIntent.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    static final String KEY_COMMAND = "_wxapi_command_type";
    static final String KEY_ERRCODE = "_wxapi_baseresp_errcode";
    static final String KEY_ERRSTR = "_wxapi_baseresp_errstr";
    static final String KEY_TRANSACTION = "_wxapi_baseresp_transaction";
    static final String KEY_PREPAYID = "_wxapi_payresp_prepayid";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context, appId);
    }

    private static class Api implements IWXAPI {
        private final Context context;
        private String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // Any request other than a PayReq gives false here, while the SDK passes every request
            // type on to WeChat.
            if (!(req instanceof PayReq)) {
                return false;
            }
            ComponentName entry = findEntry(".wxapi.WXPayEntryActivity");
            if (entry == null) {
                return false;
            }
            Intent intent = new Intent();
            intent.setComponent(entry);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(KEY_COMMAND, req.getType());
            intent.putExtra(KEY_ERRCODE, BaseResp.ErrCode.ERR_USER_CANCEL);
            intent.putExtra(KEY_ERRSTR, "user cancelled");
            intent.putExtra(KEY_TRANSACTION, req.transaction);
            intent.putExtra(KEY_PREPAYID, ((PayReq) req).prepayId);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(KEY_COMMAND)) {
                return false;
            }
            // Only pay responses are read here; the SDK also passes incoming requests and other
            // response types to the handler.
            if (intent.getIntExtra(KEY_COMMAND, 0) != PayReq.TYPE) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(KEY_ERRCODE, BaseResp.ErrCode.ERR_COMM);
            resp.errStr = intent.getStringExtra(KEY_ERRSTR);
            resp.transaction = intent.getStringExtra(KEY_TRANSACTION);
            resp.prepayId = intent.getStringExtra(KEY_PREPAYID);
            handler.onResp(resp);
            return true;
        }

        /** The app's activity WeChat would call back: <package>.wxapi.X, else any declared activity ending in .wxapi.X. */
        private ComponentName findEntry(String suffix) {
            String pkg = context.getPackageName();
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
                if (info.activities == null) {
                    return null;
                }
                ComponentName found = null;
                for (ActivityInfo a : info.activities) {
                    if (a.name.equals(pkg + suffix)) {
                        return new ComponentName(pkg, a.name);
                    }
                    // WeChat itself only calls the exact <package> name, so this fallback to
                    // another activity with the same suffix is the stub's own.
                    if (found == null && a.name.endsWith(suffix)) {
                        found = new ComponentName(pkg, a.name);
                    }
                }
                return found;
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
    }
}
