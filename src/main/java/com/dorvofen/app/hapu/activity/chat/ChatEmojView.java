/*
 * Lays out one page of emoji as rows of seven icons inside contentList, with a delete icon in the
 * slot right after the last emoji. list must be assigned before onCreate runs, since the grid is
 * built from it there, and taps go to the listener set through setOnItemClickListener, which must
 * be in place before the first tap.
 */
package com.dorvofen.app.hapu.activity.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.util.emoj.EaseEmojicon;
import com.dorvofen.app.hapu.view.BaseView;

import java.util.List;

public class ChatEmojView extends BaseView {

    public ChatEmojView(Context context) {
        super(context);
    }

    LinearLayout contentList;
    List<EaseEmojicon> list;

    @Override
    public void onCreate() {
        super.onCreate();

        LayoutInflater.from(getContext()).inflate(R.layout.chat_ease_emoj_icon_view, this);

        contentList = findViewById(R.id.contentList);
        contentList.removeAllViews();
        LinearLayout row = null;
        for (int i = 0; i < list.size(); i++) {
            // index is the slot within the current row; a new row is inflated every seventh emoji
            // with all its slots made invisible, so unused trailing slots keep their space but
            // stay blank.
            int index = i%7;
            if (index == 0) {
                row = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.chat_ease_emoj_icon_item_view, null);
                for (int j = 0; j < row.getChildCount(); j++) {
                    row.getChildAt(j).setVisibility(INVISIBLE);
                }
                contentList.addView(row);
            }
            ImageView btn = (ImageView)row.getChildAt(index);
            btn.setImageDrawable(getResources().getDrawable(list.get(i).getIcon()));
            btn.setTag(list.get(i));
            btn.setVisibility(VISIBLE);
            // The index is copied into a final local so each click listener reports its own emoji.
            final int position = i;
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onItemClick(list.get(position));
                }
            });
        }
        // The delete icon takes slot list.size()%7 of the last row: a page of 20 emoji fills rows
        // of 7, 7 and 6, so delete lands in slot 6, the row's last.
        ImageView btn = (ImageView)row.getChildAt(list.size()%7);
        btn.setImageDrawable(getResources().getDrawable(R.drawable.ease_delete_expression));
        btn.setVisibility(VISIBLE);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onDelete();
            }
        });


    }

    // listener
    private ChatEmojViewPager.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(ChatEmojViewPager.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


}
