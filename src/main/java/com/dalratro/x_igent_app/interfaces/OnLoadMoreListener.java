/*
 * Single-method callback contract that receives one boolean flag.
 */
package com.dalratro.x_igent_app.interfaces;

public interface OnLoadMoreListener {
	void onLoadMore(boolean isLoadMore);
}
