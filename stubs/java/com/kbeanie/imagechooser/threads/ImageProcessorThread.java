/*
 * Stand-in for the kbeanie image chooser: no registry here serves it. The processor copies the
 * picked image into the app folder and reports the copy.
 */
package com.kbeanie.imagechooser.threads;

import android.content.Context;

import com.kbeanie.imagechooser.api.ChosenImage;

import java.io.File;
import java.nio.file.Files;

/**
 * Copies the image into the folder (under the app's files dir) on its own thread and reports the
 * copy to the listener from that thread. No thumbnails are made: no caller reads them.
 */
public class ImageProcessorThread extends Thread {
    private final String mFilePath;
    private final String mFolderName;
    private ImageProcessorListener mListener;
    private Context mContext;

    public ImageProcessorThread(String filePath, String folderName, boolean shouldCreateThumbnails) {
        mFilePath = filePath;
        mFolderName = folderName;
    }

    public void setListener(ImageProcessorListener listener) {
        mListener = listener;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public void run() {
        try {
            File source = new File(mFilePath);
            File folder = new File(mContext.getFilesDir(), mFolderName);
            folder.mkdirs();
            File copy = new File(folder, System.currentTimeMillis() + "_" + source.getName());
            Files.copy(source.toPath(), copy.toPath());
            ChosenImage image = new ChosenImage();
            image.setFilePathOriginal(copy.getAbsolutePath());
            mListener.onProcessedImage(image);
        } catch (Exception e) {
            mListener.onError(e.toString());
        }
    }
}
