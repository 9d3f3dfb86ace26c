/*
 * Offers a smiley picker that writes smiley codes into a given EditText, either floating over the
 * screen or embedded in a caller-supplied FrameLayout. A seven-column grid lists
 * SmiliesUtil.Smilies. Tapping a cell inserts SmiliesUtil.getString of its code at the cursor, and
 * the backspace button removes a whole known code or one character. The keyboard button and, when
 * floating, a touch-down on the dismiss area call onHide; apart from that hook, only a caller's
 * hide() closes the panel.
 */
package com.zendarix.yewuzhizhu.android.ui.menu;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.util.SmiliesUtil;

import root.RootLayout;

import util.RecyclerAdapter;
import util.RecyclerViewHolder;
import util.TouchListenerUtil;

import view.RecyclerView;

/**
 * 选择表情菜单
 */
public class SelectSmilies implements View.OnClickListener {
    private RootLayout mRootLayout;

    public void onClick(View v) {
        if (v == imgvBackSpace) {
            onBackSpace();
        } else if (v == imgvSmilies) {
            init();
            imgvSmilies.setImageResource(R.drawable.smilies_press);
        } else if (v == imgvKeyboard) {
            onHide();
        }
    }

    private EditText et; //输入
    private RecyclerView rv; //列表
    private LinearLayout llTop; //最上面点击部分
    private ImageView imgvSmilies; //表情
    private ImageView imgvKeyboard; //键盘
    private ImageView imgvBackSpace; //退格

    public SelectSmilies(Context context, EditText et) {
        // No host view and no height: the panel floats with the dismiss area active and keeps the
        // layout's height.
        init(context, et, null, 0);
    }

    public SelectSmilies(Context context, EditText et, View view) {
        init(context, et, view, 0);
    }

    public SelectSmilies(Context context, EditText et, View view, int height) {
        init(context, et, view, height);
    }

    private void init(Context context, EditText et, View view, int height) {
        this.et = et;
        View root = View.inflate(context, R.layout.menu_smilies, null);
        // Embedded panels drop the dismiss area, so touches there can no longer trigger onHide.
        if (view != null) {
            root.findViewById(R.id.v_hide).setVisibility(View.GONE);
        } else {
            root.findViewById(R.id.v_hide).setOnTouchListener(new TouchListenerUtil() {
                @Override
                public void onDown(View v, MotionEvent event) {
                    onHide();
                }
            });
        }
        /**
         * 列表
         */
        rv = (RecyclerView) root.findViewById(R.id.rv);
        llTop = (LinearLayout) root.findViewById(R.id.ll_top);
        llTop.setOnTouchListener(new TouchListenerUtil());
        imgvSmilies = (ImageView) root.findViewById(R.id.imgv_smilies);
        imgvSmilies.setOnClickListener(this);
        imgvKeyboard = (ImageView) root.findViewById(R.id.imgv_keyboard);
        imgvKeyboard.setOnClickListener(this);
        imgvBackSpace = (ImageView) root.findViewById(R.id.imgv_back_space);
        imgvBackSpace.setOnClickListener(this);
        rv.setLayoutManager(new GridLayoutManager(context, 7));
        rv.setHasFixedSize(true);
        // Bottom padding is minus half a dp in pixels, truncated: at 3 px per dp, 1.5 becomes -1.
        rv.setPadding(0, 0, 0, -(int) (App.DensityUtil.dip2px(1.0F) * 0.5));
        // A positive height overrides the ll_smilies panel height; 0 or less keeps the layout
        // value.
        if (height > 0) {
            LinearLayout ll = (LinearLayout) root.findViewById(R.id.ll_smilies);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll.getLayoutParams();
            lp.height = height;
            ll.setLayoutParams(lp);
        }
        // Because of this cast the host view must be a FrameLayout; null passes through for
        // floating mode.
        mRootLayout = new RootLayout(context, (FrameLayout) view, root);
        if (view != null) {
            //嵌入到指定布局时不再贴底
            LinearLayout ll = (LinearLayout) rv.getParent();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll.getLayoutParams();
            // A verb of 0 removes the ALIGN_PARENT_BOTTOM rule from rv's parent.
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            ll.setLayoutParams(lp);
        }
        rv.setAdapter(new Adapter());
    }

