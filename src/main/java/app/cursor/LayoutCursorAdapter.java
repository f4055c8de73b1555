/*
 * Cursor adapter that builds each row and each drop-down row by inflating a layout resource. The
 * class is abstract, so filling the views from the cursor is left to subclasses.
 */
package app.cursor;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class LayoutCursorAdapter extends BaseCursorAdapter {

    private int layoutResource;
    private int dropDownLayoutResource;
    private LayoutInflater inflater;

    @Deprecated
    public LayoutCursorAdapter(Context context, int layout, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
        this.layoutResource = layout;
        // The drop-down rows use the same layout as the normal rows.
        this.dropDownLayoutResource = layout;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing false keeps the inflated view detached, so the list adds it itself, while its
        // layout parameters still come from parent.
        return inflater.inflate(layoutResource, parent, false);
    }

    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        return this.inflater.inflate(dropDownLayoutResource, parent, false);
    }
}
