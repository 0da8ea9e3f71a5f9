/*
 * Stand-in for the kbeanie image chooser: no registry here serves it. The processor copies the
 * picked image into the app folder and reports the copy.
 */
package com.kbeanie.imagechooser.api;

public class ChosenImage {
    private String mFilePathOriginal;

    public String getFilePathOriginal() {
        return mFilePathOriginal;
    }

    public void setFilePathOriginal(String filePathOriginal) {
        mFilePathOriginal = filePathOriginal;
    }
}
