/*
 * Saves a remote image into the app's image folder and registers it with the gallery. saveImage
 * starts an AsyncTask. In the background, Glide downloads the original-size file into its cache
 * and the file is copied to a timestamped .jpg. Back on the main thread, an existing copy is added
 * to the gallery and a toast names the folder; any failure shows a failure toast. copyFile and
 * insertToGallery are static and can be called on their own.
 */
package app.com.kk_patient.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.Toast;

import app.com.kk_patient.AppConfig;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImageSaver {

    private static ImageSaver instance;

    /**
     * Created lazily on first call.
     */
    public static ImageSaver getInstance() {
        if (instance == null) {
            instance = new ImageSaver();
        }
        return instance;
    }

    public void saveImage(final Context context, final String imgUrl) {
        new SaveImageTask(context).execute(imgUrl);
    }

    /**
     * Silently does nothing if the source is missing; a failure during copy closes the streams
     * and removes the partial file, so no target file is left.
     */
    public static void copyFile(File sourceFile, String targetPath) {
        try {
            // 如果源文件存在，创建一个以文件
            if (sourceFile.exists()) {
                try (InputStream inStream = new FileInputStream(sourceFile);
                     FileOutputStream fs = new FileOutputStream(targetPath)) {
                    // 将读取的字节写入文件对象
                    byte[] data = new byte[1024];
                    // read returns -1 at end of stream; only the bytes actually read are written,
                    // so a short last chunk isn't padded.
                    int read = -1;
                    // 读入文件对象读出文件内容，写入新创建的文件
                    while ((read = inStream.read(data)) != -1) {
                        fs.write(data, 0, read);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("复制文件操作出错");
            e.printStackTrace();
            new File(targetPath).delete();
        }
    }

    /**
     * Two separate steps: a media scan of the path with an empty completion callback, then an
     * insert into the image store under the given title. A missing file only prints a stack trace.
     */
    public static void insertToGallery(Context context, String pathName, String name) {
        // 最后通知图库更新
        MediaScannerConnection.scanFile(context,
                new String[]{pathName}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String s, Uri uri) {
                    }
                });

        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), pathName, name, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    private class SaveImageTask
            extends AsyncTask<String, Void, File> {

        private final Context context;

        public SaveImageTask(Context context) {
            this.context = context;
        }

        @Override
        protected File doInBackground(String... params) {
            return download(params);
        }

        @Override
        protected void onPostExecute(File result) {
            showSaveResult(result);
        }

        protected File download(String... params) {
            String url = params[0];
            try {
                // get() blocks until the download ends, which is allowed because this runs on the
                // background thread; a failure throws and leads to a null result.
                File file = Glide.with(context)
                        .downloadOnly()
                        .load(url)
                        .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .get();
                // The folder and any missing parents are created on first use.
                File path = new File(AppConfig.imageDir);
                if (!path.exists()) {
                    path.mkdirs();
                }
                // Name is a fixed prefix plus the current time in milliseconds, always with a .jpg
                // extension whatever the downloaded format.
                File resultFile = new File(path, "kk_patient" + System.currentTimeMillis() + ".jpg");
                copyFile(file, resultFile.getPath());
                // Returned even if copyFile wrote nothing, which is why showSaveResult checks that
                // the file exists.
                return resultFile;
            } catch (Exception e) {
                return null;
            }
        }

        protected void showSaveResult(File file) {
            // Runs on the main thread, where toasts must be shown.
            if (file != null && file.exists()) {
                insertToGallery(context, file.getPath(), file.getName());
                Toast.makeText(context, "图片已保存到" + file.getParent(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "图片保存失败", Toast.LENGTH_LONG).show();
            }
        }
    }
}
