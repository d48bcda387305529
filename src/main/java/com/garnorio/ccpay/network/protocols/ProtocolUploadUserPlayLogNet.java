/*
 * Reports a play-time figure to the server, along with device details and any crash log kept in a
 * SharedPreferences file named by TAG. The constructor reads the stored log once, so crash_flag is
 * 1 when the log is non-empty. postRequest sends nothing when the play time is zero or the network
 * is unavailable. Before sending, it resets the stored play time and log. The static helpers read
 * and write those two stored values, and parseResult ignores the reply.
 */
package com.garnorio.ccpay.network.protocols;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.garnorio.ccpay.network.ProtocolBase;
import com.garnorio.ccpay.network.SimpleIProtocolListener;
import com.garnorio.ccpay.utils.BuildPropertiesUtils;
import com.garnorio.ccpay.utils.Logger;
import com.garnorio.ccpay.utils.MachineInfoUtil;
import com.garnorio.ccpay.utils.NetworkUtils;

import java.util.TreeMap;

import org.json.JSONObject;

public class ProtocolUploadUserPlayLogNet extends ProtocolBase {

    public final static String TAG = "ProtocolUploadUserPlayLogNet";
    /**
     * This is the preferences key for the crash log, not a result value.
     */
    public final static String ERROR = "error";
    public final static String PLAY_TIME = "play_time";

    public String msg;
    public int error;
    long playTime;

    public ProtocolUploadUserPlayLogNet(Context context, long playTime, SimpleIProtocolListener simpleIProtocolListener) {
        super(context, simpleIProtocolListener);
        // The log is captured here, so anything written after construction is not sent by this
        // instance.
        msg = readErrorLog(context);
        error = TextUtils.isEmpty(msg) ? 0 : 1;
        // 上报的游戏时长
        this.playTime = playTime;
        this.mActionName = "reportLog.developGame.uploadUserPlayLog";
    }

    @Override
    public void setupKeyValues(TreeMap mapParams) {
        // 本产品的包名
        mapParams.put("report_package_name", mContext.getPackageName());
        // 本产品的版本号
        mapParams.put("report_version_code", MachineInfoUtil.getVersionCode(mContext));
        // 本产品的版本名称
        mapParams.put("report_version_name", MachineInfoUtil.getVersionName(mContext));
        // 产品生产商
        String manufacturer = Build.MANUFACTURER;
        mapParams.put("report_manufacturer", TextUtils.isEmpty(manufacturer) ? "unknown" : manufacturer);
        // 设备型号
        String model = Build.MODEL;
        mapParams.put("report_model_name", TextUtils.isEmpty(model) ? "unknown" : model);
        // Android版本
        String releaseVersion = Build.VERSION.RELEASE;
        mapParams.put("report_os_version", releaseVersion);
        // 设备UI版本
        String uiVersion = BuildPropertiesUtils.getSystemUiVersion();
        // The UI version is cut to at most 64 characters; an 80-character value sends its first
        // 64.
        mapParams.put("system_ui_name", uiVersion.length() > 64 ? uiVersion.substring(0, 64) : uiVersion);
        // 游戏在线时长
        mapParams.put(PLAY_TIME, playTime);

        // 是否有报错
        mapParams.put("crash_flag", error);
        mapParams.put("crash_bug_log", msg);
    }

    @Override
    public boolean isNeedHeader() {
        // Returns false, marking this request as one sent without a header.
        return false;
    }

    @Override
    public void postRequest() {
        Logger.i("playTime >>>> " + playTime);
        Logger.i("playTime >>>> " + NetworkUtils.isNetworkAvailable(mContext));
        // The check uses the playTime field given to the constructor, not the stored value.
        if (playTime == 0) return;// 在线时长为0，不提交后台
        if (!NetworkUtils.isNetworkAvailable(mContext)) return; // 离线状态不提交数据到后台
        // 提交时置零
        writePlayTime(mContext, 0L);
        writeErrorLog(mContext, "");
        super.postRequest();
    }

    public static long readPlayTime(Context context) {
        // Returns 0 when no value has been stored.
        return context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getLong(PLAY_TIME, 0);
    }

    public static void postLog(Context context, long playTime) {
        // The empty listener means the outcome of the request is not acted on.
        new ProtocolUploadUserPlayLogNet(context, playTime, new SimpleIProtocolListener() {}).postRequest();
    }

    public static void writePlayTime(Context context, long playTime) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putLong(PLAY_TIME, playTime).apply();
    }

    public static void writeErrorLog(Context context, String log) {
        Logger.i("log):" + log);
        context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putString(ERROR, log).apply();
        // The read-back already shows the new log, because apply has updated the in-memory map.
        Logger.i("readErrorLog(context):" + readErrorLog(context));
    }

    public static String readErrorLog(Context context) {
        return context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(ERROR, "");
    }

    @Override
    public Object parseResult(JSONObject jsonObject) {
        // The server's reply is not parsed; null is always returned.
        return null;
    }
}
