/*
 * Holds the item view passed to the constructor and returns it through getView.
 */
package util;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewHolder extends RecyclerView.ViewHolder{
	private View viewRoot;

	public RecyclerViewHolder
		(View itemView){

		super(itemView);

		viewRoot=itemView;

	}

	public final View getView(){

		return viewRoot;
	}

}
