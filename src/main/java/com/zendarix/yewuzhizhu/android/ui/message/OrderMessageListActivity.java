/*
 * Hosts a MessageListFargment flagged with isOrder under a titled top bar. Its clear-messages
 * button shows only while the fragment's load callback reports data. Clearing is handed to the
 * fragment's delete dialog, and a 200 result from a launched activity makes the fragment reload.
 */
package com.zendarix.yewuzhizhu.android.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.util.Loading;

public class OrderMessageListActivity extends BaseActivity {
  private View v_back, v_delete;
  MessageListFargment mMessageListFargment;

  @Override
  public String getBaseAction() {
    return "OrderMessageListActivity";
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
      // Same call as in SystemMessageListActivity; only the isOrder flag set in initView differs
      // between the two screens.
      mMessageListFargment.dialogDeleteMessage("", "1");
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only result code 200 reloads the list; any other code leaves the list as it was.
    if (resultCode == 200) {
      mMessageListFargment.initData();
    }
  }

  @Override
  public void initView() {
    setTopTitle("订单消息");
    v_back = getTopBackView();
    v_back.setOnClickListener(this);

    v_delete = getTopSubmitView("清理消息");
    v_delete.setOnClickListener(this);

    mLoading = new Loading(this);
    mMessageListFargment = new MessageListFargment();
    // Set before the fragment is attached by the transaction below.
    mMessageListFargment.isOrder = true;
    // Runs on every load report, so the clear button hides once the list comes back empty.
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
    // commitAllowingStateLoss still commits after the activity's state has been saved, where
    // commit() would throw. The trade-off is that the change can be lost on restore.
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.fl_fragment, mMessageListFargment).commitAllowingStateLoss();
  }

  @Override
  public void initData() {
  }
}
