/*
 * Base fragment that inflates the layout from getResource only once and keeps that view across
 * view recreation. initView runs only on first inflation. initData runs every time the activity is
 * created.
 */
package root.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class Fragment extends android.support.v4.app.Fragment {

	private View v_root;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(v_root == null) {
			v_root = inflater.inflate(getResource(), container, false);
			initView(v_root);
		}
		return v_root;
	}

	@Override
	public void onDestroyView() {
		// The cached view is detached from its old parent so the next onCreateView can return it
		// for attaching again.
		super.onDestroyView();
		((ViewGroup) v_root.getParent()).removeView(v_root);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	public abstract int getResource();
	
	public abstract void initView(View view);
	
	public abstract void initData();
	
}
