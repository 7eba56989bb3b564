/*
 * Callback for a chosen item, giving the item and its list position.
 */
package com.velrevex.iexuetang.xxmskt.callback;

public interface OnItemClickListener<T> {
    void onItemClick(T itemData, int position);
}
