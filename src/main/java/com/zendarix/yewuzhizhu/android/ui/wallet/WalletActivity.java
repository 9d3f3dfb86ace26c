/*
 * Shows the wallet screen: the balance, a paged list of wallet records and the bank cards, all
 * fetched by one POST to API.MyWallet per page. onStart resets the page counter and calls
 * getWalletTask, which pre-increments mNowPage when it sends the request, so the response handler
 * sees the page it asked for; later pages are fetched when the list scrolls near its end. Records
 * accumulate in mWalletSet and are copied into the mWalletMap array that WalletAdapter reads by
 * position. mLoadData is true while a request is in flight and blocks further scroll-triggered
 * requests. The balance and bank list from the latest response are handed on to the withdraw or
 * bank-card screen.
 */
package com.zendarix.yewuzhizhu.android.ui.wallet;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.API;
import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.UserInfo;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.redEnvelope.RedEnvelopeListActivity;
import com.zendarix.yewuzhizhu.android.util.Loading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;

import task.HttpTask;

import util.RecyclerAdapter;
import util.RecyclerViewHolder;
import util.StringUtil;

import view.FrameView;
import view.RecyclerView;

/**
 * 钱包
 */
public class WalletActivity extends BaseActivity {
    private View vBack; //返回键
    private View vTop; //头
    private View vTopSubmit; //推广红包
    private TextView textvMoney; //个人余额
    private TextView textvBankCard; //银行卡
    private TextView textvPay; //充值
    private RecyclerView rv;
    /**
     * Taken from the response's "totalPage"; scroll paging stops once mNowPage reaches it.
     */
    private int mTotalPage = 1; //总页数
    /**
     * Holds the last page requested or received; 0 means nothing is loaded yet, since
     * getWalletTask sends ++mNowPage.
     */
    private int mNowPage = 0; //当前页数
    private boolean mLoadData = false; //判断数据加载中
    private HttpTask mLoadTask; //联网请求
    /**
     * Keeps insertion order, and because HashMap equality compares entries, a record whose five
     * fields all match one already stored is kept only once.
     */
    private LinkedHashSet<HashMap<String, String>> mWalletSet; //列表信息保存
    /**
     * Array snapshot of mWalletSet, rebuilt after each page so the adapter can index rows by
     * position.
     */
    private HashMap<String, String>[] mWalletMap; //列表信息展示
    /**
     * Balance text from the last successful response, passed on to the withdraw screens.
     */
    private String mMoney = ""; //余额
    /**
     * Bank cards from the last response, each a map with "id", "bankCard" and "bankName"; null
     * until the first page arrives.
     */
    private ArrayList<HashMap<String, String>> BankList;

    @Override
    public String getBaseAction() {
        return "WalletActivity";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String base_action) {
        setContentView(R.layout.activity_wallet);
    }

    @Override
    public void onDestroy(String base_action) {

    }

    @Override
    public void onClick(View v, String base_action) {
        if (v == vBack) { finish(); }
        else if (v == textvPay) {
            startActivity(new Intent(App.getContext(), WalletPayActivity.class));
        }else if(v == textvBankCard){
            // Users whose auth level is "2" go to the merchant withdraw screen and everyone else
            // to the bank-card screen; both get the current balance and card list.
            if (UserInfo.mAuth.equals("2")) {
                startActivity(new Intent(App.getContext(), MerchantWithdrawActivity.class).putExtra("Money", mMoney).putExtra("BankList", BankList));
            } else {
                startActivity(new Intent(App.getContext(), BankCardActivity.class).putExtra("Money", mMoney).putExtra("BankList", BankList));
            }
        }else if(v==vTopSubmit){
            startActivity(new Intent(App.getContext(), RedEnvelopeListActivity.class));
        }
    }

