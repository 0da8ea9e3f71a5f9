/*
 * Stand-in for the kbeanie image chooser: no registry here serves it. The processor copies the
 * picked image into the app folder and reports the copy.
 */
package com.kbeanie.imagechooser.threads;

import com.kbeanie.imagechooser.api.ChosenImage;

public interface ImageProcessorListener {
    void onProcessedImage(ChosenImage image);

    void onError(String reason);
}
