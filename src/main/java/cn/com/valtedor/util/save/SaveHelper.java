/*
 * Reads and writes plain-text cache files in one directory under the app's files directory, picked
 * once by the constructor from isInstance and created if absent. Subclasses build the file names,
 * and every method resolves them against the same path. The save, read and delete methods are
 * synchronized per helper instance.
 */
package cn.com.valtedor.util.save;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Each instance keeps the directory its constructor chose.
 */
public abstract class SaveHelper {
    protected String path;
    protected static String UNSAVJ;

    private Context mContext;

    public SaveHelper(Context c, boolean isInstance) {
        this.mContext = c;
        if (isInstance) {
            path = this.mContext.getFilesDir() + "/savj";
        } else {
            path = this.mContext.getFilesDir() + "/unsavj";
        }
        File file = new File(path);

        if (!file.exists()) {
            // mkdirs also creates missing parents; its result is ignored, so a failure only
            // surfaces later as an IOException from saveFile.
            file.mkdirs();
        }
    }

    /**
     * 保存到本地
     * 
     * @param filename
     * @param src
     * @throws IOException
     */
    public synchronized void saveFile(String filename, String src)
            throws IOException {

        File file = new File(path, filename);
        // Deleting and recreating the file means each save replaces the previous content instead
        // of appending.
        if (file.exists()) {
            file.delete();
        }
        file.createNewFile();
        FileOutputStream out = new FileOutputStream(new File(path, filename));
        // Uses the platform default charset, matching the reader in getFile, so text round-trips
        // on the same device.
        OutputStreamWriter outws = new OutputStreamWriter(out);

        try {
            outws.write(src);
            outws.flush();
        } finally {
            outws.close();
            out.close();
        }
    }

    /**
     * 获取本地数据
     * 
     * @param filename
     * @return
     */
    public synchronized String getFile(String filename) {
        File file = new File(path, filename);
        FileInputStream in = null;
        InputStreamReader inr = null;
        StringBuffer sb = new StringBuffer();
        try {
            in = new FileInputStream(file);
            inr = new InputStreamReader(in);
            char[] buff = new char[1024];
            int len;
            while ((len = inr.read(buff)) != -1) {
                sb.append(buff, 0, len);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inr != null) {
                try {
                    inr.close();
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * 清除文件
     * 
     * @param filenames
     */
    protected synchronized void deleteFiles(String[] filenames) {
        for (String f : filenames) {
            File file = new File(path, f);
            // The result of delete is ignored, so names that don't exist are skipped silently.
            file.delete();
        }

    }

    /**
     * 判断文件是否存在
     * 
     * @param filename
     * @return
     */
    public boolean isExists(String filename) {
        File file = new File(path, filename);
        return file.exists();
    }
}
