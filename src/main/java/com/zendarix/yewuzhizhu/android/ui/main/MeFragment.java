/*
 * Shows the "me" tab: a header with the stored user and a menu of grouped rows. initView builds
 * the fixed rows once. initData runs on onActivityCreated and on every "MeRefresh" broadcast; it
 * fills the header from UserInfo and rebuilds the menu in order: a business group, a wallet group,
 * an optional group of server rows from MeMenuInfo, and a final fixed group. Taps reach
 * onClick(view, tag) through BaseFragment, where each view is matched by identity against a row's
 * v_root. Most targets go through OnLineTask so that they need a stored user. The broadcast
 * receiver lives from onCreate to onDestroy, which is longer than the view.
 */
package com.zendarix.yewuzhizhu.android.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.MeMenuInfo;
import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.BaseFragment;
import com.zendarix.yewuzhizhu.android.ui.FeedbackActivity;
import com.zendarix.yewuzhizhu.android.ui.RecordListActivity;
import com.zendarix.yewuzhizhu.android.ui.WebActivity;
import com.zendarix.yewuzhizhu.android.ui.business.BusinessListFavoriteActivity;
import com.zendarix.yewuzhizhu.android.ui.business.BusinessListMyBusinessActivity;
import com.zendarix.yewuzhizhu.android.ui.clientFile.ClientFileActivity;
import com.zendarix.yewuzhizhu.android.ui.login.LoginActivity;
import com.zendarix.yewuzhizhu.android.ui.merchant.DepositActivity;
import com.zendarix.yewuzhizhu.android.ui.privacy.PrivacyActivity;
import com.zendarix.yewuzhizhu.android.ui.setting.SettingActivity;
import com.zendarix.yewuzhizhu.android.ui.wallet.WalletActivity;
import com.zendarix.yewuzhizhu.android.util.ItemMenu;
import com.zendarix.yewuzhizhu.android.util.OnLineTask;

import java.util.HashMap;

import root.Broadcast;
import root.view.ImageView;

/**
 * 我的页面
 */
public class MeFragment extends BaseFragment {
    //刷新个人中心广播
    private Broadcast mMeRefreshBroadcast;

    /**
     * These fields stay null until initView runs; initData checks llMenu to tell whether the view
     * exists yet.
     */
    private LinearLayout llUser;
    private ImageView imgvHead;
    private TextView textvName;
    private TextView textvPhone;
    private LinearLayout llMenu;

