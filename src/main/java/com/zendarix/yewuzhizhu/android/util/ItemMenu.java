/*
 * Inflates the item_menu row layout once and keeps direct references to its image, text and
 * separator views, so callers can set up a row without further lookups. Each setter and show
 * method changes one child view and returns the same instance, so a row is configured as a chain,
 * for example new ItemMenu(ctx).setName(name).showArrowsRight(true). The caller then adds v_root
 * to its own container. Hiding uses GONE rather than INVISIBLE, so hidden parts give up their
 * layout space.
 */
package com.zendarix.yewuzhizhu.android.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;

import root.view.ImageView;

/**
 *
 * 通用list项
 *
 **/
public class ItemMenu {

    /**
     * Root of the inflated row. It is created without a parent, so it only appears once the caller
     * adds it to a view hierarchy.
     */
    public View v_root;
    /**
     * Uses the project's own ImageView type, which supports URL loading; the other image fields
     * are the platform ImageView.
     */
    public ImageView imgv;
    public android.widget.ImageView imgv_new;
    public android.widget.ImageView imgv_right;
    public android.widget.ImageView imgv_arrows_right;
    public View v_top_interval;
    public View v_bottom_interval;
    public View v_top;
    public View v;
    public View v_bottom;
    public TextView textv_name;
    public TextView textv_red;
    public TextView textv_right;

    public ItemMenu(Context context) {
        // With a null parent, the layout params of the XML root are not applied until the view is
        // added to a container.
        v_root = View.inflate(context, R.layout.item_menu, null);
        // Each cast assumes the id in item_menu has that view type. A mismatch throws
        // ClassCastException in the constructor.
        imgv = (ImageView) v_root.findViewById(R.id.imgv);
        imgv_new = (android.widget.ImageView) v_root.findViewById(R.id.imgv_new);
        imgv_right = (android.widget.ImageView) v_root.findViewById(R.id.imgv_right);
        imgv_arrows_right = (android.widget.ImageView) v_root.findViewById(R.id.imgv_arrows_right);
        v_top_interval = v_root.findViewById(R.id.v_top_interval);
        v_bottom_interval = v_root.findViewById(R.id.v_bottom_interval);
        v_top = v_root.findViewById(R.id.v_top);
        v = v_root.findViewById(R.id.v);
        v_bottom = v_root.findViewById(R.id.v_bottom);
        textv_name = (TextView) v_root.findViewById(R.id.textv_name);
        textv_red = (TextView) v_root.findViewById(R.id.textv_red);
        textv_right = (TextView) v_root.findViewById(R.id.textv_right);
    }

    /**
     * Sets the URL and turns on caching in App.CacheDir before download() is called, so the
     * download starts with those settings already in place.
     */
    public ItemMenu setUrl(String url) {
        imgv.setUrl(url);
        imgv.setCache(true);
        imgv.setCacheDir(App.CacheDir);
        imgv.download();
        return this;
    }

    public ItemMenu setName(String name) {
        textv_name.setText(name);
        return this;
    }

    public ItemMenu setRight(String right) {
        textv_right.setText(right);
        return this;
    }

    /**
     * True makes the view VISIBLE and false makes it GONE. The show methods below follow the same
     * pattern, each for the view bound from its own id.
     */
    public ItemMenu showNew(boolean show) {
        if(show) {
            imgv_new.setVisibility(View.VISIBLE);
        } else {
            imgv_new.setVisibility(View.GONE);
        }
        return this;
    }

    public ItemMenu showArrowsRight(boolean show) {
        if(show) {
            imgv_arrows_right.setVisibility(View.VISIBLE);
        } else {
            imgv_arrows_right.setVisibility(View.GONE);
        }
        return this;
    }

    public ItemMenu showRed(boolean show) {
        if(show) {
            textv_red.setVisibility(View.VISIBLE);
        } else {
            textv_red.setVisibility(View.GONE);
        }
        return this;
    }


    /**
     * Toggles the view bound from R.id.v_top_interval. showBottomInterval, showVTop, showV and
     * showVBottom do the same for their own ids.
     */
    public ItemMenu showTopInterval(boolean show) {
        if(show) {
            v_top_interval.setVisibility(View.VISIBLE);
        } else {
            v_top_interval.setVisibility(View.GONE);
        }
        return this;
    }

    public ItemMenu showBottomInterval(boolean show) {
        if(show) {
            v_bottom_interval.setVisibility(View.VISIBLE);
        } else {
            v_bottom_interval.setVisibility(View.GONE);
        }
        return this;
    }

    public ItemMenu showVTop(boolean show) {
        if(show) {
            v_top.setVisibility(View.VISIBLE);
        } else {
            v_top.setVisibility(View.GONE);
        }
        return this;
    }

    public ItemMenu showV(boolean show) {
        if(show) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
        return this;
    }

    public ItemMenu showVBottom(boolean show) {
        if(show) {
            v_bottom.setVisibility(View.VISIBLE);
        } else {
            v_bottom.setVisibility(View.GONE);
        }
        return this;
    }

}
