/*
 * Creates each list row and drop-down row by inflating a fixed layout resource from a
 * cursor-backed adapter. Binding cursor data to those views is left to subclasses.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

public abstract class CursorLayoutAdapter extends CursorAdapter {
    private int layoutResource;
    private int dropDownLayoutResource;
    private LayoutInflater inflater;
    
    @Deprecated
    public CursorLayoutAdapter(Context context, int layoutResource, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.layoutResource = layoutResource;
        this.dropDownLayoutResource = layoutResource;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflating with attachToRoot false applies the parent's layout parameters but leaves
        // attaching the view to the list.
        return inflater.inflate(layoutResource, parent, false);
    }
    
    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(dropDownLayoutResource, parent, false);
    }
}