    @Override
    public void initView() {
        vBack = getTopBackView();
        vBack.setOnClickListener(this);
        vTopSubmit = getTopSubmitTextView("推广红包");
        vTopSubmit.setOnClickListener(this);
        vTop = findViewById(R.id.rl_top);
        textvMoney = (TextView)findViewById(R.id.textv_money);
        textvBankCard = (TextView) findViewById(R.id.textv_bank_card);
        textvBankCard.setOnClickListener(this);
        textvPay = (TextView) findViewById(R.id.textv_pay);
        textvPay.setOnClickListener(this);
        // The recharge button is shown for auth levels "2" and "3" and hidden for others; if
        // UserInfo.read() returns false its visibility is left as the layout sets it.
        if (UserInfo.read()) {
            if (UserInfo.mAuth.equals("2") || UserInfo.mAuth.equals("3")) {
                textvPay.setVisibility(View.VISIBLE);
            } else {
                textvPay.setVisibility(View.GONE);
            }
        }
        rv = (RecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setOnScrollStateListener(new RecyclerView.OnScrollStateListener() {
            @Override
            public void onScrollStateChanged(int newState) { }

            @Override
            public void onScroll(int first, int last, int itemCount) {
                // Fetches the next page when the last visible row is within seven of the end and
                // more pages exist; e.g. with 20 rows, showing row index 13 triggers it. The
                // mLoadData check keeps a second request from starting while one is pending.
                if (last >= itemCount - 7 && mTotalPage>mNowPage && !mLoadData) {
                    ((WalletAdapter) rv.getAdapter()).setLoading(true);
                    getWalletTask();
                }
            }
        });
        mLoading = new Loading(this) {
            @Override
            public void onLoad() {
                // Retry from the loading view restarts at page 1, because getWalletTask increments
                // before sending.
                mNowPage = 0;
                getWalletTask();
            }
        };
        mLoading.setPadding(App.DensityUtil.dip2px(48f), 0);
    }

    @Override
    public void initData() {
        setTopTitle("钱包");
        if(UserInfo.read()){
            // The red-envelope promotion button is shown only to auth level "2".
            if(UserInfo.mAuth.equals("2")){
                vTopSubmit.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restores the header background; the success handler turns it transparent once data
        // arrives.
        vTop.setBackgroundResource(R.drawable.div_activity_top);
        mLoading.showLoad();
        // Reloads from the first page each time the screen becomes visible, so returning from
        // recharge or withdrawal shows fresh data.
        mNowPage = 0;
        getWalletTask();
    }

    /**
     *  联网获取钱包
     */
    public void getWalletTask() {
        // Set before the request and cleared at the end of both callbacks, so onScroll does not
        // start overlapping requests.
        mLoadData = true;
        mLoadTask = new HttpTask(WalletActivity.this) {
            @Override
            public void onSucceed(Object result) {
                vTop.setBackgroundColor(Color.TRANSPARENT);
                try {
                    JSONObject responseObject = new JSONObject(StringUtil.unicode2string((String) result));
                    App.log("钱包列表信息：" + responseObject.toString());
                    if (responseObject.get("code").toString().trim().equals("200")) {
                        // mNowPage is still the page that was sent, so 1 here means a fresh load
                        // and the earlier records are dropped.
                        if(mNowPage ==1){
                            mWalletSet = new LinkedHashSet<>();
                        }
                        JSONArray jsonArray = responseObject.getJSONObject("result").getJSONArray("data");
                        // An empty page hides the list but still falls through to update the
                        // balance, bank cards and page counters below.
                        if(jsonArray.length()==0) {
                            rv.setVisibility(View.GONE);
                        }else{
                            rv.setVisibility(View.VISIBLE);
                            for (int i=0,j=jsonArray.length();i<j;i++) {
                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("mi_id", jsonArray.getJSONObject(i).getString("mi_id"));hashMap.put("mi_money", jsonArray.getJSONObject(i).getString("mi_money"));hashMap.put("mi_type", jsonArray.getJSONObject(i).getString("mi_type"));
                                hashMap.put("mi_addtime", jsonArray.getJSONObject(i).getString("mi_addtime"));hashMap.put("mi_status", jsonArray.getJSONObject(i).getString("mi_status"));
                                mWalletSet.add(hashMap);
                            }
                            // Copies the whole set, not just the new page, so the array holds
                            // every record loaded so far in arrival order.
                            mWalletMap = new HashMap[mWalletSet.size()];
                            int i = 0;
                            for (HashMap<String, String> string : mWalletSet) {
                                mWalletMap[i]=string;
                                i++;
                            }
                        }

                        // Rebuilt from "bankInfo" on every page, so the list always reflects the
                        // latest response.
                        ArrayList<HashMap<String, String>> bankList = new ArrayList<>();
                        for(int i=0;i<responseObject.getJSONObject("result").getJSONArray("bankInfo").length();i++){
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("id", responseObject.getJSONObject("result").getJSONArray("bankInfo").getJSONObject(i).getString("mb_id"));
                            hashMap.put("bankCard", responseObject.getJSONObject("result").getJSONArray("bankInfo").getJSONObject(i).getString("mb_bankcard"));
                            hashMap.put("bankName", responseObject.getJSONObject("result").getJSONArray("bankInfo").getJSONObject(i).getString("mb_bankname"));
                            bankList.add(hashMap);
                        }
                        BankList = bankList;
                        mMoney = responseObject.getJSONObject("result").getString("money");
                        textvMoney.setText(mMoney);
                        mTotalPage = responseObject.getJSONObject("result").getInt("totalPage");
                        // The server's "p" overrides the locally incremented page number.
                        mNowPage = responseObject.getJSONObject("result").getInt("p");
                        // The adapter is created once; later pages only switch off the row
                        // spinner, which also rebinds all rows through notifyDataSetChanged.
                        if (rv.getAdapter() == null)
                            rv.setAdapter(new WalletAdapter());
                        else {
                            ((WalletAdapter) rv.getAdapter()).setLoading(false);
                        }
                        mLoading.hide();
                    }else{
                        // A non-200 reply for the first page clears the list and shows the empty
                        // view; for later pages the counter is rolled back so the same page is
                        // requested again next time.
                        if(mNowPage ==1) {
                            rv.setAdapter(null);
                            mLoading.showEmpty(false);
                        }else{
                            mNowPage--;
                            if (rv.getAdapter() != null) {
                                ((WalletAdapter) rv.getAdapter()).setLoading(false);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any parsing failure, including a missing field, clears the list and shows
                    // the error view whatever page was being loaded.
                    rv.setAdapter(null);
                    mLoading.showError();
                    e.printStackTrace();
                }
                mLoadData=false;
            }

            @Override
            public void onError(int status_code) {
                // The error view is shown only for the first page; a failure on a later page keeps
                // the rows already loaded.
                if(mNowPage <=1) {
                    mLoading.showError();
                    vTop.setBackgroundResource(R.drawable.div_activity_top);
                }
                // Rolls back the pre-increment, e.g. a failed request for page 3 leaves mNowPage
                // at 2, so the next scroll asks for page 3 again.
                mNowPage--;
                if (rv.getAdapter() != null) {
                    ((WalletAdapter) rv.getAdapter()).setLoading(false);
                }
                WalletActivity.this.onError(status_code);
                mLoadData=false;
            }
        };
        JSONObject jo = new JSONObject();
        // The pre-increment here sets the page number that is both sent to the server and seen by
        // the callbacks.
        mLoadTask.toString(API.MyWallet, App.parameterInfo(jo, ++mNowPage), null, "POST", "UTF-8", 0);
    }

    /**
     * 钱包列表视图适配器
     */
    class WalletAdapter extends RecyclerAdapter {
        /**
         * When true, the last row shows the loading animation; setLoading rebinds all rows to
         * apply it.
         */
        private boolean mLoading = false; //刷新中

        @Override
        public int getItemCount(String base_action) {
            return mWalletMap.length;
        }

        @Override
        public int getItemViewType(int position, String base_action) {
            return 0;
        }

        @Override
        public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder viewHolder, int i, String base_action) {
            if (viewHolder instanceof ItemViewHolder) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
                itemViewHolder.textvName.setText(mWalletMap[i].get("mi_type"));
                itemViewHolder.textvState.setText(mWalletMap[i].get("mi_status"));
                itemViewHolder.textvDill.setText(mWalletMap[i].get("mi_money"));
                itemViewHolder.textvTime.setText(mWalletMap[i].get("mi_addtime"));
                itemViewHolder.rlLoading.setVisibility(View.GONE);
                // The divider is shown under every row except the last, which shows the bottom
                // filler instead; a one-row list takes the first branch with i + 1 equal to the
                // length.
                if(i==0) {
                    if (i + 1 == mWalletMap.length) {
                        itemViewHolder.vBottom.setVisibility(View.VISIBLE);
                        itemViewHolder.v.setVisibility(View.GONE);
                    } else {
                        itemViewHolder.vBottom.setVisibility(View.GONE);
                        itemViewHolder.v.setVisibility(View.VISIBLE);
                    }
                }else {
                    if(i+1 == mWalletMap.length) {
                        itemViewHolder.v.setVisibility(View.GONE);
                        itemViewHolder.vBottom.setVisibility(View.VISIBLE);
                        // The spinner can appear only on the last row and never on row 0, so a
                        // one-row list does not show it.
                        if (mLoading) {
                            itemViewHolder.fvLoading.play(App.LoadingImgId, 0);
                            itemViewHolder.rlLoading.setVisibility(View.VISIBLE);
                        }
                    }else {
                        itemViewHolder.v.setVisibility(View.VISIBLE);
                        itemViewHolder.vBottom.setVisibility(View.GONE);
                        itemViewHolder.rlLoading.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i, String base_action) {
            View view = View.inflate(viewGroup.getContext(), R.layout.item_walllet, null);
            return new ItemViewHolder(view);
        }

        public final class ItemViewHolder extends RecyclerViewHolder {
            public RelativeLayout rlLoading;
            public FrameView fvLoading;
            public LinearLayout llItem;
            public TextView textvName;
            public TextView textvDill;
            public TextView textvState;
            public TextView textvTime;
            public View v; //分割线
            public View vBottom; //底部填充
            public ItemViewHolder(View view) {
                super(view);
                rlLoading = (RelativeLayout)view.findViewById(R.id.rl_loading);
                fvLoading = (FrameView)view.findViewById(R.id.fv_loading);
                llItem = (LinearLayout)view.findViewById(R.id.ll_item);
                textvName = (TextView)view.findViewById(R.id.textv_name);
                textvDill = (TextView)view.findViewById(R.id.textv_dill);
                textvState = (TextView)view.findViewById(R.id.textv_state);
                textvTime = (TextView)view.findViewById(R.id.textv_time);
                v = view.findViewById(R.id.v);
                vBottom = view.findViewById(R.id.v_bottom);
            }
        }

        /**
         * Called with true from onScroll and with false from the callbacks, so the last row shows
         * the spinner while a page is loading.
         */
        public void setLoading(boolean is) {
            mLoading = is;
            notifyDataSetChanged();
        }

    }

}
