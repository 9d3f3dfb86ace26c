/*
 * Lets the user pick up to eight tags for one of three catalogues chosen by the Mode extra, and
 * returns them as the Tag result when the screen closes. Two lists share state: mSelectTag holds a
 * fixed add entry at index 0 followed by the chosen tags, and mHotTag holds the catalogue names
 * not yet chosen. addTag and removeTag move a name between the lists, record it in mSelect and
 * mAdd so the adapters can fade it, and rebuild both grids through initTag. showAdd and hideAdd
 * swap the selected grid with the text-entry panel, and mChange blocks a second swap until the
 * current one has finished.
 */
package com.zendarix.yewuzhizhu.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.config.BusinessTagInfo;
import com.zendarix.yewuzhizhu.android.config.GroupTagInfo;
import com.zendarix.yewuzhizhu.android.config.IndustryInfo;
import com.zendarix.yewuzhizhu.android.util.Loading;

import java.util.ArrayList;
import java.util.HashMap;

import task.TimerTask;

import util.RecyclerAdapter;
import util.RecyclerViewHolder;

import view.RecyclerView;

public class TagActivity extends BaseActivity {

    private RecyclerView rvSelectTag, rvHotTag;
    /**
     * mSelectTag keeps the add entry at index 0, so every loop over real tags starts at 1 and
     * finish drops that slot; mHotTag lists the current mode's catalogue names that are not
     * selected.
     */
    private ArrayList<String> mSelectTag, mHotTag;
    private View vBack, vHotTag, vAddRoot, vAdd, vCancel;
    private EditText etAdd;

    /**
     * mMaxWidth is the pixel width of every grid cell and m33Px its height; mMode picks the
     * catalogue (1, 2 or 3), and any other value leaves the hot list empty.
     */
    private int mMaxWidth, m33Px, mMode = 1;
    /**
     * mSelect and mAdd hold the tag touched last and whether it was added or removed; the adapters
     * read them while binding to decide which cell to fade.
     */
    private String mSelect = "";

    /**
     * mChange is false while a panel swap is running, so showAdd and hideAdd ignore calls then;
     * mAddMode is true while the text-entry panel is shown.
     */
    private boolean mChange = true, mAddMode = false, mAdd = false;

    @Override
    public String getBaseAction() {
        return "TagActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState, String fromClassName) {
        setContentView(R.layout.activity_tag);
    }

    @Override
    public void onDestroy(String fromClassName) {
    }

    @Override
    public void onClick(View v, String fromClassName) {
        if (v == vBack) {
            finish();
        } else if (v == vAdd) {
            // Empty input does nothing and leaves the panel open; a tag that is already selected
            // just closes the panel.
            String tag = etAdd.getText().toString();
            if (tag.length() != 0) {
                int size = mSelectTag.size();
                for (int i = 1; i < size; i++) {
                    if (tag.equals(mSelectTag.get(i))) {
                        hideAdd();
                        return;
                    }
                }
                // addTag refuses the tag when eight are already selected, but the panel still
                // closes.
                addTag(tag);
                hideAdd();
            }
        } else if (v == vCancel) {
            hideAdd();
        }
    }

    @Override
    public void finish() {
        // Copies the selected tags without the add entry; with none selected the extra is null
        // rather than an empty array. For example, [add, A, B] gives [A, B].
        String[] re = null;
        int size = mSelectTag.size();
        if (size > 1) {
            re = new String[size - 1];
            for (int i = 0; i < size - 1; i++) {
                re[i] = mSelectTag.get(i + 1);
            }
        }
        // The result uses the same Tag key that initData reads, so a caller can pass it straight
        // back in.
        setResult(RESULT_OK, new Intent().putExtra("Tag", re));
        super.finish();
    }

    @Override
    public void initView() {
        mLoading = new Loading(this);

        vBack = getTopBackView();
        vBack.setOnClickListener(this);

        rvSelectTag = (RecyclerView) findViewById(R.id.rv_select_tag);
        // Both grids use three columns, which fits cells about a third of the screen wide.
        rvSelectTag.setLayoutManager(new GridLayoutManager(this, 3));

        rvHotTag = (RecyclerView) findViewById(R.id.rv_hot_tag);
        rvHotTag.setLayoutManager(new GridLayoutManager(this, 3));

        vHotTag = findViewById(R.id.ll_hot_tag);

        vAddRoot = findViewById(R.id.ll_add_tag);

        vAdd = findViewById(R.id.textv_add);
        vAdd.setOnClickListener(this);
        vCancel = findViewById(R.id.textv_cancel);
        vCancel.setOnClickListener(this);

        etAdd = (EditText) findViewById(R.id.et_add);
        setTextWatcher(etAdd, true, 5, true);

        clickHideKeyBoard();
    }

