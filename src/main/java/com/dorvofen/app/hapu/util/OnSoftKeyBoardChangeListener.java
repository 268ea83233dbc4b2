/*
 * Callback contract for the soft keyboard showing, with its height, and hiding.
 */
package com.dorvofen.app.hapu.util;

public interface OnSoftKeyBoardChangeListener {
  void keyBoardShow(int height);
  void keyBoardHide();
}
