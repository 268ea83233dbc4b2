/*
 * Called with a menu and its row position so the implementer can add items.
 */
package com.dorvofen.app.hapu.view.swipeListview;

/**
 * 为一行生成侧滑菜单
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu, int position);
}
