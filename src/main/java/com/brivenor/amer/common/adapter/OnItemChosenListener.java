/*
 * Callback that reports a chosen item by its integer id.
 */
package com.brivenor.amer.common.adapter;

public interface OnItemChosenListener {
    void onItemChosen(int id);
}
