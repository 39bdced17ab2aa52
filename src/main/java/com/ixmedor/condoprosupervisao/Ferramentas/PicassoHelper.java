/*
 * Loads an image from a URL into an ImageView through Picasso.
 */
package com.ixmedor.condoprosupervisao.Ferramentas;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public  class PicassoHelper {
    // Baixa a imagem da URL indicada
    public static void downloadImage(Context context,
                                     ImageView imageView, String url) {
        // Picasso loads and decodes in the background and sets the bitmap on the view when it is
        // ready, so the call returns before the image appears.
        Picasso.with(context).load(url).into(imageView);
    }
}
