/*
 * Lets the user filter a contact list passed in the Intent by name or pinyin, shows the matches in
 * a list, and opens a merchant or salesman detail screen when one is tapped. initView finds the
 * views and attaches the back button, the clear button and a text watcher. initData then reads the
 * "ContactsList" extra and runs a first search; this needs etTopSearch, so initView must already
 * have run. Each text change stops any pending TimerTask and creates a new one, which rebuilds
 * mShowContactsList and sets a fresh ContactsSetAdapter.
 */
package com.zendarix.yewuzhizhu.android.ui.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;
import com.zendarix.yewuzhizhu.android.ui.merchant.MerchantInfoActivity;
import com.zendarix.yewuzhizhu.android.ui.salesman.SalesmanInfoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import task.TimerTask;

import util.RecyclerAdapter;
import util.RecyclerViewHolder;

import view.ImageView;
import view.RecyclerView;

public class ContactsSearchActivity extends BaseActivity {

    private View vBack, vTopSearchClear;
    private EditText etTopSearch;

    private RecyclerView rvContactsSearch;

    /**
     * mContactsList holds every contact from the Intent. mShowContactsList is the filtered subset
     * that the adapter indexes by position, and each search replaces it with a new list.
     */
    private ArrayList<HashMap<String, String>> mContactsList, mShowContactsList;

    /**
     * Kept so the next keystroke can stop the search task that is still pending.
     */
    private TimerTask mSearchTimerTask;


    @Override
    public String getBaseAction() {
        return "ContactsSearchActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String action) {
        setContentView(R.layout.activity_contacts_search);
    }

    @Override
    public void onClick(View view, String action) {
        if (view == vBack) {
            finish();
        } else if (view == vTopSearchClear) {
            etTopSearch.setText("");
        }
    }

