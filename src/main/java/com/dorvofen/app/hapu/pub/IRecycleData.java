/*
 * Supplies a recycled-view list per view tag and accepts refresh notices.
 */
package com.dorvofen.app.hapu.pub;

import java.util.List;

public interface IRecycleData {

    List getRecycleData(int viewTag);

    void notifyDataSet();
}
