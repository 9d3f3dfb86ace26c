/*
 * Drives a form that publishes a new business listing, or edits an existing one when started with
 * an "Id" extra, and then hands off to payment. Menus fill region, industry and business type;
 * watchers normalise the numeric fields; images are uploaded to OSS one at a time under "Temp/"
 * and recorded in mUpImgPath. initSubmit runs after almost every change to set the add-image
 * tile's visibility and the submit button's alpha, while onClick repeats the same checks with a
 * toast for the first one that fails. A successful publish copies device images from "Temp/" to
 * "Publish/", opens PayActivity, sends a broadcast and finishes. Form state lives in string fields
 * that onSaveInstanceState writes out and initData reads back.
 */
package com.zendarix.yewuzhizhu.android.ui.business;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.BusinessTypeInfo;
import com.zendarix.yewuzhizhu.android.config.IndustryInfo;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.menu.PhotoMenu;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectBusinessTypeMenu;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectDistrictMenu;
import com.zendarix.yewuzhizhu.android.ui.menu.SelectMenu;
import com.zendarix.yewuzhizhu.android.ui.order.OrderWebActivity;
import com.zendarix.yewuzhizhu.android.ui.wallet.PayActivity;
import com.zendarix.yewuzhizhu.android.util.Dialog;
import com.zendarix.yewuzhizhu.android.util.Loading;
import com.zendarix.yewuzhizhu.android.util.OSS;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;
import com.zendarix.yewuzhizhu.android.util.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import root.Broadcast;
import root.task.HttpTask;
import root.view.HorizontalScrollView;
import root.view.ImageView;

import util.MD5;
import util.StringUtil;
import util.TouchListenerUtil;

import view.FrameView;

/**
 * @Package com.zendarix.yewuzhizhu.android.ui.business
 * @ClassName: ReleaseBusinessActivity
 * @Description: 发布业务
 */
public class ReleaseBusinessActivity extends BaseActivity{
  // 菜单------------------------------------------------------------------------------------------
  private SelectDistrictMenu mSelectDistrictMenu;
  /**
   * Created in initView only when IndustryInfo.read() returns true, so it can stay null; onClick
   * and onBackPressed guard every use with a null check.
   */
  private SelectMenu mSelectIndustryMenu;
  /**
   * Created only when BusinessTypeInfo.read() succeeds. Its onSelect also stores a description,
   * which is passed back to show() so the menu can preselect the current type.
   */
  private SelectBusinessTypeMenu mSelectBusinessTypeMenu;
  /**
   * Image picker opened from v_up_Img with the target files in mPath; the chosen images come back
   * through getImgResult.
   */
  private PhotoMenu mPhotoMenu;
  // 资源------------------------------------------------------------------------------------------
  private View v_back;
  /**
   * Stays clickable at all times. Its alpha (0.5 for not ready, 1 for ready) is only a hint set by
   * initSubmit, and onClick validates again before anything is sent.
   */
  private TextView textv_top_submit;
  private TextView textv_business_name, textv_industry_name, textv_district;
  private ImageView imgv_select_personal, imgv_select_team, imgv_agree;
  private TextView textv_ht;
  /**
   * Overlay shown while images upload. initView gives it a TouchListenerUtil and starts a
   * FrameView animation inside it; it is hidden after the last upload or when one fails.
   */
  private RelativeLayout rl_up_state;
  /**
   * Scrolled back to the start before each upload begins.
   */
  private HorizontalScrollView hsv_up;
  private EditText et_name, et_business_introduce, et_business_explain, et_money, et_business_num, et_max_time;
  private View v_up_Img;
  /**
   * Holds one inflated item_up_img view per image in mUpImgPath. Deletion searches its children
   * from index 1 and matches them by the ImageView name.
   */
  private LinearLayout ll_up_Img;
  private LinearLayout ll_personal, ll_team, ll_agree_contract, ll_max_time;
  // 资源------------------------------------------------------------------------------------------
  private String mProvince = "全国";
  /**
   * "全国", "全省" and "全区" are the starting values and act as "no narrower choice" markers. The
   * district label collapses on them, and releaseTask sends the city and district as empty strings
   * when they hold these markers.
   */
  private String mCity = "全省";
  private String mDistrict = "全区";
  /**
   * An empty id means nothing has been chosen, which blocks submission; the name is only used for
   * display.
   */
  private String mIndustryId = "";
  private String mIndustryName = "";
  /**
   * Set by the business-type menu or by getInfoTask. An empty id blocks submission.
   */
  private String mBusinessTypeId = "";
  private String mBusinessTypeName = "";
  private String mBusinessTypeDesc = "";
  /**
   * The three numeric fields hold the digit strings produced by their watchers. "0" is the
   * starting value and an empty string follows a cleared field; the submit checks reject both.
   */
  private String mMoney = "0";
  private String mBusinessNum = "0";
  private String mMaxTime = "0";
  /**
   * Replaced from the tag screen's result in onActivityResult and kept across recreation.
   */
  private String[] mTag = new String[0];
  /**
   * Sent as "id" only when isEdit is true; getInfoTask uses it to load the listing.
   */
  private String mId = "";
  private String mTypeId = "1";// 类型    1是个人   2是团队
  /**
   * Switched by tapping ll_agree_contract. Submission continues only while it is "1", and
   * getPactTask sends it as "agree".
   */
  private String mAgreeId = "1";// 是否同意合同     0不同意   1同意
  /**
   * Target file paths handed to the photo menu. initPath builds one entry per free image slot.
   */
  private String[] mPath;
  /**
   * One map per image, in the order the thumbnails were added. "name" is the OSS object name.
   * "local" is "1" for a file uploaded from this device, with "path", or "0" for an image already
   * on the server, with "url".
   */
  private ArrayList<HashMap<String, String>> mUpImgPath = new ArrayList<>();
  /**
   * Image limit; the add tile hides and the picker is refused once mUpImgPath reaches this size.
   */
  private int mMaxSize = 10;
  /**
   * True from the first UploadImg call until the last image succeeds or the user cancels the retry
   * dialog. While it is true the submit checks fail and the add tile stays visible.
   */
  private boolean isUploadImg = false;
  /**
   * True only when the screen was opened with an "Id" extra and no saved state. It chooses the
   * edit endpoint and adds "id" to the request.
   */
  private boolean isEdit = false;
  /**
   * Request code that onActivityResult matches to accept a tag result.
   */
  private int TagActivityCode = 1988;
  // 资源------------------------------------------------------------------------------------------

  @Override
  public String getBaseAction() {
    return "ReleaseBusinessActivity";
  }
  
  /**
   * Only inflates the layout; view lookups and listeners are set up in initView, and state is
   * filled in by initData.
   */
  @Override 
  public void onCreate(Bundle savedInstanceState, String MyBaseAction) {
    // 设置视图 -------------------------------------------------------------------------------------
    setContentView(R.layout.activity_release_business);
  }
  
