/*
 * Bridges an Android Filter to a CursorFilterSource. performFiltering asks the source for a cursor
 * matching the constraint, and publishResults hands that cursor back through changeCursor.
 */
package app.cursor;

import android.database.Cursor;
import android.widget.Filter;

class CursorFilter extends Filter {

    CursorFilterSource source;

    CursorFilter(CursorFilterSource source) {
        this.source = source;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return this.source.convertToString(((Cursor)resultValue));
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        Cursor cursor = this.source.runQuery(constraint);
        FilterResults results = new FilterResults();
        // A null cursor from the source gives a count of zero and null values, which
        // publishResults then ignores.
        if(cursor != null) {
            results.count = cursor.getCount();
        } else {
            results.count = 0;
        }

        results.values = cursor;
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        Cursor oldCursor = this.source.getCursor();
        // The check skips swapping in the cursor the source already holds.
        if(results.values != null && results.values != oldCursor) {
            this.source.changeCursor((Cursor)results.values);
        }

    }

    interface CursorFilterSource {
        CharSequence convertToString(Cursor cursor);

        Cursor runQuery(CharSequence constraint);

        Cursor getCursor();

        void changeCursor(Cursor cursor);
    }
}
