/*
 * Supplies the rows of the language list, one per LanguageW, each showing a flag image and the
 * language title. Rows are recycled through a view holder kept as the view's tag. Flags are
 * decoded from the app's assets under a flags folder each time a row is bound.
 */
package de.lanribex.beacon.basis.modul.startseite;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.lanribex.beacon.basis.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class StartSeiteFlagSimpleAdapter extends BaseAdapter {

    private List<LanguageW> languStrings;
    private Context ctxt;

    public StartSeiteFlagSimpleAdapter (List<LanguageW> strings, Context ctxt) {
        languStrings = strings;
        this.ctxt = ctxt;
    }

    @Override
    public int getCount() {
        return languStrings.size();
    }

    @Override
    public Object getItem(int i) {
        // Items are not exposed here; the dialog's click handler reads the language from its own
        // list by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater)ctxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        // New row: inflate it, look up the views and keep the holder as the view's tag.
        if (view == null) {
            view = inflater.inflate(R.layout.dl_startseite_flag_row, viewGroup, false);
            holder = new ViewHolder();
            holder.ivFlat = (ImageView) view.findViewById(R.id.iv_dl_flagrow_flag);
            holder.tvFlagTitle = (TextView) view.findViewById(R.id.tv_dl_flagrow_lang_title);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Flag and title are set on every call, for both new and recycled rows. A language without
        // an image path shows the layout's placeholder flag.
        if (languStrings.get(pos).getImagePath() != null) {
            // The asset is decoded again on every bind. A missing or unreadable file returns null,
            // which clears the image view rather than showing the placeholder.
            holder.ivFlat.setImageDrawable(loadLocalFlagImage(ctxt, languStrings.get(pos).getImagePath()));
        } else {
            holder.ivFlat.setImageResource(R.drawable.flag_placeholder);
        }
        // The row text comes from LanguageW.toString, which is the full title.
        holder.tvFlagTitle.setText(languStrings.get(pos).toString());
        return view;
    }

    private Drawable loadLocalFlagImage (Context ctxt, String flag) {
        // try-with-resources closes the stream whether decoding succeeds or throws.
        try (InputStream in = ctxt.getAssets().open("flags/" + flag)) {
            return Drawable.createFromStream(in, null);
        } catch (IOException e) {
            return null;
        }
    }

    private class ViewHolder {
        ImageView ivFlat;
        TextView tvFlagTitle;
    }

}
