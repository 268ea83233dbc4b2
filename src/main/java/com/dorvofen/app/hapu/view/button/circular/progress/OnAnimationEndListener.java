/*
 * Package-private callback with one no-argument method signalling an animation's end.
 */
package com.dorvofen.app.hapu.view.button.circular.progress;

interface OnAnimationEndListener {
    void onAnimationEnd();
}
