/*
 * Same layout and flow as the order message screen. The difference is that the fragment's isOrder
 * is never set here, so it keeps its default. The clear button follows the fragment's load
 * callback, and clearing opens the fragment's delete dialog.
 */
package com.zendarix.yewuzhizhu.android.ui.message;

import android.os.Bundle;
import android.view.View;

import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.util.Loading;

public class SystemMessageListActivity extends BaseActivity {
  private View v_back, v_delete;
  MessageListFargment mMessageListFargment;

  @Override
  public String getBaseAction() {
    return "SystemMessageListActivity";
  }

  @Override
  public void onCreate(Bundle savedInstanceState, String action) {
    setContentView(R.layout.activity_message_list);
  }

  @Override
  public void onDestroy(String action) {
  }

  @Override
  public void onClick(View v, String action) {
    if (v == v_back) {
      finish();
    } else if (v == v_delete) {
      // The arguments are identical to the order screen's, so the type of message being cleared
      // depends on the fragment's own state.
      mMessageListFargment.dialogDeleteMessage("", "1");
    }
  }

  @Override
  public void initView() {
    setTopTitle("系统消息");
    v_back = getTopBackView();
    v_back.setOnClickListener(this);

    v_delete = getTopSubmitView("清理消息");
    v_delete.setOnClickListener(this);

    mLoading = new Loading(this);
    mMessageListFargment = new MessageListFargment();
    // Hides the clear button whenever a load returns no data and shows it again when data arrives.
    mMessageListFargment.setOnLoadListener(new MessageListFargment.OnLoadListener() {
      @Override
      public void OnLoad(boolean isData) {
        if (isData) {
          v_delete.setVisibility(View.VISIBLE);
        } else {
          v_delete.setVisibility(View.GONE);
        }
      }
    });
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.fl_fragment, mMessageListFargment).commitAllowingStateLoss();
  }

  @Override
  public void initData() {
  }
}