  /**
   * Reacts only to a successful result carrying this screen's tag request code.
   */
  @Override 
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // If the "Tag" extra is missing or is not a String[], instanceof is false and the tags are
    // cleared; otherwise the array replaces mTag.
    if (requestCode == TagActivityCode && resultCode == RESULT_OK) {
      // 获取标签 -------------------------------------------------------------------------------------
      if (!(data.getExtras().get("Tag") instanceof String[])) {
        // 清空标签 ---------------------------------------------------------------------------------
        mTag = new String[0];
        initSubmit();
      }
      else {
        mTag = data.getExtras().getStringArray("Tag"); 
        StringBuilder sbTag = new StringBuilder();
        for (String tagTemp : mTag) sbTag.append(tagTemp.concat(","));
        initSubmit();
      }
    }
  }
  
  /**
   * Writes the form state so initData can rebuild the labels, the selection icons and the image
   * thumbnails after the activity is recreated.
   */
  @Override 
  protected void onSaveInstanceState(Bundle savedInstanceState) {
    // ------------------------------------
    savedInstanceState.putString("mProvince", mProvince);
    savedInstanceState.putString("mCity", mCity);
    savedInstanceState.putString("mDistrict", mDistrict);
    // ------------------------------------
    savedInstanceState.putString("mIndustryId", mIndustryId);
    savedInstanceState.putString("mIndustryName", mIndustryName);
    // ------------------------------------
    savedInstanceState.putString("mBusinessTypeId", mBusinessTypeId);
    savedInstanceState.putString("mBusinessTypeName", mBusinessTypeName);
    savedInstanceState.putString("mBusinessTypeDesc", mBusinessTypeDesc);
    // ------------------------------------
    savedInstanceState.putString("mTypeId", mTypeId);
    // ------------------------------------
    savedInstanceState.putString("mMoney", mMoney);
    savedInstanceState.putString("mBusinessNum", mBusinessNum);
    // ------------------------------------
    savedInstanceState.putString("mId", mId);
    // ------------------------------------
    savedInstanceState.putStringArray("mTag", mTag);
    // ------------------------------------
    savedInstanceState.putStringArray("mPath", mPath);
    // The ArrayList of HashMaps goes in as a Serializable, and initData casts it back to the same
    // type.
    savedInstanceState.putSerializable("mUpImgPath", mUpImgPath);
    // Stored with putSerializable but read back in initData with getString, which works because
    // the stored object is a String.
    savedInstanceState.putSerializable("mAgreeId", mAgreeId);
    // ------------------------------------
    super.onSaveInstanceState(savedInstanceState);
  }
  
  @Override 
  public void onDestroy(String MyBaseAction) {}
  
  /**
   * Back closes the topmost layer first: the dialog, then whichever menu is open. Only when
   * nothing is open and the loading view is not locked does it ask to exit, so Back does nothing
   * during a locked request.
   */
  @Override 
  public void onBackPressed() {
    // 弹框及各菜单 ---------------------------------------------------------------------------------
    if (mDialog.isShow()) mDialog.hide();
    else if (mSelectDistrictMenu != null && mSelectDistrictMenu.isShow()) mSelectDistrictMenu.hide();
    else if (mSelectIndustryMenu != null && mSelectIndustryMenu.isShow()) mSelectIndustryMenu.hide();
    else if (mSelectBusinessTypeMenu != null && mSelectBusinessTypeMenu.isShow()) mSelectBusinessTypeMenu.hide();
    else if (mPhotoMenu != null && mPhotoMenu.isShow()) mPhotoMenu.hide();
    // ---------------------------------------------------------------------------------------------
    else if (!mLoading.getLockState()) dialogExit();
  }
  
  /**
   * Every menu is hidden first so that at most one is open; the else-if chain then handles only
   * the view that was tapped.
   */
  @Override 
  public void onClick(View view, String MyBaseAction) {
    // 隐藏各菜单 -----------------------------------------------------------------------------------
    if (mSelectDistrictMenu != null) mSelectDistrictMenu.hide();
    if (mSelectIndustryMenu != null) mSelectIndustryMenu.hide();
    if (mSelectBusinessTypeMenu != null) mSelectBusinessTypeMenu.hide();
    if (mPhotoMenu != null) mPhotoMenu.hide();
    // 点击逻辑 -------------------------------------------------------------------------------------
    if (view == v_back) dialogExit();
    // 选择所在省&城市& 区 --------------------------------------------------------------------------
    else if (mSelectDistrictMenu != null && view == textv_district) {
      hideKeyBoard();
      mSelectDistrictMenu.show(mProvince, mCity, mDistrict);
    }
    // ---------------------------------------------------------------------------------------------
    else if (mSelectIndustryMenu != null && view == textv_industry_name) {
      hideKeyBoard();
      mSelectIndustryMenu.show(mIndustryId, mIndustryName);
    }
    // ---------------------------------------------------------------------------------------------
    else if (mSelectBusinessTypeMenu != null && view == textv_business_name) {
      hideKeyBoard();
      mSelectBusinessTypeMenu.show(mBusinessTypeId, mBusinessTypeName, mBusinessTypeDesc);
    }
    // ---------------------------------------------------------------------------------------------
    else if (view == ll_personal) {
      mTypeId = "1";
      initType();
    }
    // ---------------------------------------------------------------------------------------------
    else if (view == ll_team) { 
      mTypeId = "2";
      initType();
    }
    // ---------------------------------------------------------------------------------------------
    else if (view == ll_max_time) { 
      // Tapping the row moves focus into the time field, puts the cursor after the stored text and
      // opens the keyboard if it is not showing.
      et_max_time.requestFocus();
      et_max_time.setSelection(mMaxTime.length());
      if(!isShowKeyBoard) shiftKeyBoard();
    }
    // ---------------------------------------------------------------------------------------------
    else if (mPhotoMenu != null && view == v_up_Img) {
      hideKeyBoard();
      // Number of free slots. For example, with 7 images there are 10 - 7 = 3 slots, so initPath
      // builds 3 target paths; with 10 images only the toast is shown.
      int imgCount = (mMaxSize - mUpImgPath.size());
      if(imgCount > 0) {
        initPath();
        // Called with the first prepared path before the photo menu opens with the whole array.
        initPhotographResult(false, mPath[0]);
        mPhotoMenu.show(false, mPath);
      }
      else Toast.show(App.getContext(), "最多只能添加10张图片");
    }
    // ---------------------------------------------------------------------------------------------
    else if (view == textv_top_submit) { 
      // Checks run in a fixed order and the first failure shows its toast: agreement, upload in
      // progress, industry, business type, at least one image, money, contract time, name,
      // introduction, order count. Only when all pass does OnLineTask lock the loading view and
      // call releaseTask once the device is online.
      if(mAgreeId.equals("1")) {
        if(isUploadImg) Toast.show(App.getContext(), "图片正在上传中");
        else if(mIndustryId.length() == 0) Toast.show(App.getContext(), "请选择行业类型");
        else if(mBusinessTypeId.length() == 0) Toast.show(App.getContext(), "请选择业务类型");
        else if(mUpImgPath.size() == 0) Toast.show(App.getContext(), "请上传业务图片");
        else if(mMoney.length() == 0 || mMoney.equals("0")) Toast.show(App.getContext(), "请输入业务金额");
        else if(mMaxTime.length() == 0 || mMaxTime.equals("0")) Toast.show(App.getContext(), "请输入业务合同时间");
        else if(et_name.getText().length() == 0) Toast.show(App.getContext(), "请输入业务名称");
        else if(et_business_introduce.getText().length() == 0) Toast.show(App.getContext(), "请输入业务简介");
        else if(mBusinessNum.length() == 0 || mBusinessNum.equals("0")) Toast.show(App.getContext(), "请输入业务单数");
        else {
          new OnLineTask() {
            // -----------------------------------------------------------------------------------------
            @Override public void onStart() {mLoading.showLock();}
            // -----------------------------------------------------------------------------------------
            @Override public void onLine() {releaseTask();}
            // -----------------------------------------------------------------------------------------
            @Override public void onOffline() {mLoading.hide();}
            // -----------------------------------------------------------------------------------------
            @Override public void onError() {mLoading.hide();}
            // -----------------------------------------------------------------------------------------
          }.start(this);
        }
      }
      else Toast.show(App.getContext(), getString(R.string.agree_ht));
    }
    // ---------------------------------------------------------------------------------------------
    else if (view == ll_agree_contract) { 
      // Toggles the agreement flag and swaps its icon between the pressed and normal drawables.
      if (mAgreeId.equals("1")) {
        mAgreeId = "0";
        imgv_agree.setBackgroundResource(R.drawable.select_nomal);
      } else {
        imgv_agree.setBackgroundResource(R.drawable.select_pressd);
        mAgreeId = "1";
      }
    }
    // ---------------------------------------------------------------------------------------------
    else if (view == textv_ht) { 
      // Asks the server for the contract page that matches the current type and agreement values.
      getPactTask();
    }
  }
  
  /**
   * Binds every view, attaches click and text listeners, creates the menus from the locally read
   * industry and business-type data, and builds the Loading view whose onLoad hook runs
   * getInfoTask.
   */
  @Override 
  public void initView() {
    // 顶部 -----------------------------------------------------------------------------------------
    v_back = getTopBackView();
    v_back.setOnClickListener(this);
    // ---------------------------------------------------------------------------------------------
    textv_top_submit = (TextView) getTopSubmitView("发布");
    textv_top_submit.setVisibility(View.VISIBLE);
    // Starts at half opacity, meaning not ready; a zero duration applies the change at once.
    textv_top_submit.animate().alpha(0.5f).setDuration(0).start();
    textv_top_submit.setOnClickListener(this);
    // ---------------------------------------------------------------------------------------------
    textv_ht = (TextView) findViewById(R.id.textv_ht);
    textv_ht.setOnClickListener(this);
    // ---------------------------------------------------------------------------------------------
    hsv_up = (HorizontalScrollView) findViewById(R.id.hsv_up);
    // ---------------------------------------------------------------------------------------------
    ll_up_Img = (LinearLayout) findViewById(R.id.ll_up_img);
    // ---------------------------------------------------------------------------------------------
    v_up_Img = (View) findViewById(R.id.rl_up_img);
    v_up_Img.setOnClickListener(this);
    // ---------------------------------------------------------------------------------------------
    imgv_select_personal = (ImageView) findViewById(R.id.imgv_select_personal);
    imgv_select_team = (ImageView) findViewById(R.id.imgv_select_team);
    // ---------------------------------------------------------------------------------------------
    imgv_agree = (ImageView) findViewById(R.id.imgv_agree);
    // ---------------------------------------------------------------------------------------------
    ll_agree_contract = (LinearLayout) findViewById(R.id.ll_agree_contract);
    ll_agree_contract.setOnClickListener(this);
    // ---------------------------------------------------------------------------------------------
    et_money = (EditText) findViewById(R.id.et_money);
    // The watcher trims the text, parses it as a long and writes back the canonical form. For
    // example, "007" parses to 7, becomes "7", differs from the input, so the field is rewritten
    // with the cursor at the end. "0" parses to 0, and the field is cleared.
    setTextWatcher(et_money, false, 10, false, new OnTextChangedListener() {
      // -----------------------------------------------------------------------------------------
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = et_money.getText().toString().trim();
        String textMoney = "";
        long money = 0;
        // When the text is empty, money stays 0 and textMoney stays empty, so mMoney becomes "".
        if (text.length() != 0) money = Long.valueOf(text);   
        // -----------------------------------------------------------------------------------------
        if (money != 0) textMoney = String.valueOf(money);
        // Writes back only when the canonical form differs. The rewrite fires the watcher again,
        // but that pass finds the text already canonical, so the loop stops.
        if (!text.equals(textMoney)) {
          et_money.setText(textMoney);
          et_money.setSelection(textMoney.length());
        }
        mMoney = textMoney;
        initSubmit();
        // -----------------------------------------------------------------------------------------
      }
      // -----------------------------------------------------------------------------------------
    });
    // ---------------------------------------------------------------------------------------------
    et_business_num = (EditText) findViewById(R.id.et_business_num);
    // Same normalisation as the money field: leading zeros are removed and a zero value clears the
    // field, keeping mBusinessNum equal to the digits shown.
    setTextWatcher(et_business_num, false, 10, false, new OnTextChangedListener() {
      // -----------------------------------------------------------------------------------------
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = et_business_num.getText().toString().trim();
        String textNum = "";
        long num = 0;
        if (text.length() != 0) num = Long.valueOf(text);   
        // -----------------------------------------------------------------------------------------
        if (num != 0) textNum = String.valueOf(num);
        if (!text.equals(textNum)) {
          et_business_num.setText(textNum);
          et_business_num.setSelection(textNum.length());
        }
        mBusinessNum = textNum;
        initSubmit();
        // -----------------------------------------------------------------------------------------
      }
      // -----------------------------------------------------------------------------------------
    });
    // ---------------------------------------------------------------------------------------------
    ll_personal = (LinearLayout) findViewById(R.id.ll_personal);
    ll_personal.setOnClickListener(this);
    // ---------------------------------------------------------------------------------------------
    ll_team = (LinearLayout) findViewById(R.id.ll_team);
    ll_team.setOnClickListener(this);
    // ---------------------------------------------------------------------------------------------
    ll_max_time = (LinearLayout) findViewById(R.id.ll_max_time);
    ll_max_time.setOnClickListener(this);
    // ---------------------------------------------------------------------------------------------
    et_max_time = (EditText) findViewById(R.id.et_max_time);
    // Same normalisation for the contract time. For example, "030" is rewritten to "30", and
    // mMaxTime follows the field.
    setTextWatcher(et_max_time, false, 10, false, new OnTextChangedListener() {
      // -----------------------------------------------------------------------------------------
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
         String text = et_max_time.getText().toString().trim();
         String textmMaxTime = "";
         long maxTime = 0;
         if (text.length() != 0) maxTime = Long.valueOf(text);   
         // -----------------------------------------------------------------------------------------
         if (maxTime != 0) textmMaxTime = String.valueOf(maxTime);
         if (!text.equals(textmMaxTime)) {
           et_max_time.setText(textmMaxTime);
           et_max_time.setSelection(textmMaxTime.length());
         }
         mMaxTime = textmMaxTime;
         initSubmit();
         // -----------------------------------------------------------------------------------------
       }
       // -----------------------------------------------------------------------------------------
    });
    // ---------------------------------------------------------------------------------------------
    textv_business_name = (TextView) findViewById(R.id.textv_business_name);
    textv_business_name.setOnClickListener(this);
    // 上传状态 -------------------------------------------------------------------------------------
    rl_up_state = (RelativeLayout) findViewById(R.id.rl_up_state); 
    // Starts the loading animation on the FrameView nested as the first child of the overlay's
    // first child, so the layout must keep that nesting.
    rl_up_state.setOnTouchListener(new TouchListenerUtil());
    ((FrameView)((RelativeLayout)rl_up_state.getChildAt(0)).getChildAt(0)).play(App.LoadingImgId, 0);
    // ---------------------------------------------------------------------------------------------
    et_name = (EditText) findViewById(R.id.et_name);
    // The name field has no counter; it only refreshes the submit state.
    setTextWatcher(et_name, false, 50, true, new OnTextChangedListener() {
      // -----------------------------------------------------------------------------------------
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        initSubmit();
      }
      // -----------------------------------------------------------------------------------------
    });
    // ---------------------------------------------------------------------------------------------
    TextView textvCount = (TextView) findViewById(R.id.textv_count);
    // ---------------------------------------------------------------------------------------------
    TextView textvCountExplain = (TextView) findViewById(R.id.textv_count_explain);
    // ---------------------------------------------------------------------------------------------
    et_business_explain = (EditText) findViewById(R.id.et_business_explain);
    setTextWatcher(et_business_explain, false, 200, true, new OnTextChangedListener() {
      // -----------------------------------------------------------------------------------------
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shows the remaining allowance as (400 - StringUtil.getChinaLength(text)) / 2 with
        // integer division. For example, a measured length of 21 gives (400 - 21) / 2 = 189.
        textvCountExplain.setText(String.valueOf((400 - StringUtil.getChinaLength(s.toString())) / 2)); 
      }
      // -----------------------------------------------------------------------------------------
    });
    // 编辑文本---------------------------------------------------------------------------------------
    et_business_introduce = (EditText) findViewById(R.id.et_business_introduce);
    // The introduction takes part in the submit checks, so its watcher refreshes the submit state
    // as well as the counter.
    setTextWatcher(et_business_introduce, false, 400, true, new OnTextChangedListener() {
      // -----------------------------------------------------------------------------------------
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        initSubmit();
        // Remaining allowance for the introduction: (800 - measured length) / 2. For example, a
        // measured length of 100 shows 350.
        textvCount.setText(String.valueOf((800 - StringUtil.getChinaLength(s.toString())) / 2));
      }
      // -----------------------------------------------------------------------------------------
    });
    // ---------------------------------------------------------------------------------------------
    textv_industry_name = (TextView) findViewById(R.id.textv_industry_name);
    textv_industry_name.setOnClickListener(this);
    // ---------------------------------------------------------------------------------------------
    textv_district = (TextView) findViewById(R.id.textv_district);
    textv_district.setOnClickListener(this);
    // 菜单 -----------------------------------------------------------------------------------------
    mPhotoMenu = new PhotoMenu(this);
    setTopTitle("发布业务");
    // 选择所在省 && 城市 && 区 ---------------------------------------------------------------------
    mSelectDistrictMenu = new SelectDistrictMenu(this, false) {
      // -----------------------------------------------------------------------------------------
      @Override
      public void onSelect(String province, String city, String district) {
        mProvince = province;
        mCity = city;
        mDistrict = district;
        // -----------------------------------------------------------------------------------------
        if(mDistrict.equals("全区")) {
          if(mCity.equals("全省")) textv_district.setText(mProvince);
          else textv_district.setText(mProvince.concat("  ").concat(mCity));
        }
        else textv_district.setText(mProvince.concat("  ").concat(mCity).concat("  ").concat(mDistrict));
      }
      // -----------------------------------------------------------------------------------------
      @Override public void onHide(boolean showCursor) {}
      // -----------------------------------------------------------------------------------------
    };
    // ---------------------------------------------------------------------------------------------
    if(IndustryInfo.read()) {
      ArrayList<HashMap<String, String>> list = new ArrayList<>();
      for (HashMap<String, String> mapTemp : IndustryInfo.mIndustry) list.add(mapTemp);
      mSelectIndustryMenu = new SelectMenu(this, list, "选择行业", false) {
        // -----------------------------------------------------------------------------------------
        @Override
        public void onSelect(String id, String name) {
          // Choosing an industry stores its id and name, updates the label and refreshes the
          // submit state.
          mIndustryId = id;
          mIndustryName = name;
          textv_industry_name.setText(mIndustryName);
          initSubmit(); 
        }
        // -----------------------------------------------------------------------------------------
        @Override public void onHide() {}
        // -----------------------------------------------------------------------------------------
      };
    }
    // ---------------------------------------------------------------------------------------------
    if(BusinessTypeInfo.read()) {
      ArrayList<HashMap<String, String>> list = new ArrayList<>();
      for (HashMap<String, String> mapTemp : BusinessTypeInfo.mBusinessType) list.add(mapTemp);
      mSelectBusinessTypeMenu = new SelectBusinessTypeMenu(this, list, "选择业务类型") {
        // -----------------------------------------------------------------------------------------
        @Override
        public void onSelect(String id, String name, String desc) {
          mBusinessTypeId = id;
          mBusinessTypeName = name;
          mBusinessTypeDesc = desc;
          textv_business_name.setText(mBusinessTypeName);
          initSubmit(); 
        }
        // -----------------------------------------------------------------------------------------
        @Override public void onHide() {}
        // -----------------------------------------------------------------------------------------
      };
    }
    // ---------------------------------------------------------------------------------------------
    clickHideKeyBoard();
    // The Loading view's onLoad hook runs getInfoTask, which fetches the listing being edited.
    mLoading = new Loading(this) {
      // -----------------------------------------------------------------------------------------
      @Override public void onLoad() {getInfoTask();}
      // -----------------------------------------------------------------------------------------
    };
    // Horizontal padding of 48dp, converted to pixels.
    mLoading.setPadding(App.DensityUtil.dip2px(48), 0);
  }
 
  /**
   * 区分个人还是团队
   */
  private void initType(){
    if(mTypeId.equals("1")) {
      imgv_select_personal.setBackgroundResource(R.drawable.select_pressd);
      imgv_select_team.setBackgroundResource(R.drawable.select_nomal);
    }
    else {
      imgv_select_personal.setBackgroundResource(R.drawable.select_nomal);
      imgv_select_team.setBackgroundResource(R.drawable.select_pressd);
    }
  }
  
  /**
   * Takes one of three paths. With saved state it restores the fields, labels and thumbnails. With
   * an "Id" extra it enters edit mode and fetches the listing. Otherwise the defaults stay.
   * initSubmit runs last in every case.
   */
  @Override 
  public void initData() {
    // 如果可以获取保存实例信息 -------------------------------------------------------------------------------
    if (mSavedInstanceState != null) {
      // 获取键-值对 -----------------------------------------------------------------------------------------
      mProvince = mSavedInstanceState.getString("mProvince");
      mCity = mSavedInstanceState.getString("mCity");
      mDistrict = mSavedInstanceState.getString("mDistrict");
      // -----------------------------------------------------------------------------------------------
      if(mDistrict.equals("全区")) {
        if(mCity.equals("全省")) textv_district.setText(mProvince);
        else textv_district.setText(mProvince.concat("  ").concat(mCity));
      }
      else textv_district.setText(mProvince.concat("  ").concat(mCity).concat("  ").concat(mDistrict));
      // -----------------------------------------------------------------------------------------------
      mIndustryId = mSavedInstanceState.getString("mIndustryId");
      mIndustryName = mSavedInstanceState.getString("mIndustryName");
      // -----------------------------------------------------------------------------------------------
      mBusinessTypeId = mSavedInstanceState.getString("mBusinessTypeId");
      mBusinessTypeName = mSavedInstanceState.getString("mBusinessTypeName");
      mBusinessTypeDesc = mSavedInstanceState.getString("mBusinessTypeDesc");
      // -----------------------------------------------------------------------------------------------
      mTypeId = mSavedInstanceState.getString("mTypeId");
      // -----------------------------------------------------------------------------------------------
      mMoney = mSavedInstanceState.getString("mMoney");
      mId = mSavedInstanceState.getString("mId");
      mBusinessNum = mSavedInstanceState.getString("mBusinessNum");
      // -----------------------------------------------------------------------------------------------
      mTag = mSavedInstanceState.getStringArray("mTag");
      // ------------------------------------
      mPath = mSavedInstanceState.getStringArray("mPath");
      mAgreeId = mSavedInstanceState.getString("mAgreeId");
      // -----------------------------------------------------------------------------------------------
      textv_industry_name.setText(mIndustryName);
      textv_business_name.setText(mBusinessTypeName);
      initType();
      // Restores the agreement icon from the saved flag; "1" means agreed.
      imgv_agree.setBackgroundResource(mAgreeId.equals("1") ? R.drawable.select_pressd : R.drawable.select_nomal);
      // -----------------------------------------------------------------------------------------------
      StringBuilder sbTag = new StringBuilder();
      for (String tagTemp : mTag) sbTag.append(tagTemp.concat(","));
      // -----------------------------------------------------------------------------------------------
      mUpImgPath = (ArrayList<HashMap<String, String>>)mSavedInstanceState.getSerializable("mUpImgPath");
      // -----------------------------------------------------------------------------------------------
      int size = mUpImgPath.size();
      for (int i = 0; i < size; i ++) {
        View view = View.inflate(this, R.layout.item_up_img, null);
        ImageView imgv = (ImageView) view.findViewById(R.id.imgv);
        ll_up_Img.addView(view);
        imgv.setName(mUpImgPath.get(i).get("name"));
        // -----------------------------------------------------------------------------------------------
        if (mUpImgPath.get(i).get("local").equals("0")) imgv.setCache(true) .setCacheDir(App.CacheDir).setCropCenter(true).setUrl(mUpImgPath.get(i).get("url")).download();
        else if (mUpImgPath.get(i).get("local").equals("1")) imgv.setCache(true).setCropCenter(true).setPath(mUpImgPath.get(i).get("path")).load();
        // -----------------------------------------------------------------------------------------------
        final HashMap<String, String> startMap = mUpImgPath.get(i);
        imgv.setOnTouchClickListener(new ImageView.OnTouchClickListener() {
          // -----------------------------------------------------------------------------------------------
          @Override public void onDown(ImageView imgv) {}
          // -----------------------------------------------------------------------------------------------
          @Override public void onClick(ImageView imgv) {dialogDeleteImg(startMap);}
          // -----------------------------------------------------------------------------------------------
        });
      }
      // The first saved path is applied again only when more than one path was saved.
      if(mPath != null && mPath.length > 1) {  
        initPhotographResult(false, mPath[0]);
      }
    } else if (getIntent().hasExtra("Id")) {
      // Edit mode: keeps the listing id for both the fetch and the later submit, then fetches the
      // existing values.
      mId = getIntent().getExtras().getString("Id");
      isEdit = true;
      getInfoTask();
    }
    initSubmit();
  }

  
  /**
   * 获取图片结果方法
   * @param path
   */
  @Override public void getImgResult(String[] path) {
    // 更新UI
    rl_up_state.setVisibility(View.VISIBLE);
    // 图片上传到OSS
    UploadImg(0, path);
  }
  
  /**
   * 获取图片路径
   */
  private void initPath() {
    // One path per free slot, named App.CacheUPDir + "/" + (i + current millis). With millis m and
    // 3 slots this gives m, m+1 and m+2, which are distinct within one call.
    int imgCount = (mMaxSize - mUpImgPath.size());
    mPath = new String[imgCount];
    for (int i = 0; i < imgCount; i ++) {
      mPath[i] = App.CacheUPDir.concat("/").concat(String.valueOf(i + System.currentTimeMillis()));
    }
  }
  /**
   * 上传图片
   * @param index
   * @param path
   */
  private void UploadImg(final int index, final String[] path) {
    // Uploads path[index] and, on success, calls itself for index + 1, so images go up one at a
    // time in order. The submit state is locked through isUploadImg for the whole run.
    hsv_up.scrollTo(0, 0);
    isUploadImg = true;
    initSubmit();
    // ---------------------------------------------------------------------------------------------
    final HashMap<String, String> map = new HashMap<>();
    // Object name is the MD5 of "Business" + current millis + a random number from 0 to 999; the
    // file is stored under "Temp/" + name.
    map.put("name",MD5.get("Business" + System.currentTimeMillis() + (int) (Math.random() * 1000)));
    map.put("path",path[index]);
    map.put("local","1");
    
    // 上传到OSS
    new OSS().new Upload(map.get("path"),"Temp/".concat(map.get("name"))){
      // ---------------------------------------------------------------------------------------------
      @Override public void onSuccess(String OSSPath) {
        // ---------------------------------------------------------------------------------------------
        runOnUiThread(new Runnable() {
          // -----------------------------------------------------------------------------------------------
          @Override public void run() {
            // The map joins mUpImgPath only after a successful upload and on the UI thread, so a
            // failed image never appears in the list or in the request.
            mUpImgPath.add(map);
            // 添加数据 
            View view = View.inflate(ReleaseBusinessActivity.this, R.layout.item_up_img, null);
            // ---------------------------------------------------------------------------------------------
            ImageView imgv = (ImageView) view.findViewById(R.id.imgv);
            // ---------------------------------------------------------------------------------------------
            ll_up_Img.addView(view);
            imgv.setName(map.get("name"));
            imgv.setCropCenter(true);
            imgv.setPath(map.get("path"));
            imgv.setCache(true);
            imgv.load();
            // 删除一个图片 ------------------------------------------------------------------------------------------------
            imgv.setOnTouchClickListener(new ImageView.OnTouchClickListener() {
              // -----------------------------------------------------------------------------------------------
              @Override  public void onDown(ImageView imgv) {}
              // -----------------------------------------------------------------------------------------------
              @Override  public void onClick(ImageView imgv) {dialogDeleteImg(map);}
              // -----------------------------------------------------------------------------------------------
            });
            // -------------------------------------------------------------------------------------------------
            if (index + 1 == path.length) {
              // 隐藏Loading
              isUploadImg = false;
              rl_up_state.setVisibility(View.GONE);
              initSubmit();
            } else UploadImg(index + 1, path);
            // ---------------------------------------------------------------------------------------------
          }
        // ---------------------------------------------------------------------------------------------
      });
      // ---------------------------------------------------------------------------------------------
      }
      // ---------------------------------------------------------------------------------------------
      @Override public void onError() {
        // ---------------------------------------------------------------------------------------------
        runOnUiThread(new Runnable() {
          // ---------------------------------------------------------------------------------------------
          @Override public void run() {
          // On failure the overlay hides and the retry dialog gets the same index and array, so
          // images already uploaded are kept and retrying resumes at the failed one.
          rl_up_state.setVisibility(View.GONE);
          dialogUpImgError(index, path);
          // ---------------------------------------------------------------------------------------------
        }
      });
      // ---------------------------------------------------------------------------------------------
      }
    };
  }
 
  /**
   * 弹出一个Dialog是否删除本张图片需要传入图片对象
   * @param upImgPath
   */
  private void dialogDeleteImg(final HashMap<String, String> upImgPath) {
    // Confirming removes the first map equal to upImgPath (HashMap compares contents) and the
    // thumbnail whose ImageView name matches. Only the local list and views change; nothing is
    // deleted from OSS.
    mDialog.setTitle("图片");
    mDialog.setContent(getString(R.string.delete_img));
    mDialog.setClickTitle("取消", "删除");
    mDialog.setTouchHide(true);
    // --------------------------------------------------
    mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {
      // -----------------------------------------------------------------------------------------------
      @Override public void onClickLeft() {mDialog.hide();}
      // -----------------------------------------------------------------------------------------------
      @Override public void onClickRight() {
        // 删除数据
        mUpImgPath.remove(upImgPath);
        // 删除VIEW
        int count = ll_up_Img.getChildCount();
        // Starts at child index 1 and checks only RelativeLayout children, reading each one's
        // first child as the thumbnail ImageView; the first match is removed.
        for (int i = 1; i < count; i ++) {
          if (ll_up_Img.getChildAt(i) instanceof RelativeLayout) {
            RelativeLayout rl = (RelativeLayout) ll_up_Img.getChildAt(i);
            ImageView imgv = (ImageView) rl.getChildAt(0);
            if (imgv.getName().equals(upImgPath.get("name"))) {
              ll_up_Img.removeView(rl);
              break ;
            }
          }
        }
        // Refreshes the tile and the button, since removing an image can reopen a slot or leave no
        // images.
        initSubmit();
        mDialog.hide();
        // -----------------------------------------------------------------------------------------------
      }
      // -----------------------------------------------------------------------------------------------
    });
    // --------------------------------------------------
    hideKeyBoard();
    mDialog.show();
  }
  /**
   * 弹框上传图片
   * @param index
   * @param path
   */
  private void dialogUpImgError(final int index,final String[] path){
    // Dialog offered when an upload fails. Touching outside does not close it, so the user must
    // cancel or retry.
    mDialog.setTitle("图片");
    mDialog.setContent(getString(R.string.up_img_error_01));
    mDialog.setClickTitle("取消", "上传");
    mDialog.setTouchHide(false);
    // --------------------------------------------------
    mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {
      // -----------------------------------------------------------------------------------------------
      @Override public void onClickLeft() {
        // Cancelling ends the upload run, which lets the form be submitted again with the images
        // already uploaded; the remaining paths are dropped.
        isUploadImg = false;
        initSubmit();
        mDialog.hide();
      }
      // -----------------------------------------------------------------------------------------------
      @Override public void onClickRight() {
        // Retry shows the overlay again and restarts the upload at the failed index.
        rl_up_state.setVisibility(View.VISIBLE);
        UploadImg(index, path);
        mDialog.hide();
        // -----------------------------------------------------------------------------------------------
      }
      // -----------------------------------------------------------------------------------------------
    });
    // --------------------------------------------------
    hideKeyBoard();
    mDialog.show();
  }
  /**
   * 退出发布业务
   */
  private void dialogExit() {
    // Confirming exit closes the dialog and finishes the activity without saving anything.
    mDialog.setTitle("发布业务");
    mDialog.setContent("确定要退出发布业务？");
    mDialog.setClickTitle("取消", "退出");
    mDialog.setTouchHide(true);
    // --------------------------------------------------
    mDialog.setClickLeftOrRightListener(new Dialog.OnClickLeftOrRightListener() {
      // -----------------------------------------------------------------------------------------------
      @Override public void onClickLeft() {mDialog.hide();}
      // -----------------------------------------------------------------------------------------------
      @Override public void onClickRight() {mDialog.hide();finish();}
      // -----------------------------------------------------------------------------------------------
    });
    // --------------------------------------------------
    hideKeyBoard();
    mDialog.show();
  }
  /**
   * 提交按钮
   */
  private void initSubmit(){
    // The add tile stays visible while an upload runs or while fewer than mMaxSize images exist,
    // and hides at 10 images otherwise.
    if(isUploadImg || mUpImgPath.size() != mMaxSize) v_up_Img.setVisibility(View.VISIBLE);
    else v_up_Img.setVisibility(View.GONE);
    // 可见状态
    if(isUploadImg || mIndustryId.length() == 0 || mBusinessTypeId.length() == 0 || mUpImgPath.size() == 0 || mMoney.equals("0") || mBusinessNum.equals("0") || mMaxTime.equals("0") || et_name.getText().length() == 0 || et_business_introduce.getText().length() == 0) textv_top_submit.animate().alpha(0.5f).setDuration(0).start();
    else textv_top_submit.animate().alpha(1f).setDuration(0).start();
  }
  
  /**
   * 发布业务
   */
  private void releaseTask() {
    // Sends the form to the edit or publish endpoint. A "200" response leads to the OSS copy step,
    // the payment screen, a broadcast and finish(); any other code shows the server's "msg".
    final HttpTask task = new HttpTask(this,new HttpTask.OnHttpTaskListener() {
    // -----------------------------------------------------------------------------------------------
      @Override 
      public void onSucceed(Object res) {
        mLoading.hide();
        try { JSONObject json = new JSONObject(StringUtil.unicode2string((String) res));
          App.log("发布业务信息：".concat(json.toString()));
          // 请求成功 -------------------------------------------------------------------------------
          if (json.get("code").toString().trim().equals("200")) {
            // 将本地上传的图片从Temp复制到Publish ----------------------------------------------------
            int size = mUpImgPath.size();
            // After a successful publish, every image uploaded from this device is copied from
            // "Temp/" to "Publish/", which are the names the request already sent. Server images
            // ("0") are skipped. A failed copy is tried once more, then reported.
            for (int i = 0; i < size; i ++) {
              final String imgName = mUpImgPath.get(i).get("name");
              if (mUpImgPath.get(i).get("local").equals("1")) {
                new OSS().new Copy("Temp/" + imgName,"Publish/" + imgName){
                  // -----------------------------------------------------------------------------------------------
                  @Override public void onError() {
                    // This second attempt is not retried again; its failure shows an error message.
                    new OSS().new Copy("Temp/" + imgName,"Publish/" + imgName){
                      @Override
                      public void onError() {
                        ReleaseBusinessActivity.this.runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                            Toast.show(App.getContext(), "图片保存失败");
                          }
                        });
                      }
                    };
                    // -----------------------------------------------------------------------------------------------
                  }
                };
              }
            }
            // The payment order id, available balance and order amount from "result" go to
            // PayActivity together with the pay-method endpoint.
            String payId = json.getJSONObject("result").getString("pay_orderid");
            String availableMoney = json.getJSONObject("result").getString("available_money");
            String payMoney = json.getJSONObject("result").getString("order_money");
            startActivity(new Intent(App.getContext(), PayActivity.class).putExtra("id", payId).putExtra("api", API.InfosnewChoosePayMethod).putExtra("payMoney",payMoney).putExtra("money",availableMoney));
            // Announces the publish to listeners of App.BroadcastKey under the "ReleaseBusiness"
            // name before the screen closes.
            new Broadcast(ReleaseBusinessActivity.this, "ReleaseBusiness").send(App.BroadcastKey, null);
            finish();
          }
          // 请求失败 -------------------------------------------------------------------------------
          else Toast.show(App.getContext(), json.get("msg").toString());
        } catch (Exception exception) {exception.printStackTrace();}
      }
    // -----------------------------------------------------------------------------------------------
      @Override public void onError(int res) {mLoading.hide();ReleaseBusinessActivity.this.onError(res);}
      // -----------------------------------------------------------------------------------------------
    });
    // 获取图片 -------------------------------------------------------------------------------------------
    StringBuilder sbImg = new StringBuilder();
    // Builds the "img" list: device images as "Publish/" + name, server images as their name
    // alone, each followed by a comma. For example, one of each gives "Publish/a,b," and the
    // trailing comma is cut below.
    int size = mUpImgPath.size();
    for (int i = 0; i < size; i ++) {
      if (mUpImgPath.get(i).get("local").equals("1")) sbImg.append("Publish/".concat(mUpImgPath.get(i).get("name").concat(",")));
      else sbImg.append(mUpImgPath.get(i).get("name").concat(","));
    }
    // 取值 ---------------------------------------------------------------------------------------------
    JSONObject info = new JSONObject();
    // The money value is read from the field text again right before sending.
    mMoney = et_money.getText().toString();
    // ---------------------------------------------------------------------------------------------
    try {
      if(isEdit) info.put("id",mId);
      // Drops the trailing comma. mUpImgPath is non-empty here because onClick checks for at least
      // one image before calling releaseTask.
      info.put("img", sbImg.toString().substring(0,sbImg.length() - 1));
      info.put("title", et_name.getText().toString());
      info.put("typeid", mBusinessTypeId);
      info.put("hyid", mIndustryId);
      info.put("money", mMoney);
      info.put("time", mMaxTime);
      info.put("type", mTypeId);
      info.put("count", mBusinessNum);
      info.put("desc", et_business_introduce.getText().toString());
      info.put("p_name", mProvince);
      // "explain" is sent only when the field is not empty.
      if (!et_business_explain.getText().toString().equals("")) info.put("explain",et_business_explain.getText().toString());
      // The "全省" and "全区" markers go out as empty city and district names.
      info.put("c_name", mCity.equals("全省") ? "" : mCity);
      info.put("a_name", mDistrict.equals("全区") ? "" : mDistrict);
      info.put("agree", mAgreeId);
     } catch (JSONException e) {e.printStackTrace();}
    // Edit mode posts to EditMyInfo with the "id" added; otherwise the listing goes to
    // NewPubInfos.
    if(isEdit) task.toString(API.EditMyInfo, App.parameterInfo(info),"POST", "UTF-8");
    else task.toString(API.NewPubInfos, App.parameterInfo(info),"POST", "UTF-8");
  }
  
  /**
   * 获取业务信息
   */
  private void getInfoTask() {
    // Loads the listing for mId and fills the whole form: images from the two parallel arrays,
    // names looked up by id, numbers, region, type and text fields.
    mLoading.showLoad();
    // ---------------------------------------------------------------------------------------------
    final HttpTask task = new HttpTask(this,new HttpTask.OnHttpTaskListener() {
    // -----------------------------------------------------------------------------------------------
      @Override 
      public void onSucceed(Object res) {
        mLoading.hide();
        try { JSONObject json = new JSONObject(StringUtil.unicode2string((String) res));
          App.log("获取业务信息：".concat(json.toString()));
          // 请求成功 -------------------------------------------------------------------------------
          if (json.get("code").toString().trim().equals("200")) {
            // "pro_img_more" holds object names and "pro_img_more_path" holds URLs at matching
            // indices; each pair becomes a server image map with "local" "0".
            int size = json.getJSONObject("result").getJSONArray("pro_img_more").length();
            // ---------------------------------------------------------------------------------------------
            for(int i = 0; i < size; i++){
              final HashMap<String, String> map = new HashMap<>();
              map.put("name",json.getJSONObject("result").getJSONArray("pro_img_more").getString(i));
              map.put("url",json.getJSONObject("result").getJSONArray("pro_img_more_path").getString(i));
              map.put("local","0");
              // ---------------------------------------------------------------------------------------------
              mUpImgPath.add(map);
              // ---------------------------------------------------------------------------------------------
              View view = View.inflate(ReleaseBusinessActivity.this, R.layout.item_up_img, null);
              // ---------------------------------------------------------------------------------------------
              ImageView imgv = (ImageView) view.findViewById(R.id.imgv);
              ll_up_Img.addView(view);
              imgv.setName(map.get("name"));
              imgv.setCache(true);
              imgv.setCacheDir(App.CacheDir);
              imgv.setCropCenter(true);
              imgv.setUrl(map.get("url"));
              imgv.download();
              // 删除一个图片 ------------------------------------------------------------------------------------------------
              final HashMap<String, String> startMap = map;
              imgv.setOnTouchClickListener(new ImageView.OnTouchClickListener() {
                // -----------------------------------------------------------------------------------------------
                @Override  public void onDown(ImageView imgv) {}
                // -----------------------------------------------------------------------------------------------
                @Override  public void onClick(ImageView imgv) {dialogDeleteImg(startMap);}
                // -----------------------------------------------------------------------------------------------
              });
            }
            // The industry name is found by matching the id in the local IndustryInfo list. If
            // there is no match, or read() fails, the earlier name stays.
            mIndustryId= json.getJSONObject("result").getString("pro_class_id");
            if(IndustryInfo.read()) {
              int s = IndustryInfo.mIndustry.size();
              for (int i = 0; i < s; i++) 
                if(mIndustryId.equals(IndustryInfo.mIndustry.get(i).get("id"))){
                  mIndustryName = IndustryInfo.mIndustry.get(i).get("name");
                  break;
                }
            }
            // -----------------------------------------------------------------------------------------------
            mBusinessTypeId= json.getJSONObject("result").getString("pro_type");
            if(BusinessTypeInfo.read()) {
              int s = BusinessTypeInfo.mBusinessType.size();
              for (int i = 0; i < s; i++) 
                if(mBusinessTypeId.equals(BusinessTypeInfo.mBusinessType.get(i).get("id"))){
                  mBusinessTypeName = BusinessTypeInfo.mBusinessType.get(i).get("name");
                  break;
                }
            }
            // -----------------------------------------------------------------------------------------------
            mBusinessNum = String.valueOf((long)json.getJSONObject("result").getDouble("pro_ordercout"));
            mMoney = String.valueOf((long)json.getJSONObject("result").getDouble("pro_money"));
            mMaxTime = json.getJSONObject("result").getString("pro_finishtime");
            // -----------------------------------------------------------------------------------------------
            mProvince = json.getJSONObject("result").getString("pro_province_name");
            mCity = json.getJSONObject("result").getString("pro_city_name");
            // "全市" is mapped to "全区" so the district label rule and the empty-string rule in
            // releaseTask treat it as "no district".
            mDistrict = json.getJSONObject("result").getString("pro_area_name").replace("全市", "全区");
            // 团队类型
            mTypeId = json.getJSONObject("result").getString("pro_infotype");
            // Updates the personal/team icons from the loaded type.
            initType();
            // -----------------------------------------------------------------------------------------------
            et_name.setText(json.getJSONObject("result").getString("pro_name"));
            // -----------------------------------------------------------------------------------------------
            textv_industry_name.setText(mIndustryName);
            textv_business_name.setText(mBusinessTypeName);
           // ------------------------- 
            if(mDistrict.equals("全区")) {
              if(mCity.equals("全省")) textv_district.setText(mProvince);
              else textv_district.setText(mProvince.concat("  ").concat(mCity));
            }
            else textv_district.setText(mProvince.concat("  ").concat(mCity).concat("  ").concat(mDistrict));
           // ------------------------- 
            et_money.setText(mMoney);
            et_max_time.setText(mMaxTime);
            et_business_num.setText(mBusinessNum);
            // -----------------------------------------------------------------------------------------------
            et_business_introduce.setText(json.getJSONObject("result").getString("pro_notes"));
            String str = json.getJSONObject("result").getString("pro_explain");
            // A JSON null read through getString comes back as the text "null", so that and the
            // empty string both leave the explanation field blank.
            if(!str.equals("") && !str.equals(null) && !str.equals("null")) et_business_explain.setText(json.getJSONObject("result").getString("pro_explain"));
            else et_business_explain.setText("");
          }
          // 请求失败 -------------------------------------------------------------------------------
          else {
            // A non-"200" response or a parsing error puts the Loading view into its error state
            // and shows the server message.
            mLoading.showError();
            Toast.show(App.getContext(), json.get("msg").toString());
          }
        } catch (Exception exception) {mLoading.showError();exception.printStackTrace();}
      }
    // -----------------------------------------------------------------------------------------------
      @Override public void onError(int res) {mLoading.showError();ReleaseBusinessActivity.this.onError(res);}
      // -----------------------------------------------------------------------------------------------
    });
    // 取值 ---------------------------------------------------------------------------------------------
    JSONObject info = new JSONObject();
    // The request carries only the listing id.
    try {info.put("id", mId);} catch (JSONException e) {e.printStackTrace();}
    task.toString(API.NewViewMyInfo, App.parameterInfo(info),"POST", "utf-8");
  }
  /**
   * 获取合同信息
   */
  private void getPactTask() {
    // Locks the loading view, asks for the contract that matches the current type and agreement
    // flag, and on "200" opens OrderWebActivity with the returned URL.
    mLoading.showLock();
    final HttpTask task = new HttpTask(this, new HttpTask.OnHttpTaskListener() {
    // -----------------------------------------------------------------------------------------------
      @Override 
      public void onSucceed(Object res) {
        mLoading.hide();
        try { JSONObject json = new JSONObject(StringUtil.unicode2string((String) res));
          App.log("查看合同：".concat(json.toString()));
          // 请求成功 -------------------------------------------------------------------------------
          if (json.get("code").toString().trim().equals("200")) {
            String url = json.getJSONObject("result").getString("url");
            startActivity(new Intent(ReleaseBusinessActivity.this, OrderWebActivity.class).putExtra("Url", url)); 
          } 
          // 请求失败 -------------------------------------------------------------------------------
          else {Toast.show(App.getContext(), json.get("msg").toString());}
        } catch (Exception exception) {exception.printStackTrace();}
      }
    // -----------------------------------------------------------------------------------------------
      @Override public void onError(int res) {mLoading.hide();ReleaseBusinessActivity.this.onError(res);}
      // -----------------------------------------------------------------------------------------------
    });
    // 取值 ---------------------------------------------------------------------------------------------
    JSONObject info = new JSONObject();
    // Both values are sent exactly as currently selected: "1" or "2" for type, and "0" or "1" for
    // agree.
    try {info.put("type", mTypeId);info.put("agree", mAgreeId);} catch (JSONException e) {e.printStackTrace();}
    task.toString(API.PubbargainInfos, App.parameterInfo(info),"POST", "utf-8");
  }
 }
