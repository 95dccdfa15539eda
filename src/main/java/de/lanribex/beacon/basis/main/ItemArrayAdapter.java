/*
 * Supplies list rows for a list of modules, each row showing a title and an icon. getView inflates
 * a row, greys the title when the module is not ready, hands the title view to the module through
 * register, and loads the icon from the module's asset path or a built-in image.
 */
package de.lanribex.beacon.basis.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.modul.ModuleInterface;
import de.lanribex.beacon.basis.utils.DynTextView;
import de.lanribex.beacon.basis.utils.Helper;

import java.util.List;

/**
 * Custom List-Adapter, contains module-items
 * composed of an image and a headline
 *
 */
public class ItemArrayAdapter extends ArrayAdapter<ModuleInterface> {

    private final List<ModuleInterface> items;
    private final Context ctxt;
    private final LayoutInflater inflater;


    /**
     * The list is kept by reference, so getItem and getView read the same list the base adapter
     * counts; resource id 0 is passed because getView inflates its own layout.
     */
    public ItemArrayAdapter(final Context ctxt, final List<ModuleInterface> items) {
        super(ctxt, 0, items);

        this.items = items;
        this.ctxt = ctxt;
        this.inflater = (LayoutInflater) ctxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final ModuleInterface getItem(final int position) {

        return this.items.get(position);
    }

    @Override
    public final View getView(final int position, final View view, final ViewGroup parent) {

        // The passed view is never reused: a non-null module always gets a newly inflated row,
        // while a null module returns the passed view unchanged, which may be null.
        View convertView = view;
        final ModuleInterface module = this.items.get(position);

        if (module != null) {

            convertView = this.inflater.inflate(R.layout.item_viepagerlist, parent, false);

            final DynTextView tvTitle = (DynTextView) convertView.findViewById(R.id.tv_item_title);
            tvTitle.setText(module.getTitle());
            tvTitle.setDisabledColor(tvTitle.getResources().getColor(R.color.drawer_text_disabled_color));

            if (!module.isReady()) {
                tvTitle.showDisabled();
            }

            module.register(tvTitle);

            final ImageView iv_Icon = (ImageView) convertView.findViewById(R.id.iv_sidebar_icon);

            if (module.getIconPath() != null) {
                iv_Icon.setImageBitmap(Helper.getInstance(this.ctxt).getBitmapFromAsset(module.getIconPath()));
            } else {
                iv_Icon.setImageResource(R.drawable.ic_menu_home);
            }
        }

        return convertView;
    }
}