    private void init() {
        imgvSmilies.setImageResource(R.drawable.smilies);
    }

    public final void show() {
        rv.getAdapter().notifyDataSetChanged();
        imgvSmilies.setImageResource(R.drawable.smilies_press);
        mRootLayout.show();
    }

    public final void hide() {
        mRootLayout.hide();
    }

    public final boolean isShow() {
        return mRootLayout.isShow();
    }

    /**
     * 适配器
     */
    class Adapter extends RecyclerAdapter {
        @Override
        public int getItemCount(String type) {
            return SmiliesUtil.Smilies.size();
        }

        @Override
        public int getItemViewType(int position, String type) {
            return 0;
        }

        @Override
        public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, final int position,
                String type) {
            if (holder instanceof ItemViewHolder) {
                ItemViewHolder v = (ItemViewHolder) holder;
                // Maps the code at this position to a drawable id through SmiliesCode; a code with
                // no entry there makes intValue() throw a NullPointerException.
                v.imgv.setImageResource(SmiliesUtil.SmiliesCode.get(SmiliesUtil.Smilies.get(position)).intValue());
                v.imgv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is final and captured per bind, so the tap inserts the code
                        // shown in this cell.
                        onSelect(SmiliesUtil.Smilies.get(position));
                    }
                });
            }
        }

        @Override
        public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType,
                String type) {
            View view = View.inflate(parent.getContext(), R.layout.item_smilies, null);
            return new ItemViewHolder(view);
        }

        /**
         * viewHolder
         */
        public final class ItemViewHolder extends RecyclerViewHolder {
            public ImageView imgv; //表情

            public ItemViewHolder(View view) {
                super(view);
                imgv = (ImageView) view.findViewById(R.id.imgv);
            }
        }
    }

    private void onSelect(String text) {
        if (et != null) {
            int index = et.getSelectionStart();
            // A cursor at 0 or at the end appends to the end of the text; any other cursor inserts
            // the converted code at that index.
            if (index == 0 || index == et.getText().length()) {
                et.getText().append(SmiliesUtil.getString(text));
            } else {
                et.getText().insert(index, SmiliesUtil.getString(text));
            }
        }
    }

    private void onBackSpace() {
        // Needs a non-null EditText; with the cursor at 0 nothing is deleted.
        int index = et.getSelectionStart();
        if (index > 0) {
            String str = et.getText().toString();
            char[] chrArr = str.toCharArray();
            boolean isDelete = false;
            //光标前是"]"时尝试整体删除表情代码
            if (str.substring(index - 1, index).equals("]")) {
                // Example: for text "ab[smile]" with the cursor at 9, the ']' at 8 starts a
                // leftward scan from index 7. The '[' at 2 is reached when i is 5, provided
                // SmiliesMaxLength exceeds 5. If "[smile]" is a SmiliesCode key, the seven
                // characters from 2 up to the cursor are deleted. The first '[' found ends the
                // scan even when its text is not a key.
                for (int i = 0; i < SmiliesUtil.SmiliesMaxLength; i++) {
                    int nowIndex = index - 2 - i;
                    if (nowIndex < 0) {
                        break;
                    }
                    if (str.substring(nowIndex, nowIndex + 1).equals("[")) {
                        if (SmiliesUtil.SmiliesCode.containsKey(str.substring(nowIndex, index))) {
                            isDelete = true;
                            et.getText().delete(nowIndex, index);
                        }
                        break;
                    }
                }
            }
            if (!isDelete) {
                int length = 1;
                // When the two chars before the cursor form a UTF-16 surrogate pair, both are
                // removed, so one character outside the Basic Multilingual Plane is not split.
                if (index >= 2 && Character.isSurrogatePair(chrArr[index - 2], chrArr[index - 1])) {
                    length = 2;
                }
                et.getText().delete(index - length, index);
            }
        }
    }

    /**
     * Empty hook, called by the keyboard button and, when floating, by a touch-down on the dismiss
     * area. An override must call hide() itself to close the panel.
     */
    public void onHide() {
    }
}
