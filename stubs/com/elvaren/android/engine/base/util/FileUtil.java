// Stand-in for the render/camera engine (not available here): a file's size in bytes.
package com.elvaren.android.engine.base.util;

import java.io.File;

public class FileUtil {
    public static long getFileSize(String path) {
        return path == null ? 0 : new File(path).length();
    }
}
