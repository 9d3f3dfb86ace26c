/*
 * Gives each fragment a root view that is inflated from getResource only once and then reused.
 * initView runs on that first inflation only, while initData runs on every onActivityCreated.
 * Clicks on views that use the fragment as their listener reach the two-argument onClick together
 * with the fragment's tag.
 */
package com.zendarix.yewuzhizhu.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基础类
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener
{

	private View v_root;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (v_root == null)
		{
			v_root = inflater.inflate(getResource(), container, false);
			initView(v_root);
		}
		return v_root;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The kept root must leave its old parent here, because the next onCreateView returns that
		// same view and adding a view that still has a parent throws.
		if (v_root.getParent() != null)
		{
			((ViewGroup) v_root.getParent()).removeView(v_root);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	@Override
	public void onClick(View view)
	{
		onClick(view, getTag());
	}

	/**
	 * 获取布局
	 */
	public abstract int getResource();

	/**
	 * 初始化控件
	 */
	public abstract void initView(View view);

	/**
	 * 初始化数据
	 */
	public abstract void initData();

	/**
	 * onClick
	 * 
	 * @param view
	 *            控件
	 * @param tag
	 *            Fragment的tag
	 */
	public abstract void onClick(View view, String tag);

}
