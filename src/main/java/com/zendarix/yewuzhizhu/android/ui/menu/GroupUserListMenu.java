/*
 * Pop-up action menu for one group member, displayed through a RootLayout. show stores the member
 * id and a mode flag, and relabels the sub-admin entry to match the mode. A click then reports the
 * stored id with an action code through onSelect. Delete and assign close the menu after
 * reporting; the sub-admin entry leaves it open.
 */
package com.zendarix.yewuzhizhu.android.ui.menu;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.R;

import root.RootLayout;

import util.TouchListenerUtil;

public class GroupUserListMenu implements View.OnClickListener{

    /**
     * Written by show and read by onClick; stays empty until show is first called.
     */
    private String mId = "";
    private int mType = 0;//0:设为副队长,1:取消副队长

    private TextView textvSubAdmin;
    private TextView textvDelete;
    private TextView textvAssign;

    private RootLayout mRootLayout;

    @Override
    public void onClick(View v) {
        // Mode 0 reports code 2 and mode 1 reports code 1; any other mode reports nothing. The
        // menu is not hidden on this branch.
        if (v == textvSubAdmin){
            if (mType == 0) {
                onSelect(mId, 2);
            }else if(mType == 1) {
                onSelect(mId, 1);
            }
        }else if(v == textvDelete){
            onSelect(mId, 3);
            hide();
        }else if(v == textvAssign){
            onSelect(mId, 4);
            hide();
        }
    }

    /**
     * Does nothing in this class; a subclass can override it to act on the id and the action code
     * (1 to 4).
     */
    public void onSelect(String id, int type){

    }

    public GroupUserListMenu(Context context) {

        View vMenu = View.inflate(context, R.layout.menu_group_user_list, null);

        vMenu.findViewById(R.id.v_hide).setOnTouchListener(new TouchListenerUtil() {
            @Override
            public void onDown(View v, MotionEvent event) {
                mRootLayout.hide();
            }
        });
        vMenu.findViewById(R.id.ll_menu).setOnTouchListener(new TouchListenerUtil());

        textvAssign = (TextView) vMenu.findViewById(R.id.textv_assign);
        textvAssign.setOnClickListener(this);
        textvSubAdmin = (TextView) vMenu.findViewById(R.id.textv_sub_admin);
        textvSubAdmin.setOnClickListener(this);
        textvDelete = (TextView) vMenu.findViewById(R.id.textv_delete);
        textvDelete.setOnClickListener(this);

        mRootLayout = new RootLayout(context, vMenu);
    }

    public final void show(String id, int type){
        mId = id;
        mType = type;

        // A mode other than 0 or 1 keeps whatever label the entry had from an earlier show or from
        // the layout.
        if(mType == 1){
            textvSubAdmin.setText("取消副队长");
        } else if (mType == 0){
            textvSubAdmin.setText("设为副队长");
        }
        mRootLayout.show();
    }

    public final void hide(){
        mRootLayout.hide();
    }

    public final boolean isShow(){
        return mRootLayout.isShow();
    }
}
