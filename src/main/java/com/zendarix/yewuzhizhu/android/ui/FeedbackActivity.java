/*
 * A feedback form with a phone field, prefilled from local user info, and a text field with a
 * remaining-length counter. The submit button starts dimmed with no click listener. initSubmit
 * enables it once text is entered and dims it again when the text is empty. feedbackTask posts
 * tel, desc and a fixed type "1" to API.Feedback. On code 200 it shows a thanks toast and closes;
 * otherwise it shows the server's message or a retry message.
 */
package com.zendarix.yewuzhizhu.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import root.task.HttpTask;

import util.StringUtil;
import util.TouchListenerUtil;

public class FeedbackActivity extends BaseActivity
{
    private View v_back;
    private TextView textv_top_submit;
    private EditText et_feed_back,et_phone;

    @Override
    public String getBaseAction()
    {
        return "FeedbackActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String action)
    {
        setContentView(R.layout.activity_feedback);
    }

    @Override
    public void onDestroy(String action)
    {

    }

    /**
     * 判断加载框是否在加载中
     */
    @Override
    public void onBackPressed()
    {
        // Back presses are ignored while the loading dialog is locked.
        if(!mLoading.getLockState())
            super.onBackPressed();
    }

    @Override
    public void onClick(View v, String action)
    {
        if(v == v_back)
        {
            finish();
        }
        else if(v == textv_top_submit)
        {
            feedbackTask();
        }
    }

    @Override
    public void initView()
    {
        mLoading = new Loading(this);

        v_back = getTopBackView();
        v_back.setOnClickListener(this);

        textv_top_submit = (TextView) getTopSubmitView("提交");
        textv_top_submit.setVisibility(View.VISIBLE);
        // The submit button starts at half opacity with no click listener, so taps do nothing
        // until feedback text is entered.
        textv_top_submit.animate().alpha(0.5f).setDuration(0).start();

        et_phone = (EditText)findViewById(R.id.et_phone);
        setTextWatcher(et_phone, false, 20, false);

        // The phone field is prefilled only when local user info can be read.
        if(UserInfo.read())
            et_phone.setText(UserInfo.mPhone);


        final TextView textvCount = (TextView)findViewById(R.id.textv_count);

        et_feed_back = (EditText)findViewById(R.id.et_feedback);
        setTextWatcher(et_feed_back, false, 120, true, new OnTextChangedListener()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                initSubmit();

                // The remaining count is (240 - getChinaLength(text)) / 2 with integer division.
                // Example: a length of 41 gives (240 - 41) / 2 = 99.
                textvCount.setText(String.valueOf((240 - StringUtil.getChinaLength(s.toString())) / 2));
            }
        });

        setTopTitle("建议有奖");

        clickHideKeyBoard();
    }

    @Override
    public void initData()
    {

    }

    /**
     * 初始化提交按钮
     */
    private void initSubmit()
    {
        // Non-empty text attaches the click listener, removes the touch listener and sets full
        // opacity. Empty text sets TouchListenerUtil and dims the button to half. A zero duration
        // makes each change immediate.
        if(et_feed_back.getText().toString().length() != 0)
        {
            textv_top_submit.setOnClickListener(this);

            textv_top_submit.setOnTouchListener(null);
            textv_top_submit.animate().alpha(1f).setDuration(0).start();
        }
        else
        {
            textv_top_submit.setOnTouchListener(new TouchListenerUtil());

            textv_top_submit.animate().alpha(0.5f).setDuration(0).start();
        }
    }

    /*
     * 反馈
     */
    public void feedbackTask()
    {
        //反馈
        HttpTask task = new HttpTask(this, new HttpTask.OnHttpTaskListener()
        {
            @Override
            public void onSucceed(Object object)
            {
                mLoading.hide();
                try
                {
                    JSONObject json = new JSONObject(StringUtil.unicode2string((String) object));
                    App.log("反馈信息：" + json.toString());
                    // Code "200", compared as trimmed text, shows the feedback string and closes
                    // the screen; any other code shows the server's msg.
                    if ((json.get("code").toString().trim()).equals("200"))
                    {
                        Toast.show(App.getContext(), getString(R.string.feedback));
                        finish();
                    }
                    else
                    {
                        Toast.show(App.getContext(), json.get("msg").toString());
                    }
                }
                catch (Exception e)
                {
                    // Unlike a non-200 reply, a body that fails to parse shows a fixed retry
                    // message.
                    e.printStackTrace();
                    Toast.show(App.getContext(), "反馈提交失败，请稍后重试");
                }
            }
            @Override
            public void onError(int state)
            {
                mLoading.hide();
                FeedbackActivity.this.onError(state);
            }
        });

        JSONObject json = new JSONObject();
        try
        {
            // Sends the phone number, the feedback text and the fixed type "1".
            json.put("tel", et_phone.getText());
            json.put("desc", et_feed_back.getText());
            json.put("type", "1");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        //开始请求任务
        task.toString(API.Feedback, App.parameterInfo(json), "POST", "UTF-8");
    }
}
