package com.android.zouni.common;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.android.zouni.ui.ZouniApp;

import java.io.File;

/**
 * Logging, toasts and file removal used all over the app.
 */
public class ToolUtils {

    public static void printLog(String msg) {
        Log.d(ZouniApp.TAG, msg);
    }

    /**
     * Callable from any thread: the toast is always posted to the main looper.
     */
    public static void showToast(final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ZouniApp.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(int resId) {
        showToast(ZouniApp.getContext().getString(resId));
    }

    /**
     * Deletes a file, or a folder with everything in it. Null, empty or missing is a no-op.
     */
    public static void deleteFile(String path) {
        if (path == null || path.isEmpty()) {
            return;
        }
        deleteFile(new File(path));
    }

    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        if (!file.delete()) {
            printLog("[ToolUtils.deleteFile]fail:" + file.getAbsolutePath());
        }
    }
}
