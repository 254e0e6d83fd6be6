/*
 * Creates files and directories under the storage root from StorageUtils.getPath; each instance's
 * constructor creates that root if it is absent. Names are appended directly to SDPATH, so callers
 * supply any path separator. write2SDFromInput combines the helpers to copy a stream into a newly
 * created file.
 */
package com.zenbefen.android.community.util;

import com.alsavo.base.context.DDApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    private String SDPATH = StorageUtils.getPath(DDApplication.getApp());

    public String getSDPATH() {
        return SDPATH;
    }

    public FileUtil() {
        File newsFileDir = new File(SDPATH);
        if (!newsFileDir.exists()) {
            newsFileDir.mkdirs();
        }
    }

    /**
     * 在SD卡上创建文件
     */
    public File creatSDFile(String fileName) throws IOException {
        // Plain concatenation: the name is joined to SDPATH with no separator added. If the file
        // already exists, createNewFile leaves it in place and the same File is returned.
        File file = new File(SDPATH + fileName);
        file.createNewFile();
        return file;
    }

    /**
     * 在SD卡上创建目录
     */
    public File creatSDDir(String dirName) {
        File dir = new File(SDPATH + dirName);
        dir.mkdir();
        return dir;
    }

    /**
     * 判断SD卡上的文件是否存在
     */
    public boolean isFileExist(String fileName) {
        File file = new File(SDPATH + fileName);
        return file.exists();
    }

    /**
     * 将一个InputStream里面的数据写入到SD卡中
     */
    public File write2SDFromInput(String path, String fileName, InputStream input) {
        // Copies in 4 KB chunks until read returns 0 or -1; any exception is printed and yields
        // null instead of a file.
        File file = null;
        OutputStream output = null;
        try {
            creatSDDir(path);
            file = creatSDFile(fileName);
            output = new FileOutputStream(file);
            byte buffer[] = new byte[4 * 1024];
            int count;
            while ((count = input.read(buffer)) > 0) {
                output.write(buffer, 0, count);
            }
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        } finally {
            try {
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }
}
