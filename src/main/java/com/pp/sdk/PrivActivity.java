/*
 * Shows a privacy text with an underlined link to the user agreement, first filled from the local
 * copy returned by PrivUtil.getRawLocalPriv and then replaced by a network copy. The network copy
 * is kept in the static netPriStr, so once one request has delivered it, every later opening binds
 * it straight away instead of asking again. Requests go through PrivUtil.ReqNet with priHandler,
 * which runs on the main looper and rebinds the static describe view, so it updates whichever
 * instance was created last.
 */
package com.pp.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class PrivActivity extends Activity {
    /**
     * Static so the static priHandler can reach the text view; it is reassigned on every onCreate
     * and cleared when the screen that set it is destroyed.
     */
    private static TextView describe;
    private static ImageView imgclose;
    private static String netPriStr = "";

    public static final String SDK_CSJ = "CSJ";
    public static final String SDK_YSDK = "YSDK";
    public static final String SDK_WX = "WX";
    public static final String SDK_HW = "HW";
    public static String PRIV_SDK_TYPE = "";
    public static final int COMP_TOUCH = 0;
    public static final int COMP_MIZHONG = 1;
    public static final int COMP_SONGBEI = 2;

    public static int COMP_TYPE = COMP_TOUCH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        setContentView(com.pp.sdk.u.R.layout.app_priv);
        testHtml();
        describe = findViewById(com.pp.sdk.u.R.id.ad_description);
        // 加这两句代码就可以实现webview或者textview内的超链接和电话可以点击。
        describe.setMovementMethod(LinkMovementMethod.getInstance());


        String str = PrivUtil.getRawLocalPriv(this);

        // The local copy is bound first, so the network copy only ever replaces it later.
        PrivUtil.bindText(str, describe);

        TextView tv_xieyi = findViewById(com.pp.sdk.u.R.id.tv_xieyi);
        tv_xieyi.setText(Html.fromHtml("<u>用户协议</u>"));
        tv_xieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PrivActivity.this, XieYiActivity.class);
                startActivity(intent);
            }
        });

        imgclose = findViewById(com.pp.sdk.u.R.id.img_close) ;
        imgclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivActivity.this.finish();
            }
        });

        //网络请求的优先
        if(null != netPriStr && netPriStr.length() > 100) {
            PPLogUtil.i("RequestNetPriv newstr is ready.");
            PrivUtil.bindText(netPriStr, describe);
        }else{
            // A cached string of 100 characters or fewer counts as not ready and triggers a fresh
            // request; the initial empty string always goes this way.
            PrivUtil.ReqNet(priHandler);
        }
    }

    public static void testHtml(){
        PPLogUtil.i("-----------");
        Spanned spanned = Html.fromHtml("<br></n>");
        PPLogUtil.i(spanned.toString());
    }

    public static void main(String[] args) {

    }

    private static Handler priHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            // Only message code 1000 carries text: the string is read from the bundle key
            // PrivUtil.PRI_MSG, cached in netPriStr for later openings and bound to describe if a
            // screen is open.
            if( msg.what == 1000){
                netPriStr = msg.getData().getString( PrivUtil.PRI_MSG );
                if(null != describe)
                    PrivUtil.bindText( netPriStr, describe);
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(null != describe && describe.getContext() == this) {
            describe = null;
            imgclose = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }
}
