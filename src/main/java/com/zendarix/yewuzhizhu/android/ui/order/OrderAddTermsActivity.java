/*
 * Edits a free-text "terms" string. start() launches this screen for a result, onCreate reads the
 * current terms from the extras, and initData puts them into the field. Submit returns the text
 * under "terms" with result code 200, while the back view finishes without setting a result. The
 * submit button is dimmed with a plain background while the field is empty and fully opaque with a
 * selector background once it has text.
 */
package com.zendarix.yewuzhizhu.android.ui.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.util.Loading;

public class OrderAddTermsActivity extends BaseActivity {

  private EditText et;
  private TextView textv_submit;
  private View v_back;
  private String mTerms;

  @Override
  public String getBaseAction() {
    return "OrderAddTermsActivity";
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onCreate(Bundle savedInstanceState, String action) {
    setContentView(R.layout.activity_order_add_terms);
    mTerms = getIntent().getExtras().getString("terms");
  }

  @Override
  public void onDestroy(String action) {
  }

  @Override
  public void onClick(View v, String action) {
    if (v == v_back) {
      finish();
    } else if (v == textv_submit) {
      // The dimming is only visual: submit still fires when the field is empty, so an empty string
      // can be returned.
      setResult(200, new Intent().putExtra("terms", et.getText().toString()));
      finish();
    }
  }

  @Override
  public void initView() {
    v_back = getTopBackView();
    v_back.setOnClickListener(this);
    et = (EditText) findViewById(R.id.et);
    // The 200 passed here matches the 200-character limit stated in the hint. The listener
    // switches the button between its empty and non-empty looks on every change.
    setTextWatcher(et, false, 200, true, new OnTextChangedListener() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (et.getText().length() > 0) {
          textv_submit.setBackgroundResource(R.drawable.selector_button_ff8400);
          textv_submit.animate().alpha(1).setDuration(0).start();
        } else {
          textv_submit.setBackgroundResource(R.drawable.button_ff8400);
          textv_submit.animate().alpha(0.5f).setDuration(0).start();
        }
      }
    });
    textv_submit = (TextView) findViewById(R.id.textv_submit);
    textv_submit.setOnClickListener(this);
    // Starts dimmed, matching the empty-field state.
    textv_submit.animate().alpha(0.5f).setDuration(0).start();
    setTopTitle("附加条件");
    et.setHint("简单说明业务附加条件(200字内)。");
    mLoading = new Loading(this);
  }

  @Override
  public void initData() {
    et.setText(mTerms);
  }

  public static void start(Context context, String terms, int requestCode) {
    // The cast requires a BaseActivity; any other Context throws ClassCastException. The result
    // arrives in that activity's onActivityResult with the given requestCode.
    BaseActivity activity = (BaseActivity) context;
    activity.startActivityForResult(new Intent(App.getContext(), OrderAddTermsActivity.class)
            .putExtra("terms", terms), requestCode);
  }
}
