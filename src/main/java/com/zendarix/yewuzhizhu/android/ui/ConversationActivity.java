/*
 * Hosts a RongIM ConversationFragment and points it at a public-service, private or group
 * conversation, chosen from the intent's data URI. Setup waits on a timer until the RongIM client
 * exists, and it runs again whenever a new intent reuses the activity. The screen closes when an
 * "AddBlackList" broadcast names the current target, or when group info returns result code 3. The
 * group button appears only for group conversations.
 */
package com.zendarix.yewuzhizhu.android.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.group.GroupInfoActivity;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;

import root.Broadcast;

import task.TimerTask;

import util.CharUtil;

public class ConversationActivity extends BaseActivity
{
    private View vBack, vGroup;
    private Broadcast mBroadcast;
    private String mId = "";

    private int GroupInfoCode = 1900;

    @Override
    public String getBaseAction()
    {
        return "ConversationActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String action)
    {
        setContentView(R.layout.activity_conversation);

        // The screen closes only when the broadcast payload is a String equal to this
        // conversation's target id; other payloads are ignored.
        mBroadcast = new Broadcast(this, new String[]{"AddBlackList"});

        mBroadcast.setReceiverListener(App.BroadcastKey, new Broadcast.ReceiverListener()
        {
            @Override
            public void onReceiver(Intent intent, Object object)
            {
                if(object instanceof String && ((String)object).equals(mId))
                {
                    finish();
                }
            }
        });
    }

    @Override
    public void onDestroy(String action)
    {
        if(mBroadcast != null)
            mBroadcast.close();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    public void onClick(View v, String action)
    {
        if(v == vBack)
            finish();
        else if(v == vGroup)
        {
            // vGroup is shown only for group conversations, after mId has been set. Group info
            // opens only when CharUtil.isNum accepts the first character of mId.
            if(CharUtil.isNum(mId.charAt(0)))
                startActivityForResult(new Intent(App.getContext(), GroupInfoActivity.class).putExtra("Id", mId), GroupInfoCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 3 from the group info screen closes the conversation as well.
        if (requestCode == GroupInfoCode && resultCode == 3)
        {
            finish();
        }
    }

    @Override
    public void initView()
    {
        vBack = getTopBackView();
        vBack.setOnClickListener(this);

        vGroup = getTopGroupView();
        vGroup.setOnClickListener(this);
    }

    @Override
    public void initData()
    {
        init(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // A reused activity re-runs init with the new intent, so the title, target and group
        // button follow the latest conversation.
        init(intent);
    }

    private void init(final Intent intent)
    {
        // The button is hidden first so it does not carry over from an earlier group conversation.
        vGroup.setVisibility(View.GONE);

        // onTime keeps being called until the RongIM client exists; stop then ends the timer, so
        // the fragment is set up once.
        new TimerTask(100, 30)
        {
            @Override
            public void onTime()
            {
                if (RongIM.getInstance().getRongIMClient() != null)
                {
                    stop();
                    App.log(intent.getData().toString());

                    ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.conversation);
                    // The second path segment chooses the type, so the data URI needs at least two
                    // segments. A public-service URI goes to the fragment unchanged, while private
                    // and group URIs are rebuilt from targetId, and their title comes from the
                    // title query. Any other segment leaves the fragment untouched.
                    if(intent.getData().getPathSegments().get(1).equals("app_public_service"))
                    {
                        setTopTitle("业务蜘蛛官方客服");
                        fragment.setUri(intent.getData());
                    }
                    else if(intent.getData().getPathSegments().get(1).equals("private"))
                    {
                        mId = intent.getData().getQueryParameter("targetId");
                        setTopTitle(intent.getData().getQueryParameter("title"));

                        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                                .appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                                .appendQueryParameter("targetId", mId).build();

                        fragment.setUri(uri);
                    }
                    else if(intent.getData().getPathSegments().get(1).equals("group"))
                    {
                        mId = intent.getData().getQueryParameter("targetId");
                        vGroup.setVisibility(View.VISIBLE);
                        setTopTitle(intent.getData().getQueryParameter("title"));

                        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                                .appendPath("conversation").appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase())
                                .appendQueryParameter("targetId", mId).build();

                        fragment.setUri(uri);
                    }

                    //只调用一次
                    new TimerTask(1000, 1)
                    {
                        @Override
                        public void onTime()
                        {
                        }
                    };
                }
            }
        };
    }
}
