/*
 * Supplies a list for a given view tag and accepts refresh notices.
 */
package com.dorvofen.app.hapu.pub;

import java.util.List;

public interface IData {

    List getData(int viewTag);

    void notifyDataSet();
}
