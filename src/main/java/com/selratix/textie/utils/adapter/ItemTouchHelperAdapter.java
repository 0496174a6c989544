/*
 * Callbacks for moving a list item to another position or dismissing it.
 */
package com.selratix.textie.utils.adapter;

public interface ItemTouchHelperAdapter {

    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
