/*
 * Renders each Patrimonio as a row with its capitalized description and an image loaded through
 * Fresco. Row views are reused through a holder kept in the view tag.
 */
package com.ixmedor.condoprosupervisao.Reserva;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixmedor.condoprosupervisao.Patrimonio.Patrimonio;
import com.ixmedor.condoprosupervisao.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class PatrimonioAdapter extends ArrayAdapter<Patrimonio> {
    /**
     * The resource id goes to ArrayAdapter, but getView inflates row_patrimonio itself.
     */
    public PatrimonioAdapter(Context context, final int resource, final ArrayList<Patrimonio> listaPatrimonio) {
        super(context, resource, listaPatrimonio);
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        PatrimonioHolder patrimonioHolder;

        // Views are inflated and their children looked up only when the ListView has none to
        // recycle, and recycled views already carry their holder in the tag.
        if (contentView == null) {
            contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_patrimonio, parent, false);

            patrimonioHolder = new PatrimonioHolder();

            patrimonioHolder.img_patrimonio = (SimpleDraweeView) contentView.findViewById(R.id.patrimonio_img);
            patrimonioHolder.nome_patrimonio = (TextView) contentView.findViewById(R.id.patrimonio_nome_tv);

            contentView.setTag(patrimonioHolder);
        }

        patrimonioHolder = (PatrimonioHolder) contentView.getTag();

        Patrimonio patrimonio_clicado = getItem(position);

        // Lowercasing before capitalize leaves only the first letter upper case, so "QUADRA"
        // becomes "Quadra".
        patrimonioHolder.nome_patrimonio.setText(StringUtils.capitalize(patrimonio_clicado.getDescricao().toLowerCase()));
        patrimonioHolder.nome_patrimonio.setGravity(Gravity.CENTER);

        // The image is downsampled to the screen width in pixels and a height of 100; for example,
        // 411 dp at density 2.625 gives 1078 px after the int cast.
        int screenWidthDp = parent.getContext().getResources().getConfiguration().screenWidthDp;
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(patrimonio_clicado.getImagem()))
                .setResizeOptions(new ResizeOptions((int) (screenWidthDp * parent.getContext().getResources().getDisplayMetrics().density), 100))
                .build();

        // Passing the recycled view's controller lets Fresco reuse it instead of creating one on
        // every bind.
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setOldController(patrimonioHolder.img_patrimonio.getController())
                .setImageRequest(request)
                .build();
        patrimonioHolder.img_patrimonio.setController(controller);

        return contentView;
    }

    /**
     * Holds the row's child views so recycled rows skip findViewById.
     */
    static class PatrimonioHolder {
        public TextView nome_patrimonio;
        public SimpleDraweeView img_patrimonio;
    }
}
