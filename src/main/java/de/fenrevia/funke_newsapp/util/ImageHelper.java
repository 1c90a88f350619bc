/*
 * Static wrappers that load an image URL into an ImageView with Picasso, resized to fit the view
 * and decoded as RGB_565; setImageCropped also center-crops the image to fill the view. A null
 * view or a null URL does nothing. Exceptions from the Picasso calls are logged through LogUtils
 * instead of being thrown.
 */
package de.fenrevia.funke_newsapp.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import timber.log.Timber;

public class ImageHelper {

    public static void setImage(ImageView imageView, String imageUrl) {
        if (imageView == null) return;
        setImagePr(imageView, imageUrl);
    }

    private static void setImagePr(ImageView imageView, String imageUrl) {
        if (imageUrl != null) {
            try {
                Picasso picasso = Picasso.get();
                picasso.setLoggingEnabled(true);
                picasso.load(imageUrl)
                        .fit()
                        .config(Bitmap.Config.RGB_565)
                        .into(imageView);
            } catch (Exception e) {
                LogUtils.log(e.getMessage());
            }
        }
    }

    public static void setImageCropped(ImageView imageView, String imageUrl) {
        if (imageView == null) return;
        doSetImageCropped(imageView, imageUrl);
    }

    private static void doSetImageCropped(ImageView imageView, String imageUrl) {
        Timber.d("setImageCropped: %s", imageUrl);
        if (imageUrl != null) {
            try {
                Picasso picasso = Picasso.get();
                picasso.setLoggingEnabled(true);
                picasso.load(imageUrl)
                        .fit()
                        .centerCrop()
                        .config(Bitmap.Config.RGB_565)
                        .into(imageView);
            } catch (Exception e) {
                LogUtils.log(e.getMessage());
            }
        }
    }

}
