/*
 * Starts the system picker or the camera with startActivityForResult, leaving the result to the
 * caller's onActivityResult under the given request code. It also decodes a chosen Uri into a
 * memory-bounded bitmap for the crop view.
 */
package com.rentetor.picture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.rentetor.SDkLoger;

import java.io.InputStream;

/**
 * Asks the gallery or the camera for a picture, and decodes it at a size the crop screen holds.
 */
public class PhotoUtils {

    public static void openPic(Activity activity, int requestCode) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("image/*");
        activity.startActivityForResult(photoPickerIntent, requestCode);
    }

    public static void takePicture(Activity activity, Uri imageUri, int requestCode) {
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full photo into imageUri, so it needs write permission on that
        // Uri, and the picture is read back from imageUri rather than from the result.
        intentCamera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        activity.startActivityForResult(intentCamera, requestCode);
    }

    /**
     * Decodes the image, halving it until it is no larger than twice the screen on each side.
     * Returns null when it can't be read.
     */
    public static Bitmap getBitmapFromUri(Uri uri, Context context) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions and allocates no pixels.
            options.inJustDecodeBounds = true;
            InputStream input = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(input, null, options);
            input.close();
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int sampleSize = 1;
            // Doubling the divisor keeps inSampleSize a power of two. For example, a 4000x3000
            // photo on a 1080x1920 screen fails at 4000/1 > 2160, then fits at 4000/2 = 2000 and
            // 3000/2 = 1500 ≤ 3840, so sampleSize ends at 2.
            while (options.outWidth / sampleSize > 2 * metrics.widthPixels
                    || options.outHeight / sampleSize > 2 * metrics.heightPixels) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            // The stream is reopened because the first decode consumed it.
            input = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
            input.close();
            return bitmap;
        } catch (Exception e) {
            SDkLoger.e("photo", "getBitmapFromUri: " + e);
            return null;
        }
    }
}
