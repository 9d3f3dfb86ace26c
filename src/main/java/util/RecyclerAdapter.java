package util;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * RecyclerView,RecyclerViewHolder绑定适配器
 * 已实现onCreateViewHolder，onBindViewHolder，getItemCount，getItemViewType方法
 */
public abstract class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
	/**
	 * 获取类型
	 * @param position 当前位置
	 * @param overried 重写标识
	 */
	public abstract int getItemViewType
		(int position,String overried);

	/**
	 * Each framework callback forwards to an abstract overload with an extra String marker.
	 * Subclasses implement the overloads. The marker is always "Override" and carries no data.
	 */
	@Override
	public int getItemViewType
		(int position){

		return getItemViewType(position,"Override");
	}

	/**
	 * 创建RecyclerViewHolder容器
	 * @param parent 上层容器
	 * @param viewType getItemViewType返回类型
	 * @param overried 重写标识
	 */
	public abstract RecyclerView.ViewHolder onCreateViewHolder
		(ViewGroup parent,
		 int viewType,
		 String overried);

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder
		(ViewGroup parent,
		 int viewType){

		return onCreateViewHolder(parent,viewType,"Override");
	}

	/**
	 * 绑定RecyclerViewHolder容器
	 * @param holder RecyclerViewHolder容器
	 * @param position 当前位置
	 * @param overried 重写标识
	 */
	public abstract void onBindViewHolder
		(RecyclerView.ViewHolder holder,
		 int position,
		 String overried);

	@Override
	public void onBindViewHolder
		(RecyclerView.ViewHolder holder,
		 int position){

		onBindViewHolder(holder,position,"Override");
	}

	/**
	 * 获取容器长度
	 * @param overried 重写标识
	 */
	public abstract int getItemCount
		(String overried);

	/**
	 * The count comes only from the subclass overload, so it must match the positions the other
	 * overloads accept.
	 */
	@Override
	public int getItemCount(){

		return getItemCount("Override");
	}

}
