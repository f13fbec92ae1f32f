/*
 * Static helpers for files on Android: listing, copying, moving and deleting files and trees,
 * building unique paths, reading extensions, formatting sizes and publishing images to the media
 * library. The move helpers chain the others: moveFile runs copyFile and then deletePathSafe, and
 * moveDirectory runs copyDirectory and then deletePath, deleting only after the copy reports
 * success. The class keeps no state, and copyFile, copyDirectory, moveFile and saveImageToGallery
 * report failure by returning false.
 */
package com.selnotec.imageeditor.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Formatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
    /**
     * 通知媒体库更新文件
     *
     * @param context  上下文对象
     * @param filePath 更新文件路径
     */
    public static void notifyMediaScan(Context context, String filePath) {
        // Reports the path through a broadcast carrying a file URI, while scanImageFile asks the
        // scanner directly through MediaScannerConnection.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(filePath));
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * 遍历一个目录获取目录下所有文件路径列表,不进入子目录递归
     *
     * @param targetPath 遍历的目录路径
     * @return 返回的路径列表
     */
    public static List<String> listFilePaths(String targetPath) {
        List<String> filePathList = new ArrayList<String>();
        File file = new File(targetPath);
        // listFiles gives null when the path is missing, is not a directory or can't be read, and
        // each of these yields an empty list.
        File[] fileList = file.listFiles();
        if (fileList == null)
            return filePathList;
        for (File f : fileList) {
            // Subdirectories are skipped, not entered, and entries keep the order listFiles
            // returns, which is not guaranteed to be sorted.
            if (!f.isDirectory()) {
                filePathList.add(f.getPath());
            }
        }
        return filePathList;
    }

    /**
     * 拷贝文件
     *
     * @param srcPath 源文件名
     * @param dstPath 拷贝到目标文件
     * @return 拷贝成功true 失败false
     */
    public static boolean copyFile(String srcPath, String dstPath) {
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(dstPath)) {
            return false;
        }
        // Equal paths return early because opening an output stream on the source would truncate
        // it before it is read.
        if (srcPath.equals(dstPath)) {
            return true;
        }
        try {
            int bytesRead; // 读取的字节数
            File oldfile = new File(srcPath);
            if (!oldfile.exists()) {
                return false;
            }
            // The destination is opened only after the source, so a source that can't be read
            // leaves it untouched; an existing destination is overwritten.
            try (InputStream in = new FileInputStream(srcPath);
                 FileOutputStream fs = new FileOutputStream(dstPath)) {
                byte[] buffer = new byte[1444];
                while ((bytesRead = in.read(buffer)) != -1) {
                    fs.write(buffer, 0, bytesRead);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 将制定目录下的所有文件拷贝到另一个目录下
     *
     * @param srcPath  被拷贝的目录
     * @param destPath 目标目录
     * @return 拷贝成功true 失败false
     */
    public static boolean copyDirectory(String srcPath, String destPath) {
        try {
            (new File(destPath)).mkdirs(); // 如果文件夹不存在 则建立新文件夹
            File srcDir = new File(srcPath);
            // list returns null when srcPath is not a readable directory; fileNames.length then
            // throws and the catch returns false.
            String[] fileNames = srcDir.list();
            File temp = null;
            for (int i = 0; i < fileNames.length; i++) {
                if (srcPath.endsWith(File.separator)) {
                    temp = new File(srcPath + fileNames[i]);
                } else {
                    temp = new File(srcPath + File.separator + fileNames[i]);
                }
                if (temp.isFile()) {
                    try (FileInputStream input = new FileInputStream(temp);
                         FileOutputStream output = new FileOutputStream(destPath + "/" +
                                 temp.getName())) {
                        byte[] b = new byte[1024 * 64];
                        int len;
                        while ((len = input.read(b)) != -1) {
                            output.write(b, 0, len);
                        }
                        output.flush();
                    }
                }
                if (temp.isDirectory()) {// 如果是子文件夹
                    // Subdirectories recurse with "/" joins. The first one that fails stops the
                    // loop with false, and the entries already copied stay in destPath.
                    if (!copyDirectory(srcPath + "/" + fileNames[i], destPath + "/" + fileNames[i])) {
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 删除一个文件夹下面的内容,包括它的所有子文件夹
     */
    public static void deleteContents(File dirFile) {
        // dirFile itself is kept; only what it holds is removed.
        if (dirFile == null || !dirFile.exists()) {
            return;
        }
        File[] files = dirFile.listFiles();
        if ((files == null) || (files.length == 0)) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            // A subdirectory is emptied first because File.delete fails on a non-empty directory;
            // the results of delete are not checked.
            if (files[i].isDirectory()) {
                deleteContents(files[i]);
                files[i].delete();
            } else {
                files[i].delete();
            }
        }
    }

    /**
     * 递归删除文件夹或者文件
     */
    public static void deleteRecursive(File fileOrDirectory) {
        // fileOrDirectory must not be null. For a plain file listFiles returns null, so only the
        // final delete runs.
        File[] children = fileOrDirectory.listFiles();
        if (fileOrDirectory.isDirectory() && children != null) {
            for (File child : children) {
                deleteRecursive(new File(child.getAbsolutePath()));
            }
        }
        // Runs after the children are gone, since a directory must be empty to be deleted.
        fileOrDirectory.delete();
    }

    /**
     * 递归删除文件夹或者文件
     */
    public static void deletePath(String filePath) {
        deleteRecursive(new File(filePath));
    }

    /**
     * 安全删除文件夹或者文件
     */
    public static void deleteRecursiveSafe(File fileOrDirectory) {
        // A missing path is ignored, and unlike deleteRecursive the type is checked before
        // anything is listed.
        if (!fileOrDirectory.exists()) return;
        if (fileOrDirectory.isFile()) {
            fileOrDirectory.delete();
        } else if (fileOrDirectory.isDirectory()) {
            final File[] files = fileOrDirectory.listFiles();
            // An empty directory, or one whose listing fails, is deleted directly.
            if (files == null || files.length == 0) {
                fileOrDirectory.delete();
            } else {
                for (File child : files) {
                    deleteRecursiveSafe(child);
                }
                fileOrDirectory.delete();
            }
        }
    }

    /**
     * 安全递归删除对应路径的文件夹或者文件
     */
    public static void deletePathSafe(String filePath) {
        deleteRecursiveSafe(new File(filePath));
    }

    /**
     * 把文件大小格式化成人能看懂的大小
     */
    public static String formatByteSize(long size) {

        // Zero or a negative size returns "0K" without any division.
        if (size <= 0) {
            return "0K";
        }

        double value = size;
        // 先换算成kb来看大小
        value = value / 1024;

        // The lower bound always holds here since size is positive, so any size under 1024 is
        // shown in bytes, e.g. 500 gives "500.00Byte".
        if (value < 1 && value > 0) {
            // 如果小于1KB, 那么用Byte显示
            return String.format("%.2fByte", value * 1024.0);
        }

        // Each step divides again and reports the previous unit once the next would fall below 1,
        // e.g. 1536 gives "1.50K" and 5242880 gives "5.00M".
        value = value / 1024;
        if (value < 1) {
            return String.format("%.2fK", value * 1024.0);
        }

        value = value / 1024;
        if (value < 1) {
            return String.format("%.2fM", value * 1024.0);
        }

        value = value / 1024;
        if (value < 1) {
            return String.format("%.2fG", value * 1024.0);
        }

        // 最高单位TB
        value = value / 1024;
        // Anything from 1024 G upward stays in T with no larger unit, e.g. 2 TiB gives "2.00T".
        // String.format uses the default locale, so the decimal mark can be a comma.
        return String.format("%.2fT", value * 1024.0);
    }

    /**
     * 格式化文件大小
     *
     * @param context     上下文
     * @param fileSize    文件大小
     * @return 返回格式化后的文件大小字符串
     */
    public static String formatFileSize(Activity context, long fileSize) {
        // The platform Formatter picks the unit and localizes the text through the context.
        return Formatter.formatFileSize(context, fileSize);
    }

    /**
     * 根据FILE文件得到文件大小，并转换为K,M等用户易读的格式
     */
    public static String formatFileObjectSize(Activity context, File destFile) {
        // File.length returns 0 for a missing file, so a missing file is formatted as zero.
        return Formatter.formatFileSize(context, destFile.length());
    }

    /**
     * 根据文件名得到文件大小，并转换为K,M等用户易读的格式
     */
    public static String formatFilePathSize(Activity context, String fileLocation) {
        File destFile = new File(fileLocation);
        return Formatter.formatFileSize(context, destFile.length());
    }


    /**
     * 生成一个唯一的文件路径(重名+1)
     *
     * @param dirPath  文件所在目录
     * @param fileName 文件名(不带后缀)
     * @param suffix   文件后缀
     */
    public static String generateUniquePath(String dirPath, String fileName, String suffix) {
        // Tries the plain name first, then numbered names. In "/d" with "a" and "jpg" it checks
        // "/d/a.jpg", then "/d/a(1).jpg", "/d/a(2).jpg" and so on, and returns the first that does
        // not exist; nothing is created.
        String path = dirPath + "/" + fileName + "." + suffix;

        int i = 1;
        while (FileUtils.fileExists(path)) {
            path = dirPath + "/" + fileName + "(" + (i++) + ")." + suffix;
        }
        return path;
    }

    /**
     * 获取文件扩展名
     *
     * @param file 要获取扩展名的文件
     * @return 文件的扩展名，如果没有返回null
     */
    public static String getFileExtension(File file) {
        return getExtensionFromName(file.getName());
    }

    /**
     * 获取文件或者文件名的文件扩展名
     */
    public static String getExtensionFromName(String filename) {
        if (filename == null) {
            return null;
        }
        try {
            String lowerCase = filename.toLowerCase();
            // Lowercases and takes the text after the last dot: "Photo.JPG" gives "jpg",
            // "a.tar.gz" gives "gz", and a name without a dot gives null.
            if (lowerCase.lastIndexOf(".") < 0) return null;
            return lowerCase.substring(lowerCase.lastIndexOf(".") + 1);
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * 获取文件路径中文件名(不带后缀)
     */
    public static String getFileNameWithoutExtension(String path) {
        String filename = new File(path).getName();
        // Cuts at the first dot, not the last as the extension helpers do, so "a.tar.gz" gives
        // "a".
        return filename.indexOf(".") > -1 ? filename.substring(0, filename.indexOf(".")) : filename;

    }

    /**
     * 获取文件或者文件名的文件扩展名
     *
     * @return 返回的扩展名不包含"."分隔符
     */
    public static String getSuffix(String filename) {
        if (filename == null) {
            return null;
        }
        try {
            // Gives the same result as getExtensionFromName for every input.
            String lowerCase = filename.toLowerCase();
            if (lowerCase.lastIndexOf(".") < 0) return null;
            return lowerCase.substring(lowerCase.lastIndexOf(".") + 1);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * 判断外部存储能否读写
     */
    public static boolean isExternalStorageMounted() {
        // True only for the MEDIA_MOUNTED state; a read-only mount reports a different state and
        // gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 判断指定路径文件是否存在
     *
     * @param path 文件路径
     */
    public static boolean fileExists(String path) {
        // A null path makes the File constructor throw, and exists can throw a SecurityException;
        // both are caught and read as absent.
        try {
            boolean exists = new File(path).exists();
            if (!exists) return false;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 移动文件
     *
     * @param srcPath  原文件名
     * @param destPath 移到到路径
     */
    public static boolean moveFile(String srcPath, String destPath) {
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(destPath)) {
            return false;
        }
        // Equal paths count as already moved, and nothing is touched.
        if (srcPath.equals(destPath)) {
            return true;
        }
        if (!copyFile(srcPath, destPath)) {
            return false;
        }
        // The comparison ignores case, so for "/a/X.jpg" and "/a/x.jpg" the copy is made but the
        // source is not deleted.
        if (!srcPath.toLowerCase().equals(destPath.toLowerCase()))
            deletePathSafe(srcPath);
        // true is returned only when copyFile reported success.
        return true;
    }

    /**
     * 移动一个目录下面所有的文件到另外一个目录
     *
     * @param srcPath  原目录
     * @param destPath 目标目录
     */
    public static void moveDirectory(String srcPath, String destPath) {
        // The source is deleted only after a complete copy, including its root directory.
        if (copyDirectory(srcPath, destPath)) {
            deletePath(srcPath);
        }
    }


    /**
     * 生成文件路径,从res/raw目录下
     *
     * @param ctx      上下文对象
     * @param resId    res/raw下文件的id
     * @param destFile 生成的文件路径
     */
    public static void copyRawResourceToFile(Context ctx, int resId, String destFile) {
        InputStream is = ctx.getResources().openRawResource(resId);
        // The raw resource stream is handed to writeStreamToFile, which closes it; when destFile
        // already exists nothing is copied.
        writeStreamToFile(destFile, is);
    }

    /**
     * 生成文件路径
     *
     * @param filePath 生成文件路径
     * @param is       数据流
     */
    public static void writeStreamToFile(String filePath, InputStream is) {
        File file = new File(filePath);
        // 将数据流写到目标文件,文件已存在则跳过
        try (InputStream in = is) {
            if (!file.exists()) {
                // A failure to create the file also lands in the inner catch before reaching the
                // outer handlers, which print it; the caller gets no error signal.
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    byte[] buffer = new byte[1024];
                    int length = 0;
                    while ((length = in.read(buffer)) != -1) {
                        fos.write(buffer, 0, length);
                    }
                    fos.flush();
                } catch (IOException e) {
                    // A partial file is removed, so a later call does not skip it as written.
                    file.delete();
                    throw e;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知媒体数据库更新数据
     */
    public static void scanImageFile(Context context, String path) {
        // Null MIME types let the scanner take the type from the extension, and with a null
        // callback the result isn't reported.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * 目标文件不存在时,将源文件重命名为目标文件名.
     *
     * @param fileName    源文件名
     * @param newFileName 目标文件名
     */
    public static void renameIfAbsent(String fileName, String newFileName) {
        File file = new File(fileName);
        File newFile = new File(newFileName);
        // An existing target is never replaced. renameTo's result is ignored, so a failed rename
        // or a missing source passes silently.
        if (!newFile.exists()) {
            file.renameTo(newFile);
        }
    }

    /**
     * 保存图片到相册
     *
     * @param context        上下文对象
     * @param imageFilepath 图片路径
     */
    public static boolean saveImageToGallery(Context context, String imageFilepath) {
        if (context == null || TextUtils.isEmpty(imageFilepath)) {
            return false;
        }

        // The gallery name comes from the current epoch milliseconds, and the MIME type is
        // declared as JPEG whatever the source bytes are, since they are copied unchanged.
        String saveFileName = System.currentTimeMillis() + ".jpg";
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();

        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, saveFileName);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // DATE_ADDED is stored in seconds, hence the division of milliseconds by 1000.
        contentValues.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);

        // From Android 10 the image goes through a MediaStore row under DCIM and is written into
        // its URI; older versions write a file straight into the public DCIM directory and then
        // scan it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
            Uri insertUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (insertUri == null) {
                return false;
            }

            try (InputStream fis = new FileInputStream(imageFilepath);
                 OutputStream os = contentResolver.openOutputStream(insertUri)) {

                // openOutputStream can return null; throwing here routes that case to the catch
                // that removes the inserted row.
                if (os == null) {
                    throw new IOException("Failed to open output stream for uri: " + insertUri);
                }

                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = fis.read(buffer)) != -1) {
                    os.write(buffer, 0, bytesRead);
                }
                return true;

            } catch (IOException e) {
                e.printStackTrace();
                // Any read or write failure, a missing source file included, removes the row so no
                // empty gallery entry is left.
                contentResolver.delete(insertUri, null, null);
                return false;
            }

        } else {
            File imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

            if (!imagesDir.exists() && !imagesDir.mkdirs()) {
                return false;
            }

            File imageFile = new File(imagesDir, saveFileName);

            try (InputStream fis = new FileInputStream(imageFilepath);

                 OutputStream os = new FileOutputStream(imageFile)) {

                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = fis.read(buffer)) != -1) {
                    os.write(buffer, 0, bytesRead);
                }

            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            // The scan runs only after a complete copy and uses an explicit JPEG type, so the new
            // file shows in the media library.
            MediaScannerConnection.scanFile(
                    context,
                    new String[]{imageFile.getAbsolutePath()},
                    new String[]{"image/jpeg"},
                    null
            );
            return true;
        }
    }
}
