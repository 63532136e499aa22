package com.tordevan;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * Reads text files from local storage, such as the cached area data of ProvinceData.
 */
public class FileIOHelper {
    private static FileIOHelper mInstance = null;

    public static FileIOHelper getInstance() {
        if (mInstance == null) {
            mInstance = new FileIOHelper();
        }
        return mInstance;
    }

    public boolean isFileExist(String filePath) {
        return new File(filePath).isFile();
    }

    /**
     * The whole file as UTF-8 text, or "" when it cannot be read.
     */
    public String readFileSdcard(String filePath) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(filePath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
