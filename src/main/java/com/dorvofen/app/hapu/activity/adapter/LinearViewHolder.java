/*
 * Holds one card's child views, looked up once per holder so that each bind can use fields instead
 * of searching again; any id the view lacks, such as in a header view, leaves its field null.
 */
package com.dorvofen.app.hapu.activity.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvofen.app.hapu.R;

public class LinearViewHolder extends RecyclerView.ViewHolder {
    /**
     * Refers to the same view as RecyclerView.ViewHolder.itemView.
     */
    public View itemView;
    public ImageView imgIcon;
    public TextView txtDesc;
    public ImageView imgZan;
    public TextView txtQQName;
    public ImageView imgHead;
    public TextView txtNickName;
    public TextView txtZanCount;
    /**
     * The like tap area; doZan finds imgZan and txtZanCount inside it.
     */
    public LinearLayout contentZan;
    public LinearViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
        txtDesc = (TextView) itemView.findViewById(R.id.txtDesc);
        imgZan = (ImageView) itemView.findViewById(R.id.imgZan);
        txtQQName = (TextView) itemView.findViewById(R.id.txtQQName);
        imgHead = (ImageView) itemView.findViewById(R.id.imgHead);
        txtNickName = (TextView) itemView.findViewById(R.id.txtNickName);
        txtZanCount = (TextView) itemView.findViewById(R.id.txtZanCount);
        contentZan = (LinearLayout)itemView.findViewById(R.id.contentZan);
    }
}
