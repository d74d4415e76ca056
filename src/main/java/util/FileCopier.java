package util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies files into the hidden folder where Android 10 and above keep hidden videos.
 */
public class FileCopier {

    private static final String HIDDEN_DIR = ".private_videos";

    /** A hidden folder on external storage, made when missing. */
    public static String getHiddenDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), HIDDEN_DIR);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Copies on a background thread, then calls the callback with whether it succeeded. */
    public static void copy(final InputStream in, final String destPath, final PermissionCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    OutputStream out = new FileOutputStream(destPath);
                    try {
                        byte[] buffer = new byte[64 * 1024];
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                        success = true;
                    } finally {
                        out.close();
                        in.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onPermissionResult(success);
            }
        }).start();
    }
}
