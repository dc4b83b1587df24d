/*
 * Callback that receives the position of the row whose remove action was tapped.
 */
package com.calleto.workers.adapter;

public interface OnClickRemoveBankListener {
    public void onClickRemove(int position);
}