    @Override
    public void initData() {
        // Index 0 is the add entry; it is never removed and shows in the selected grid as the
        // button that opens the entry panel.
        mSelectTag = new ArrayList<String>();
        mSelectTag.add("添加");

        if (getIntent().hasExtra("Title")) {
            setTopTitle(getIntent().getExtras().getString("Title"));
        }

        if (getIntent().hasExtra("Tag")) {
            String[] tag = (String[]) getIntent().getExtras().getSerializable("Tag");
            // Empty strings from the caller are skipped, so they never count toward the limit;
            // duplicates in the incoming array are not filtered here.
            for (String i : tag) {
                if (i.length() != 0) {
                    mSelectTag.add(i);
                }
            }
        }

        // When the Mode key is absent, getInt yields 0, which matches no branch below and leaves
        // mHotTag empty.
        mMode = getIntent().getExtras().getInt("Mode");

        mHotTag = new ArrayList<String>();

        if (mMode == 1) {//行业
            etAdd.setHint("请输入擅长行业或者个人资源");
            // Catalogue names are added only when the read succeeds, skipping any already
            // selected; mode 1 also sets the entry hint, while modes 2 and 3 keep the layout's
            // hint.
            if (IndustryInfo.read()) {
                for (HashMap<String, String> i : IndustryInfo.mIndustry) {
                    boolean flag = true;
                    for (String k : mSelectTag) {
                        if (i.get("name").equals(k)) {
                            flag = false;
                            break;
                        }
                    }
                    if (flag) {
                        mHotTag.add(i.get("name"));
                    }
                }
            }
        } else if (mMode == 2) {//业务
            // Same filtering as mode 1, against the business tag catalogue.
            if (BusinessTagInfo.read()) {
                for (HashMap<String, String> i : BusinessTagInfo.mBusinessTag) {
                    boolean flag = true;
                    for (String k : mSelectTag) {
                        if (i.get("name").equals(k)) {
                            flag = false;
                            break;
                        }
                    }
                    if (flag) {
                        mHotTag.add(i.get("name"));
                    }
                }
            }
        } else if (mMode == 3) {//群标签
            if (GroupTagInfo.read()) {
                for (HashMap<String, String> i : GroupTagInfo.mGroupTag) {
                    boolean flag = true;
                    for (String k : mSelectTag) {
                        if (i.get("name").equals(k)) {
                            flag = false;
                            break;
                        }
                    }
                    if (flag) {
                        mHotTag.add(i.get("name"));
                    }
                }
            }
        }

        // Cell width is 30% of the screen width, e.g. 324 px on a 1080 px screen; the height is 33
        // dp converted to pixels.
        mMaxWidth = (int) (getScreenWidth() * 0.3);
        m33Px = App.DensityUtil.dip2px(33);

        // initTag runs from the TimerTask callback rather than here, because it reads the grids'
        // widths, which Android reports as 0 until layout has happened.
        new TimerTask(100, 1) {

            @Override
            public void onTime() {
                initTag();
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initTag() {
        // Each call builds fresh adapters, then pins each grid's layout size to its current width
        // and the total height its RecyclerView reports, so the grids grow or shrink with the tag
        // count.
        rvSelectTag.setAdapter(new SelectTagAdapter());
        rvSelectTag.getLayoutParams().width = rvSelectTag.getWidth();
        rvSelectTag.getLayoutParams().height = rvSelectTag.getTotalHeight();

        rvHotTag.setAdapter(new HotTagAdapter());
        rvHotTag.getLayoutParams().width = rvHotTag.getWidth();
        rvHotTag.getLayoutParams().height = rvHotTag.getTotalHeight();

        // The hot-tag section is hidden once no catalogue name is left unselected.
        if (mHotTag.size() == 0) {
            vHotTag.setVisibility(View.GONE);
        } else {
            vHotTag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * mSelect and mAdd are set before any check, even when the tag is then refused. The limit is
     * size < 9, the add entry plus eight tags: with [add, A..H] nothing is added and the grids are
     * not rebuilt.
     */
    private void addTag(String tag) {
        mSelect = tag;
        mAdd = true;
        int size = mSelectTag.size();
        if (size < 9) {

            for (int i = 1; i < size; i++) {
                if (tag.equals(mSelectTag.get(i))) {
                    return;
                }
            }

            mSelectTag.add(tag);
            // Removes matching hot entries by value; a typed tag that is not in the catalogue
            // simply finds no match.
            for (int i = 0; i < mHotTag.size(); i++) {
                if (tag.equals(mHotTag.get(i))) {
                    mHotTag.remove(mHotTag.get(i));
                }
            }

            initTag();

            // The keyboard is hidden after a hot-tag click as well as after typed input.
            hideKeyBoard();

            if (mHotTag.size() == 0) {
                vHotTag.setVisibility(View.GONE);
            } else {
                vHotTag.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Removes a selected tag and puts it back at the end of the hot list only if the current
     * mode's catalogue contains that name, so a tag typed by the user disappears entirely. mAdd
     * false makes the hot grid fade the returned name in. Only the first matching selected entry
     * from index 1 is removed.
     */
    private void removeTag(String tag) {
        mSelect = tag;
        mAdd = false;
        if (mMode == 1) {
            int size = IndustryInfo.mIndustry.size();
            for (int i = 0; i < size; i++) {
                if (tag.equals(IndustryInfo.mIndustry.get(i).get("name"))) {
                    mHotTag.add(tag);
                    break;
                }
            }
        } else if (mMode == 2) {
            int size = BusinessTagInfo.mBusinessTag.size();
            for (int i = 0; i < size; i++) {
                if (tag.equals(BusinessTagInfo.mBusinessTag.get(i).get("name"))) {
                    mHotTag.add(tag);
                    break;
                }
            }
        } else if (mMode == 3) {
            int size = GroupTagInfo.mGroupTag.size();
            for (int i = 0; i < size; i++) {
                if (tag.equals(GroupTagInfo.mGroupTag.get(i).get("name"))) {
                    mHotTag.add(tag);
                    break;
                }
            }
        }
        int size = mSelectTag.size();
        for (int i = 1; i < size; i++) {
            if (tag.equals(mSelectTag.get(i))) {
                mSelectTag.remove(mSelectTag.get(i));
                break;
            }
        }
        initTag();

        if (mHotTag.size() == 0) {
            vHotTag.setVisibility(View.GONE);
        } else {
            vHotTag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fades the selected grid out, then in the timer callback shows the entry panel, fades it in
     * and focuses the field; a second timer restores mChange, so clicks during the swap are
     * ignored.
     */
    private void showAdd() {
        if (!mAddMode && mChange) {
            mAddMode = true;
            mChange = false;
            // Forcing alpha to 1 with zero duration first makes the fade start from fully opaque,
            // even if an earlier animation left the grid partly faded.
            rvSelectTag.animate().alpha(1f).setDuration(0).start();
            rvSelectTag.animate().alpha(0f).setDuration(100).start();

            new TimerTask(100, 1) {

                @Override
                public void onTime() {
                    rvSelectTag.setVisibility(View.GONE);
                    vAddRoot.setVisibility(View.VISIBLE);
                    vAddRoot.animate().alpha(0f).setDuration(0).start();
                    // alphaBy(1f) after forcing 0 takes the panel from transparent to opaque.
                    vAddRoot.animate().alphaBy(1f).setDuration(100).start();

                    etAdd.requestFocus();

                    new TimerTask(100, 1) {

                        @Override
                        public void onTime() {
                            mChange = true;
                        }
                    };
                }
            };
        }
    }

    /**
     * Reverses showAdd: it hides the keyboard, fades the panel out, clears the text, then fades
     * the selected grid back in. It does nothing when the panel is closed or a swap is running,
     * which is why onClick and hot-tag clicks can call it unconditionally.
     */
    private void hideAdd() {
        if (mAddMode && mChange) {
            hideKeyBoard();
            mAddMode = false;
            mChange = false;
            vAddRoot.animate().alpha(1f).setDuration(0).start();
            vAddRoot.animate().alpha(0f).setDuration(100).start();

            new TimerTask(100, 1) {

                @Override
                public void onTime() {
                    vAddRoot.setVisibility(View.GONE);
                    // Clearing here means the panel always reopens empty.
                    etAdd.setText("");
                    rvSelectTag.setVisibility(View.VISIBLE);
                    rvSelectTag.animate().alpha(0f).setDuration(0).start();
                    rvSelectTag.animate().alphaBy(1f).setDuration(100).start();

                    new TimerTask(100, 1) {

                        @Override
                        public void onTime() {
                            mChange = true;
                        }
                    };
                }
            };
        }
    }

    /**
     * Binds mSelectTag: cell 0 is the green add button, and the other cells are grey tags that
     * remove themselves when tapped.
     */
    class SelectTagAdapter extends RecyclerAdapter {

        @Override
        public int getItemCount(String fromClassName) {
            return mSelectTag.size();
        }

        @Override
        public int getItemViewType(int position, String fromClassName) {
            return 0;
        }

        @Override
        public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, final int position,
                String fromClassName) {
            if (holder instanceof ItemViewHolder) {
                final TextView textv;

                textv = ((ItemViewHolder) holder).textv;

                textv.setText(mSelectTag.get(position));
                textv.setTextSize(13);

                if (position == 0) {
                    textv.setTextColor(0xFF44C617);
                } else {
                    textv.setTextColor(0xFF666666);
                }

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textv.getLayoutParams();
                int margin = App.DensityUtil.dip2px(7);
                lp.width = mMaxWidth;
                lp.height = m33Px;
                lp.setMargins(margin, margin, margin, margin);
                textv.setLayoutParams(lp);

                textv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position != 0) {
                            removeTag(mSelectTag.get(position));
                        } else if (mSelectTag.size() < 9) {
                            showAdd();
                        }
                    }
                });

                // Only the cell named by mSelect animates: after an add it fades in over 200 ms,
                // otherwise it is made transparent.
                if (mSelect.equals(mSelectTag.get(position))) {
                    if (mAdd) {
                        textv.animate().alpha(0f).setDuration(0).start();
                        textv.animate().alphaBy(1f).setDuration(200).start();
                    } else {
                        textv.animate().alpha(0f).setDuration(0).start();
                    }
                }
            }
        }

        @Override
        public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType,
                String fromClassName) {
            View view = View.inflate(parent.getContext(), R.layout.item_grid, null);
            return new SelectTagAdapter.ItemViewHolder(view);
        }

        public final class ItemViewHolder extends RecyclerViewHolder {
            public TextView textv;

            public ItemViewHolder(View itemView) {
                super(itemView);

                textv = (TextView) itemView.findViewById(R.id.textv);
            }
        }
    }

    /**
     * Binds mHotTag with the same cell sizing; tapping a cell closes the entry panel if it is open
     * and adds that name.
     */
    class HotTagAdapter extends RecyclerAdapter {

        @Override
        public int getItemCount(String fromClassName) {
            return mHotTag.size();
        }

        @Override
        public int getItemViewType(int position, String fromClassName) {
            return 0;
        }

        @Override
        public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, final int position,
                String fromClassName) {
            if (holder instanceof ItemViewHolder) {
                final TextView textv;

                textv = ((ItemViewHolder) holder).textv;

                textv.setText(mHotTag.get(position));
                textv.setTextSize(13);

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textv.getLayoutParams();
                int margin = App.DensityUtil.dip2px(7);
                lp.width = mMaxWidth;
                lp.height = m33Px;
                lp.setMargins(margin, margin, margin, margin);
                textv.setLayoutParams(lp);

                textv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideAdd();
                        addTag(mHotTag.get(position));
                    }
                });

                // The reverse of the selected grid: a name returned by removeTag fades in, while
                // after an add the matching cell is made transparent.
                if (mSelect.equals(mHotTag.get(position))) {
                    if (mAdd) {
                        textv.animate().alpha(0f).setDuration(0).start();
                    } else {
                        textv.animate().alpha(0f).setDuration(0).start();
                        textv.animate().alphaBy(1f).setDuration(200).start();
                    }
                }
            }
        }

        @Override
        public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType,
                String fromClassName) {
            View view = View.inflate(parent.getContext(), R.layout.item_grid, null);
            return new HotTagAdapter.ItemViewHolder(view);
        }

        public final class ItemViewHolder extends RecyclerViewHolder {
            public TextView textv;

            public ItemViewHolder(View itemView) {
                super(itemView);

                textv = (TextView) itemView.findViewById(R.id.textv);
            }
        }
    }

}
