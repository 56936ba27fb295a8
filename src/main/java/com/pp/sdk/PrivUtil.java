/*
 * The privacy text for PrivActivity: the local copy from the raw resource priv_local, binding as
 * HTML, and the network copy fetched from PRIV_URL on a background thread. The fetched text is
 * handed to the given handler as message 1000 with the text under PRI_MSG; a failed request is
 * only logged, so the local copy stays.
 */
package com.pp.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PrivUtil {
    public static final String PRI_MSG = "pri_msg";
    /** The privacy server; the query names PrivActivity.PRIV_SDK_TYPE and COMP_TYPE. */
    public static String PRIV_URL = "http://localhost:8080/priv";

    public static String getRawLocalPriv(Context context) {
        try {
            return readAll(context.getResources().openRawResource(com.pp.sdk.u.R.raw.priv_local));
        } catch (Exception e) {
            PPLogUtil.i("getRawLocalPriv err:" + e);
        }
        return "";
    }

    public static void bindText(String str, TextView tv) {
        tv.setText(Html.fromHtml(str));
    }

    public static void ReqNet(final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(PRIV_URL + "?sdk=" + URLEncoder.encode(PrivActivity.PRIV_SDK_TYPE, "UTF-8")
                            + "&comp=" + PrivActivity.COMP_TYPE);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    String str = readAll(conn.getInputStream());
                    conn.disconnect();
                    Message msg = handler.obtainMessage(1000);
                    Bundle data = new Bundle();
                    data.putString(PRI_MSG, str);
                    msg.setData(data);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    PPLogUtil.i("ReqNet err:" + e);
                }
            }
        }).start();
    }

    private static String readAll(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
