/*
 * Shows a waiting screen while a phone call is being set up. It displays the Msg extra and
 * animates a row of five dots, one lit at a time. The screen closes when a phone-state broadcast
 * arrives. It also closes when the user taps end, or after the thirtieth timer tick; both of these
 * first send a cancel request to API.CancelPhone. Back presses are disabled, and onDestroy
 * releases the receiver and the timer.
 */
package com.zendarix.yewuzhizhu.android.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;

import org.json.JSONObject;

import root.Broadcast;
import root.view.RoundRectView;

import task.HttpTask;
import task.TimerTask;

import util.StringUtil;

public class CallPhoneActivity extends BaseActivity
{
    private View vEnd;

    private Broadcast mCallBroadcast;
    private TimerTask mWaitTimerTask;

    private TextView textvHint;
    private RelativeLayout rlWait;

    @Override
    public String getBaseAction()
    {
        return "CallPhoneActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String action)
    {
        setContentView(R.layout.activity_call_phone);

        // Any phone-state broadcast closes this screen; the received intent is not inspected.
        mCallBroadcast = new Broadcast(this, "android.intent.action.PHONE_STATE");

        mCallBroadcast.setReceiverListener(new Broadcast.ReceiverListener()
        {
            @Override
            public void onReceiver(Intent intent, Object object)
            {
                finish();
            }
        });
    }

    @Override
    public void onDestroy(String action)
    {
        if(mCallBroadcast != null)
            mCallBroadcast.close();

        if(mWaitTimerTask != null)
            mWaitTimerTask.stop();
    }

    @Override
    public void onClick(View v, String action)
    {
        if(v == vEnd)
        {
            // The cancel request is sent before finishing, and its response is only logged.
            cancelPhone();

            finish();
        }
    }

    @Override
    public void initView()
    {
        vEnd = findViewById(R.id.textv_end);
        vEnd.setOnClickListener(this);

        textvHint = (TextView)findViewById(R.id.textv_hint);
        rlWait = (RelativeLayout)findViewById(R.id.rl_wait);
    }

    @Override
    public void initData()
    {
        textvHint.setText(getIntent().getExtras().getString("Msg"));

        // Builds five 6dp dots with ids 93909970 to 93909974. Each dot after the first is placed
        // RIGHT_OF the previous id with a 4dp left margin, so together they form one row.
        for(int i = 0; i < 5; i++)
        {
            RoundRectView v = new RoundRectView(this);
            v.setLayoutParams(new RelativeLayout.LayoutParams(App.DensityUtil.dip2px(6), App.DensityUtil.dip2px(6)));
            v.setColor(0x50FFFFFF);
            v.setId(93909970 + i);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)v.getLayoutParams();

            if(i != 0)
            {
                lp.addRule(RelativeLayout.RIGHT_OF, 93909970 + i - 1);
                lp.setMargins(App.DensityUtil.dip2px(4), 0, 0, 0);
            }

            rlWait.addView(v, lp);
        }

        // Each onTime call lights one dot white and dims the rest. The dots are read back by child
        // index, so they must be the first five children of rlWait.
        mWaitTimerTask = new TimerTask(1000, -1)
        {
            private int mPosition = 0;
            private int mTime = 0;

            @Override
            public void onTime()
            {
                for(int i = 0; i < 5; i++)
                {
                    RoundRectView v = (RoundRectView)rlWait.getChildAt(i);

                    if(i == mPosition)
                    {
                        v.setColor(Color.WHITE);

                    }
                    else
                    {
                        v.setColor(0x50FFFFFF);
                    }

                    v.invalidate();
                }

                mPosition++;
                mTime++;

                // The lit position wraps after the fifth dot (0, 1, 2, 3, 4, 0, ...), so the white
                // dot moves left to right.
                if(mPosition > 4)
                    mPosition = 0;

                // After the thirtieth call, the call is cancelled and the screen closed, just as
                // the end button does.
                if(mTime >= 30)
                {
                    cancelPhone();
                    finish();
                }
            }
        };

    }

    /**
     * 不允许点击返回
     */
    @Override
    public void onBackPressed()
    {
    }

    /*
     * 取消电话
     */
    public void cancelPhone()
    {
        HttpTask task = new HttpTask(this)
        {
            @Override
            public void onSucceed(Object object)
            {
                
                try
                {
                    App.log("取消电话信息：" + new JSONObject(StringUtil.unicode2string((String) object)).toString());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };

        // The cancel request sends an empty JSON object through App.parameterInfo.
        JSONObject json = new JSONObject();

        //开始请求任务
        task.toString(API.CancelPhone, App.parameterInfo(json), null, "POST", "UTF-8", 0);

    }
}
