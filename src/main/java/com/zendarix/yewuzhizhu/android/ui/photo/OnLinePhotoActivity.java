/*
 * Lists network images in a three-column grid, with the URLs from the "Url" extra and the title
 * from "Title". Each cell is a square ImageView that downloads a suffixed thumbnail URL into
 * App.CacheDir. Tapping a cell opens GalleryActivity with the unsuffixed URL array and the tapped
 * index under the "Positio" key.
 */
package com.zendarix.yewuzhizhu.android.ui.photo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.zendarix.yewuzhizhu.android.App;
import com.zendarix.yewuzhizhu.android.R;
import com.zendarix.yewuzhizhu.android.ui.BaseActivity;

import root.view.ImageView;

import util.RecyclerAdapter;
import util.RecyclerViewHolder;

import view.RecyclerView;

/**
 * 网络图片列表查看
 * 
 */
public class OnLinePhotoActivity extends BaseActivity {
	/**
	 * Filled in initData before the adapter is set; the adapter reads its length and indexes it by
	 * position.
	 */
	private String[] mUrl;

	private View vBack;
	private RecyclerView rvPhoto;

	@Override
	public String getBaseAction() {
		return "OnLinePhotoActivity";
	}

	@Override
	public void onCreate(Bundle mSavedInstanceState, String mAction) {
		setContentView(R.layout.activity_photo);
	}

	@Override
	public void onDestroy(String mAction) {

	}

	@Override
	public void onClick(View v, String mAction) {
		if (v == vBack) {
			finish();
		}
	}

	@Override
	public void initView() {
		vBack = getTopBackView();
		vBack.setOnClickListener(this);

		rvPhoto = (RecyclerView) findViewById(R.id.rv_photo);
		rvPhoto.setLayoutManager(new GridLayoutManager(this, 3));
	}

	@Override
	public void initData() {
		mUrl = getIntent().getExtras().getStringArray("Url");
		setTopTitle(getIntent().getExtras().getString("Title"));

		rvPhoto.setAdapter(new PhotoAdapter());
	}

	class PhotoAdapter extends RecyclerAdapter {
		@Override
		public int getItemCount(String mAction) {
			return mUrl.length;
		}

		@Override
		public int getItemViewType(int position, String mAction) {
			// There is only one view type, so onCreateViewHolder always builds an ItemViewHolder.
			return 0;
		}

		@Override
		public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder mRecyclerViewHolder, final int position, String mAction) {
			if (mRecyclerViewHolder instanceof ItemViewHolder) {
				ImageView imgv = ((ItemViewHolder) mRecyclerViewHolder).imgv;
				// Each side is a third of the grid width less 3dp; e.g. for a 1080 px grid where
				// dip2px(3) gives 9, the side is 360 - 9 = 351 px.
				int widthOrHeight = rvPhoto.getWidth() / 3 - App.DensityUtil.dip2px(3);
				// Cleared first so that a recycled holder does not show the previous cell's image
				// while the new one downloads.
				imgv.setImageBitmap(null);
				imgv.getLayoutParams().width = widthOrHeight;
				imgv.getLayoutParams().height = widthOrHeight;
				imgv.setCacheDir(App.CacheDir);
				imgv.setCache(true);
				imgv.setCropCenter(true);
				imgv.setMaxWidthOrHeight(widthOrHeight);
				// The suffix is added only for grid cells; the gallery gets the plain URLs.
				imgv.setUrl(mUrl[position].concat("@2o_0l_240w_80q"));
				imgv.download();
				imgv.setOnTouchClickListener(new ImageView.OnTouchClickListener() {
					@Override
					public void onDown(ImageView view) {
					}

					@Override
					public void onClick(ImageView view) {
						Intent intent = new Intent(App.getContext(), GalleryActivity.class);
						intent.putExtra("Url", mUrl);
						// The final position captured here becomes the gallery's start index.
						intent.putExtra("Positio", position);
						startActivity(intent);
					}
				});
			}

		}

		@Override
		public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup mViewGroup, final int mViewType, String mAction) {
			View v = View.inflate(mViewGroup.getContext(), R.layout.item_photo, null);
			RecyclerViewHolder holder = new ItemViewHolder(v);
			return holder;
		}

		public final class ItemViewHolder extends RecyclerViewHolder {
			public ImageView imgv;

			public ItemViewHolder(View v) {
				super(v);
				imgv = (ImageView) v.findViewById(R.id.imgv);
			}
		}

	}

}
