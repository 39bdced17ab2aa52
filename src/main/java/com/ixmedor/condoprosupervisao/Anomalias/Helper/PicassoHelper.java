/*
 * Loads an image URL into an ImageView with Picasso, showing the given drawable resource as a
 * placeholder until the download finishes.
 */
package com.ixmedor.condoprosupervisao.Anomalias.Helper;

import android.content.Context;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

public class PicassoHelper {

    public static void downloadImage(Context c, int imageDefault, ImageView img, String url)
    {
        Picasso.with(c).load(url)
                .placeholder(ContextCompat.getDrawable(c, imageDefault))
                .into(img);
    }

}
