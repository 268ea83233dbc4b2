/*
 * Only setters here, so nothing reads these options back; the library's class also has getters.
 */
package com.zxinglibrary.bean;

import java.io.Serializable;

/**
 * Stand-in for the zxing scanner library (not served): the options of the capture screen.
 */
public class ZxingConfig implements Serializable {
    private boolean playBeep = true;
    private boolean shake = true;
    private boolean showAlbum = true;
    private boolean showFlashLight = true;
    private boolean showbottomLayout = true;
    private int scanLineColor;

    public void setPlayBeep(boolean playBeep) {
        this.playBeep = playBeep;
    }

    public void setShake(boolean shake) {
        this.shake = shake;
    }

    public void setShowAlbum(boolean showAlbum) {
        this.showAlbum = showAlbum;
    }

    public void setShowFlashLight(boolean showFlashLight) {
        this.showFlashLight = showFlashLight;
    }

    public void setShowbottomLayout(boolean showbottomLayout) {
        this.showbottomLayout = showbottomLayout;
    }

    public void setScanLineColor(int scanLineColor) {
        this.scanLineColor = scanLineColor;
    }
}