    @Override
    public void initView() {

        vBack = getTopSearchBackView();
        vBack.setOnClickListener(this);

        rvContactsSearch = (RecyclerView) findViewById(R.id.rv_contacts_search);
        rvContactsSearch.setLayoutManager(new LinearLayoutManager(this));
        // Sets a negative bottom padding of half a dip, truncated to int. For example, if
        // dip2px(1) returns 3, then 3 * 0.5 = 1.5, which truncates to 1, giving padding -1.
        rvContactsSearch.setPadding(0, 0, 0, -(int) (App.DensityUtil.dip2px(1) * 0.5));

        vTopSearchClear = getTopSearchClearView();
        vTopSearchClear.setOnClickListener(this);
        etTopSearch = getTopSearchEditText();
        etTopSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Also fires when the clear button calls setText(""), so clearing goes through the
                // empty-key branch of search.
                search(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etTopSearch.requestFocusFromTouch();

    }

    @Override
    public void onDestroy(String action) {
    }

    @Override
    public void initData() {
        // The caller must put a serializable list of String maps under "ContactsList". Each map is
        // later read for the keys id, name, pinyin, auth and img.
        mContactsList = (ArrayList<HashMap<String, String>>) getIntent().getExtras().getSerializable("ContactsList");
        // Searches with whatever text is already in the box. An empty box leaves no adapter set
        // and hides the clear button.
        search(etTopSearch.getText().toString());
    }

    private void search(String key) {
        // While no list has been loaded, typing changes neither the list nor the clear button.
        if (mContactsList != null) {
            if (mSearchTimerTask != null) {
                mSearchTimerTask.stop();
            }
            if (key.length() != 0) {
                mSearchTimerTask = new TimerTask(100, 1) {

                    @Override
                    public void onTime() {
                        mShowContactsList = new ArrayList<>();
                        int size = mContactsList.size();
                        for (int i = 0; i < size; i++) {
                            // Entries whose id is "-1" are skipped and never appear in the
                            // results.
                            if (!mContactsList.get(i).get("id").equals("-1")) {
                                // The name is matched case-sensitively and the pinyin
                                // case-insensitively in the default locale. For example, key "zh"
                                // matches pinyin "ZhangSan" because "ZHANGSAN" contains "ZH".
                                if (mContactsList.get(i).get("name").contains(key) ||
                                        mContactsList.get(i).get("pinyin").toUpperCase(Locale.getDefault()).contains(key.toUpperCase(Locale.getDefault()))
                                        ) {
                                    mShowContactsList.add(mContactsList.get(i));
                                }
                            }
                        }
                        // A new adapter is created on every run, so it always reads the list just
                        // built.
                        rvContactsSearch.setAdapter(new ContactsSetAdapter());
                    }
                };

                // The clear button is shown as soon as the key is non-empty, before the timer task
                // runs.
                vTopSearchClear.setVisibility(View.VISIBLE);
            } else {
                // An empty key removes the adapter entirely instead of showing an empty filtered
                // list.
                rvContactsSearch.setAdapter(null);
                vTopSearchClear.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads mShowContactsList, so it must only be set after that list has been built.
     */
    class ContactsSetAdapter extends RecyclerAdapter {

        @Override
        public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType, String action) {
            View view;
            view = View.inflate(viewGroup.getContext(), R.layout.item_user_old, null);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder viewHolder, final int position, String action) {
            // Visibility and the click listener are set again on every bind because holders are
            // recycled between rows.
            if (viewHolder instanceof ItemViewHolder) {
                TextView textvName = ((ItemViewHolder) viewHolder).textvName;
                ((ItemViewHolder) viewHolder).textvTitle.setVisibility(View.GONE);
                ((ItemViewHolder) viewHolder).textvNewsRed.setVisibility(View.GONE);
                ImageView imgvPortrait = ((ItemViewHolder) viewHolder).imgvPortrait;
                imgvPortrait.setRound(true, App.DensityUtil.dip2px(40));
                TextView textvSubmit = ((ItemViewHolder) viewHolder).textvSubmit;
                LinearLayout llItem = ((ItemViewHolder) viewHolder).llItem;
                ((ItemViewHolder) viewHolder).llUser.setVisibility(View.VISIBLE);
                textvSubmit.setVisibility(View.GONE);
                // The final position is captured here, and the entry is looked up in
                // mShowContactsList only when the row is clicked.
                llItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // auth "2" marks a merchant account
                        if (mShowContactsList.get(position).get("auth").equals("2")) {
                            startActivity(new Intent(App.getContext(), MerchantInfoActivity.class).putExtra("Id", mShowContactsList.get(position).get("id")));
                        } else {
                            startActivity(new Intent(App.getContext(), SalesmanInfoActivity.class).putExtra("Id", mShowContactsList.get(position).get("id")));
                        }
                    }
                });

                textvName.setText(mShowContactsList.get(position).get("name"));

                // Loads the portrait from the contact's img value with a fixed suffix appended,
                // passing R.drawable.portrait and App.CacheDir to the view's loader.
                imgvPortrait.setImageBitmap(mShowContactsList.get(position).get("img").concat("@2o_0l_120w_80q"), R.drawable.portrait, App.CacheDir, true, true, true);
            }
        }

        @Override
        public int getItemViewType(int position, String action) {
            // All rows share one layout, so one view type is enough.
            return 0;
        }

        @Override
        public int getItemCount(String action) {
            return mShowContactsList.size();
        }

        public final class ItemViewHolder extends RecyclerViewHolder {
            public TextView textvName, textvTitle, textvNewsRed, textvTime, textvSubmit;
            public ImageView imgvPortrait;
            public LinearLayout llItem, llUser;

            public ItemViewHolder(View view) {
                super(view);
                llItem = (LinearLayout) view.findViewById(R.id.ll_item);
                llUser = (LinearLayout) view.findViewById(R.id.ll_user);
                textvTitle = (TextView) view.findViewById(R.id.textv_title);
                textvName = (TextView) view.findViewById(R.id.textv_name_contacts);
                textvNewsRed = (TextView) view.findViewById(R.id.textv_news_red);
                textvTime = (TextView) view.findViewById(R.id.textv_time);
                textvSubmit = (TextView) view.findViewById(R.id.textv_submit);
                imgvPortrait = (ImageView) view.findViewById(R.id.imgv_portrait);
            }
        }
    }
}
