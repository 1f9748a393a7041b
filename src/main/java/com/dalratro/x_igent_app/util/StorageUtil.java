/*
 * Builds paths under an app folder named APP_NAME in external storage and reads, writes, copies
 * and moves files there. Text is appended to files at the folder root, and bitmaps are saved as
 * PNG under an images subfolder; one method saves bitmaps in the app's internal files directory
 * instead. Several methods create missing folders with mkdirs before writing. File-system failures
 * come back as a null path or a false result, with exceptions printed and swallowed. The bitmap
 * writers and the per-folder path lookup are synchronized on the class, so those calls run one at
 * a time.
 */
package com.dalratro.x_igent_app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class StorageUtil {
    /**
     * Folder name placed directly under the external storage root; every external path built in
     * this class starts with it.
     */
    public static final String APP_NAME = "X-Igent";

    /**
     * Example: temp true, typeImage profile and id 42 give <external
     * root>/X-Igent/images/temp/profile/42.png, and temp false drops the temp segment. Only the
     * folder is created here, not the image file, and null is returned when the folder cannot be
     * made.
     */
    public static File generateImageFile(boolean temp, String typeImage, String id) {
        String folderTemp = temp ? "temp/" : "";
        File imageFile;
        String outputPath = getExternalFolderPath() + "/images/" + folderTemp + typeImage + "/";
        File outputFolder = new File(outputPath);
        // exists() is checked first because mkdirs() returns false for a folder that is already
        // there.
        if (outputFolder.exists() || outputFolder.mkdirs())
            imageFile = new File(outputPath + id + ".png");
        else imageFile = null;
        return imageFile;
    }

    /**
     * Collects only plain file names directly inside the app folder; subfolders such as images are
     * skipped. The list is empty when the folder is missing or cannot be read.
     */
    public static ArrayList<String> getFilesName() {
        ArrayList<String> listFiles = new ArrayList<>();
        File sdCardRoot = Environment.getExternalStorageDirectory();
        File yourDir = new File(sdCardRoot, APP_NAME);
        File[] files = yourDir.listFiles();
        // listFiles returns null rather than an empty array for a missing or unreadable folder.
        if (files == null) return listFiles;
        for (File f : files) {
            if (f.isFile()) {
                String name = f.getName();
                listFiles.add(name);
            }
        }
        return listFiles;
    }

    /**
     * Appends data to the named file at the app folder root, creating the folder and file as
     * needed. Existing content is kept because the stream is opened in append mode. If the folder
     * cannot be created, nothing is written and no error is reported.
     */
    public static void writeToExternal(String data, String filename) {
        File folder = new File(Environment.getExternalStorageDirectory(), APP_NAME);
        if (folder.exists() || folder.mkdirs()) {
            FileOutputStream outputStream = null;
            try {
                File output_file = new File(folder + File.separator + filename);
                outputStream = new FileOutputStream(output_file, true);
                // Without a charset argument the writer encodes with the platform default charset.
                OutputStreamWriter myOutWriter = new OutputStreamWriter(outputStream);
                myOutWriter.append(data);
                // Closing the writer flushes its buffered text into the file stream; skipping it
                // could leave the appended data unwritten.
                myOutWriter.close();
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                // A failed append or flush leaves the file stream open.
                if (outputStream != null) try { outputStream.close(); } catch (IOException ignored) { }
            }
        }
    }

    /**
     * Only builds the path string; unlike the overload below, it does not create the folder.
     */
    public static String getExternalFolderPath() {
        return Environment.getExternalStorageDirectory().getPath() + "/" + APP_NAME;
    }

    /**
     * Returns the path of images/folderName under the app folder, creating it if needed. Returns
     * null when the folder cannot be created or an exception is thrown.
     */
    public synchronized static String getExternalFolderPath(String folderName) {
        String path = null;
        try {
            File folder = new File(Environment.getExternalStorageDirectory(), APP_NAME + "/images/" + folderName);
            if (folder.exists() || folder.mkdirs()) {
                path = folder.getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return path;
    }

    /**
     * Writes the bitmap as PNG to the exact path given, first deleting any existing file there. If
     * the old file cannot be deleted, nothing is written and false is returned. The parent folder
     * must already exist, otherwise opening the stream throws and false is returned.
     */
    public synchronized static boolean writeBitmapToExternal(String path, Bitmap bitmap) {
        boolean write = false;
        File file = new File(path);
        if (!file.exists() || file.delete()) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                // PNG compression is lossless, so the quality value 100 has no effect on the
                // output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                write = true;
            } catch (IOException e) {
                e.printStackTrace();
                if (fos != null) try { fos.close(); } catch (IOException ignored) { }
            }
        }
        return write;
    }

    /**
     * Example: folder avatar and fileName 7 write <external root>/X-Igent/images/avatar/7.png
     * after creating the folder; the .png suffix is added here. The nested call re-enters the same
     * class lock, which Java allows.
     */
    public synchronized static boolean writeBitmapToExternal(String folder, String fileName, Bitmap bitmap) {
        boolean write;
        File dir = new File(Environment.getExternalStorageDirectory(), APP_NAME + "/images/" + folder);
        if (dir.exists() || dir.mkdirs()) {
            String path = dir.getPath();
            write = writeBitmapToExternal(path + "/" + fileName + ".png", bitmap);
        } else {
            write = false;
        }
        return write;
    }

    /**
     * Saves under getFilesDir()/Images/folder, using fileName as given with no extension added.
     * The mkdirs result is ignored; if the folder is still missing, opening the stream throws and
     * false is returned.
     */
    public synchronized static boolean writeBitmapToInternal(Context context, String folder, String fileName, Bitmap bitmap) {
        boolean write = false;
        FileOutputStream fos;
        try {
            // openFileOutput takes no path separators, so the folder is made under the files dir.
            File dir = new File(context.getFilesDir(), "Images/" + folder);
            dir.mkdirs();
            fos = new FileOutputStream(new File(dir, fileName));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            write = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return write;
    }

    /**
     * With copy true the bytes are copied and any existing target is overwritten; with copy false
     * the source is renamed to the target. Returns false when a source to copy is missing, when
     * the rename fails, or on any exception.
     */
    public static boolean copyFile(File fileSource, File fileTarget, boolean copy) {
        // Starts true, so only the failure paths below need to clear it.
        boolean done = true;
        InputStream in = null;
        OutputStream out = null;
        try {
            if (copy) {
                if (fileSource.exists()) {
                    in = new FileInputStream(fileSource);
                    out = new FileOutputStream(fileTarget);

                    // Copies in 1024-byte chunks until read returns -1 at end of file. Example: a
                    // 2500-byte file is written as 1024, 1024 and 452 bytes.
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    out.close();
                } else done = false;
            } else {
                // renameTo reports failure by returning false rather than throwing, for example
                // when the target lies on another file system.
                if (fileSource.renameTo(fileTarget))
                    Logger.d("Move Successfull from:" + fileSource.getPath() + "; To:" + fileTarget.getPath());
                else {
                    Logger.d("Move UnSuccessfull from:" + fileSource.getPath() + "; To:" + fileTarget.getPath());
                    done = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            done = false;
            // A failed read or write leaves the streams open.
            if (in != null) try { in.close(); } catch (IOException ignored) { }
            if (out != null) try { out.close(); } catch (IOException ignored) { }
        }
        return done;
    }

    /**
     * With an empty pathFolderTarget, target is a full path; otherwise target is a name inside
     * that folder, created if needed. copy=true copies, copy=false moves.
     */
    public static boolean copyFile(String source, String pathFolderTarget, String target, boolean copy) {
        // Starts false, so a target folder that cannot be created, or any exception, yields false.
        boolean done = false;
        try {
            File fileSource = new File(source);
            File fileTarget;
            // isEmpty treats null and whitespace-only strings as empty, so target is then used as
            // the full path.
            if (StringUtil.isEmpty(pathFolderTarget))
                fileTarget = new File(target);
            else {
                File folderTarget = new File(pathFolderTarget);
                if (folderTarget.exists() || folderTarget.mkdirs())
                    fileTarget = new File(folderTarget.getPath() + File.separator + target);
                else
                    return done;
            }
            done = copyFile(fileSource, fileTarget, copy);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return done;
    }
}
