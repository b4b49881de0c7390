package com.altaro.boss.preview;

/**
 * One capture request: which results are wanted and the flash mode to shoot with.
 */
public class CameraCapture {

    final boolean needBitmap;
    final boolean needByteArray;
    final String flashMode;

    CameraCapture(boolean needBitmap, boolean needByteArray, String flashMode) {
        this.needBitmap = needBitmap;
        this.needByteArray = needByteArray;
        this.flashMode = flashMode;
    }
}
