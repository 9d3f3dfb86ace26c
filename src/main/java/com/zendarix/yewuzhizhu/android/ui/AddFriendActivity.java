/*
 * Sends a friend request to the user given by the Id extra, with an editable greeting prefilled
 * with the current user's name. Tapping submit locks a loading dialog and runs an OnLineTask. When
 * online, that task calls addFriendTask, which posts the target id and greeting to API.AddFriend.
 * On code 200 the screen shows a toast, broadcasts "AddFriend" and closes. While the dialog is
 * locked, back presses are ignored.
 */
package com.zendarix.yewuzhizhu.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import root.Broadcast;

import task.HttpTask;

import util.StringUtil;

public class AddFriendActivity extends BaseActivity
{
    private View vBack, vTopSubmit;
    private EditText et;

    @Override
    public String getBaseAction()
    {
        return "AddFriendActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String action)
    {
        setContentView(R.layout.activity_add_friend);
    }

    @Override
    public void onDestroy(String action)
    {

    }

    @Override
    public void onClick(View v, String action)
    {
        if(v == vBack)
        {
            finish();
        }
        else if(v == vTopSubmit)
        {
            // OnLineTask picks one of onLine, onOffline or onError. The dialog is locked first, so
            // back presses are ignored until one of these paths hides it.
            new OnLineTask()
            {
                @Override
                public void onStart()
                {
                    mLoading.showLock();
                }

                @Override
                public void onLine()
                {
                    addFriendTask();
                }

                @Override
                public void onOffline()
                {
                    mLoading.hide();
                }

                @Override
                public void onError()
                {
                    mLoading.hide();
                }
            }.start(this);
        }
    }

    @Override
    public void initView()
    {
        mLoading = new Loading(this);

        vBack = getTopBackView();
        vBack.setOnClickListener(this);

        vTopSubmit = getTopSubmitView("发送");
        vTopSubmit.setOnClickListener(this);
        vTopSubmit.setVisibility(View.VISIBLE);

        et = (EditText)findViewById(R.id.et);

        // The user's name is appended to the greeting only when UserInfo.read succeeds, and the
        // cursor is placed at the end of the text.
        String s = "你好！我是";

        if(UserInfo.read())
        {
            s += (UserInfo.mName + "。");
        }

        et.setText(s);
        et.setSelection(et.getText().length());

        setTextWatcher(et, false, 20, true, new OnTextChangedListener()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String str = s.toString();

                // Newlines are stripped here. setText fires this watcher again, but the second
                // pass finds no newline, so it stops. Example: "hi\nall" becomes "hiall".
                if (str.indexOf("\n") != -1)
                {
                    et.setText(str.replaceAll("\n", ""));
                    et.setSelection(et.getText().length());
                }
            }
        });

        setTopTitle("加好友");
    }

    @Override
    public void initData()
    {

    }

    /**
     * 判断加载框是否在加载中
     */
    @Override
    public void onBackPressed()
    {
        if(!mLoading.getLockState())
            super.onBackPressed();
    }

    /*
     * 加好友
     */
    public void addFriendTask()
    {
        // The self-check runs only when local user info can be read; otherwise the request is sent
        // without it. The Id extra must be present both here and in the request below.
        if(UserInfo.read())
        {
            Bundle bundle = getIntent().getExtras();

            //不能加自己为好友
            if(bundle.getString("Id").equals(UserInfo.mId))
            {
                finish();
                return;
            }
        }

        //加好友
        HttpTask task = new HttpTask(this)
        {
            @Override
            public void onSucceed(Object object)
            {
                mLoading.hide();
                try
                {
                    JSONObject json = new JSONObject(StringUtil.unicode2string((String) object));
                    App.log("加好友信息：" + json.toString());
                    // The code is compared as trimmed text, so a numeric 200 and the string "200"
                    // both count as success. Success broadcasts "AddFriend" on App.BroadcastKey
                    // before finishing. Any other code shows the server's msg and keeps the screen
                    // open.
                    if ((json.get("code").toString().trim()).equals("200"))
                    {
                        Toast.show(App.getContext(), getString(R.string.add_friend_01));
                        new Broadcast(AddFriendActivity.this, "AddFriend").send(App.BroadcastKey, null);
                        finish();
                    }
                    else
                    {
                        Toast.show(App.getContext(), json.get("msg").toString());
                    }
                }
                catch (Exception e)
                {
                    // A body that fails to parse is only printed; the loading dialog was already
                    // hidden above.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int state)
            {
                mLoading.hide();
                // After hiding the dialog, error handling is left to the activity's own onError.
                AddFriendActivity.this.onError(state);
            }
        };

        JSONObject json = new JSONObject();
        try
        {
            // The request carries the target's Id extra as id and the typed greeting as explain.
            json.put("id", getIntent().getExtras().getString("Id"));
            json.put("explain", et.getText().toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        //开始请求任务
        task.toString(API.AddFriend, App.parameterInfo(json), null, "POST", "UTF-8", 0);
    }
}
