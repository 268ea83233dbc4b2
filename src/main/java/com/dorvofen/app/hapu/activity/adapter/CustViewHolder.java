/*
 * Wraps a list row's root view for RecyclerView without adding fields or behaviour.
 */
package com.dorvofen.app.hapu.activity.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CustViewHolder extends RecyclerView.ViewHolder {


    public CustViewHolder(View rootView) {
        super(rootView);
    }


}
