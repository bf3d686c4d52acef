/*
 * Turns an image file into JPEG bytes below a size limit. compress first decodes the file
 * downsampled toward maxWidth and maxHeight and reads its EXIF rotation. It then lowers the
 * quality and halves the resolution until the output fits maxSizeKb, and finally applies the
 * rotation and encodes one last time. The result is held in outputStream, which getCompressedBytes
 * returns. The setters return this so calls chain, as in
 * setMaxSize(200).compress(f).getCompressedBytes().
 */
package com.elvonia.chat.smacklib.storage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageCompressor {

    private int maxWidth = 480;
    private int maxHeight = 800;
    private int quality = 100;
    /**
     * The limit is in kilobytes of 1024 bytes, compared against the encoded length divided by
     * 1024.
     */
    private int maxSizeKb = 500;
    /**
     * This is the current downsample factor, set by decodeSampledBitmap and doubled by compress.
     */
    private int sampleSize=1;


//----------------------OUT

    private ByteArrayOutputStream outputStream;


    public ImageCompressor setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    public ImageCompressor setMaxSize(int size) {
        this.maxSizeKb = size;
        return this;
    }


    public ImageCompressor compress(File file) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // BitmapFactory returns null for a file it cannot decode, and in that case the compress
        // call below throws.
        Bitmap bitmap = decodeSampledBitmap(file);

        Matrix matrix = null;
        try {
            // If reading EXIF fails, matrix stays null, and createBitmap then copies the pixels
            // without rotating them.
            matrix = getRotationMatrix(file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
        int qa = quality;
        // Lower the quality, then halve the resolution, until the output is below the size limit
        while ((os.toByteArray().length / 1024f) >= this.maxSizeKb) {
            qa -= 5;
            if (qa <=80) {
                BitmapFactory.Options options = new BitmapFactory.Options();

                options.inSampleSize = sampleSize * 2;
                sampleSize = sampleSize * 2;
                // The image is decoded again from the file each time rather than scaled from the
                // previous bitmap. For example, sampleSize 2 becomes 4, which gives half the width
                // and height of the last pass.
                bitmap = BitmapFactory.decodeFile(file.getPath(), options);
                qa = quality;
            }


            // Clearing the buffer makes the size test measure only the latest encode.
            os.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, qa, os);
        }
        os.reset();
        // The rotation is applied only after the size loop and is then encoded at the last quality
        // the loop used.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        bitmap.compress(Bitmap.CompressFormat.JPEG, qa, os);

        outputStream = os;
        return this;
    }

    /**
     * Only the 90, 180 and 270 orientations add a rotation; any other value, including undefined,
     * returns an identity matrix.
     */
    public Matrix getRotationMatrix(File file) throws IOException {
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // 读取图片中相机方向信息
        int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED);
        int degree = 0;
        Matrix matrix = new Matrix();
        switch (ori) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                matrix.postRotate(degree);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                matrix.postRotate(degree);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                matrix.postRotate(degree);
                break;
        }
        return matrix;
    }


    /**
     * The first decode reads only the bounds; sampleSize is saved so compress keeps doubling from
     * it.
     */
    public Bitmap decodeSampledBitmap(File file) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = calculateInSampleSize(options, maxWidth,
                maxHeight);
        sampleSize=options.inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions at or above the target.
     * With a height of 4000, a width of 3000 and a target of 800 by 480, the halves are 2000 and
     * 1500. The factor goes 1, then 2, then 4, and stops because 2000/4 is below 800. The decode
     * is therefore about 1000 by 750.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within both bounds keeps a factor of 1.
        if (height > reqHeight|| width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }


    public int getFileSize(File mFile) {
        int size = 0;
        if (mFile.exists()) {
            try (FileInputStream fis = new FileInputStream(mFile)) {
                // On a freshly opened stream, available() gives the byte count of an ordinary
                // file. The method returns 0 when the file is missing or cannot be read.
                size = fis.available();

                //大小（字节）/1024=大小（KB）/1024=大小（M）
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return size;
    }


    /**
     * Call only after compress, or outputStream is still null.
     */
    public byte[] getCompressedBytes() {
        // toByteArray copies the buffer, so each call returns a new array.
        return outputStream.toByteArray();
    }

}
