/*
 * Checks that an adapter given only a layout id inflates both list rows and drop-down rows from
 * that layout and binds each one to the cursor row at the requested position.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CursorLayoutAdapterTest {

    /** The README example. */
    static class NameAdapter extends CursorLayoutAdapter {
        NameAdapter(Context context, Cursor cursor) {
            super(context, android.R.layout.simple_list_item_1, cursor, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView text = view.findViewById(android.R.id.text1);
            // getColumnIndexOrThrow throws if the cursor has no "name" column.
            text.setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        }
    }

    @Test
    public void rowsAndDropDownRowsAreInflatedFromTheLayoutAndBound() {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "name"});
        cursor.addRow(new Object[] {1, "Anna"});
        cursor.addRow(new Object[] {2, "Ben"});
        Context context = RuntimeEnvironment.getApplication();
        NameAdapter adapter = new NameAdapter(context, cursor);
        ListView parent = new ListView(context);

        // Passing null as the old view forces inflation; position 1 is the second cursor row,
        // "Ben", and drop-down position 0 is the first, "Anna".
        TextView row = (TextView) adapter.getView(1, null, parent);
        TextView dropDown = (TextView) adapter.getDropDownView(0, null, parent);
        // The root of simple_list_item_1 is itself the TextView with id text1, so the inflated row
        // can be cast and checked directly.
        assertEquals(android.R.id.text1, row.getId());
        assertEquals("Ben", row.getText().toString());
        assertEquals(android.R.id.text1, dropDown.getId());
        assertEquals("Anna", dropDown.getText().toString());
    }
}