    /**
     * Each fixed row is created once in initView and added again on every rebuild.
     */
    private ItemMenu mMyBusiness;//我的业务
    private ItemMenu mMyOrder;//我的订单
    private ItemMenu mFavorite;//我的收藏
    private ItemMenu mRecord;//浏览记录
    private ItemMenu mClientFile;//客户归档
    private ItemMenu mWallet;//钱包
    private ItemMenu mDeposit;//保证金
    private ItemMenu mInvite;//邀请好友
    private ItemMenu mFeedback;//意见反馈
    private ItemMenu mPrivacy;//隐私与安全
    private ItemMenu mSetting;//设置

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sent on login, logout, auth changes and a new server menu.
        mMeRefreshBroadcast = new Broadcast(App.getContext(), "MeRefresh");
        // The receiver is registered before any view exists and may fire at any time up to
        // onDestroy.
        mMeRefreshBroadcast.setReceiverListener(App.BroadcastKey, new Broadcast.ReceiverListener() {
            @Override
            public void onReceiver(Intent intent, Object message) {
                initData();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Closing the receiver stops later broadcasts from calling initData on a fragment that has
        // been destroyed.
        if (mMeRefreshBroadcast != null)
            mMeRefreshBroadcast.close();
        super.onDestroy();
    }

    @Override
    public int getResource() {
        return R.layout.fragment_me;
    }

    @Override
    public void initView(View view) {
        // The header's clicks go to this fragment and are matched in onClick(view, tag).
        llUser = (LinearLayout) view.findViewById(R.id.ll_me_user);
        llUser.setOnClickListener(this);
        imgvHead = (ImageView) view.findViewById(R.id.imgv_me_head);
        textvName = (TextView) view.findViewById(R.id.textv_me_name);
        textvPhone = (TextView) view.findViewById(R.id.textv_me_phone);
        llMenu = (LinearLayout) view.findViewById(R.id.ll_me_menu);

        // newItem wires each row to this fragment, so onClick below must check every one of these
        // rows.
        mMyBusiness = newItem("我的业务");
        mMyOrder = newItem("我的订单");
        mFavorite = newItem("我的收藏");
        mRecord = newItem("浏览记录");
        mClientFile = newItem("客户归档");
        mWallet = newItem("我的钱包");
        mDeposit = newItem("保证金");
        mInvite = newItem("邀请好友");
        mFeedback = newItem("意见反馈");
        mPrivacy = newItem("隐私与安全");
        mSetting = newItem("设置");
    }

    @Override
    public void initData() {
        // Called again by MeRefresh, which can arrive before the view exists.
        if (llMenu == null)
            return;
        //--------------------用户信息----------------------------
        if (UserInfo.read()) {
            textvName.setText(UserInfo.mName);
            textvPhone.setText(UserInfo.mPhone);
            textvPhone.setVisibility(View.VISIBLE);
            // The avatar is fetched only for a non-empty URL and is cached in App.CacheDir.
            if (!UserInfo.mImgUrl.equals(""))
                imgvHead.setUrl(UserInfo.mImgUrl).setCache(true).setCacheDir(App.CacheDir).download();
        } else {
            textvName.setText("登录 / 注册");
            textvPhone.setVisibility(View.GONE);
        }
        //--------------------菜单----------------------------
        // Rebuilt from scratch, so a new server menu replaces the old rows.
        llMenu.removeAllViews();
        // The fixed rows are detached by removeAllViews just above, which they need: adding a view
        // that still has a parent throws.
        addGroup(new ItemMenu[]{mMyBusiness, mMyOrder, mFavorite, mRecord, mClientFile});
        addGroup(new ItemMenu[]{mWallet, mDeposit});
        // MainActivity sets mMeMenu before saving it, so the list in memory counts even when the
        // file cannot be read yet.
        MeMenuInfo.read();
        // A null or empty server list adds no group, so the menu has three groups.
        if (MeMenuInfo.mMeMenu != null && MeMenuInfo.mMeMenu.size() > 0) {
            int size = MeMenuInfo.mMeMenu.size();
            ItemMenu[] items = new ItemMenu[size];
            for (int i = 0; i < size; i++) {
                // Each row captures its own map, so a tap opens that entry's "url".
                final HashMap<String, String> map = MeMenuInfo.mMeMenu.get(i);
                // Server rows keep an icon from "img" and use their own listener, so onClick(view,
                // tag) never sees them.
                items[i] = new ItemMenu(getActivity()).setName(map.get("name")).setUrl(map.get("img"));
                items[i].v_root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(App.getContext(), WebActivity.class).putExtra("Url", map.get("url")));
                    }
                });
            }
            // With two server entries, the groups hold 5, 2, 2 and 4 rows.
            addGroup(items);
        }
        addGroup(new ItemMenu[]{mInvite, mFeedback, mPrivacy, mSetting});
    }

    @Override
    public void onClick(View view, String tag) {
        // A tap on the header does nothing when a user is already stored.
        if (view == llUser) {
            if (!UserInfo.read())
                startActivity(new Intent(App.getContext(), LoginActivity.class));
        } else if (view == mMyBusiness.v_root) {
            ((BaseActivity) getActivity()).businessTask("1");
        } else if (view == mMyOrder.v_root) {
            // onLine runs only once a user is stored, and the mode is read from UserInfo.mAuth at
            // that moment.
            new OnLineTask() {
                @Override
                public void onLine() {
                    // Merchants (auth "2" or "3") see the merchant side, everyone else the user side.
                    String mode = (UserInfo.mAuth.equals("2") || UserInfo.mAuth.equals("3")) ? "0" : "1";
                    startActivity(new Intent(App.getContext(), BusinessListMyBusinessActivity.class).putExtra("mode", mode).putExtra("position", 0));
                }
            }.startLocal(getActivity());
        } else if (view == mFavorite.v_root) {
            startLocal(BusinessListFavoriteActivity.class);
        } else if (view == mRecord.v_root) {
            startLocal(RecordListActivity.class);
        } else if (view == mClientFile.v_root) {
            startLocal(ClientFileActivity.class);
        } else if (view == mWallet.v_root) {
            startLocal(WalletActivity.class);
        } else if (view == mDeposit.v_root) {
            startLocal(DepositActivity.class);
        } else if (view == mInvite.v_root) {
            ((MainActivity) getActivity()).mShareMenu.show();
        } else if (view == mFeedback.v_root) {
            startActivity(new Intent(App.getContext(), FeedbackActivity.class));
        } else if (view == mPrivacy.v_root) {
            startLocal(PrivacyActivity.class);
        } else if (view == mSetting.v_root) {
            startActivity(new Intent(App.getContext(), SettingActivity.class));
        }
    }

    /**
     * Opens the screen once a user is stored; otherwise OnLineTask opens the login screen.
     */
    private void startLocal(final Class<?> cls) {
        // Shared path for every row that requires a stored user before its screen opens.
        new OnLineTask() {
            @Override
            public void onLine() {
                startActivity(new Intent(App.getContext(), cls));
            }
        }.startLocal(getActivity());
    }

    /**
     * Fixed rows show no icon and send their clicks to this fragment.
     */
    private ItemMenu newItem(String name) {
        ItemMenu item = new ItemMenu(getActivity()).setName(name);
        item.imgv.setVisibility(View.GONE);
        item.v_root.setOnClickListener(this);
        return item;
    }

    /**
     * Adds the rows as one block: a gap and a line above the first, an indented line between
     * rows and a full line below the last.
     */
    private void addGroup(ItemMenu[] items) {
        // Example: three rows give row 0 a top gap, a top line and an inner line, row 1 an inner
        // line, and row 2 a bottom line. A single row gets a gap, a top line and a bottom line,
        // with no inner line.
        int length = items.length;
        for (int i = 0; i < length; i++) {
            // The bottom gap, new mark and red dot are switched off and the arrow on for every
            // row, each time it is added.
            items[i].showTopInterval(i == 0).showVTop(i == 0).showV(i != length - 1)
                    .showVBottom(i == length - 1).showBottomInterval(false)
                    .showNew(false).showRed(false).showArrowsRight(true);
            llMenu.addView(items[i].v_root);
        }
    }
}
