// Stand-in for the phone's contacts provider: a small provider over the phone rows of a device with
// a few contacts (row id, contact_id, number, display name, photo id). It answers the columns asked
// for (all when none are named), only the row whose id ends the URI when there is one, and the sort
// order asked for ("column [COLLATE ...] [ASC|DESC]"). Installed by the tests and the start command.
package stubs.server;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.robolectric.Robolectric;

public class DeviceContacts extends ContentProvider {

	static final String[] COLUMNS = {"_id", "contact_id", "data1", "display_name", "photo_id"};

	static final Object[][] ROWS = {
		{1L, 3L, "01198765432", "박민수", 0L},
		{2L, 2L, "02-123-4567", "이영희", 0L},
		{3L, 1L, "010-1234-5678", "김철수", 0L},
		{4L, 1L, "010-1234-5678", "김철수", 0L},
		{5L, 4L, "010-2222-3333", "최영희", 0L},
	};

	public static void install() {
		Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
	}

	/**
	 * Unlike Android's contacts provider, this stub ignores selection and its args, so every row,
	 * or only the row whose id ends the URI, comes back whatever is selected.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		List<Object[]> rows = new ArrayList<Object[]>();
		String last = uri.getLastPathSegment();
		for (Object[] row : ROWS) {
			if (last == null || !last.matches("\\d+") || row[0].equals(Long.valueOf(last))) {
				rows.add(row);
			}
		}
		if (sort != null && !sort.trim().isEmpty()) {
			final int by = Arrays.asList(COLUMNS).indexOf(sort.trim().split("\\s+")[0]);
			Comparator<Object[]> order = new Comparator<Object[]>() {
				public int compare(Object[] a, Object[] b) {
					// Values are compared as text, not by column type as SQL ORDER BY would
					// compare them, so numbers sort as strings.
					return String.valueOf(a[by]).compareTo(String.valueOf(b[by]));
				}
			};
			Collections.sort(rows, sort.toUpperCase().endsWith("DESC") ? Collections.reverseOrder(order) : order);
		}
		MatrixCursor c = new MatrixCursor(projection == null ? COLUMNS : projection);
		for (Object[] row : rows) {
			// The row builder keeps only the columns the cursor was made with.
			MatrixCursor.RowBuilder values = c.newRow();
			for (int i = 0; i < COLUMNS.length; i++) {
				values.add(COLUMNS[i], row[i]);
			}
		}
		return c;
	}

	@Override public boolean onCreate() { return true; }
	@Override public String getType(Uri uri) { return null; }
	@Override public Uri insert(Uri uri, ContentValues values) { return null; }
	@Override public int delete(Uri uri, String s, String[] a) { return 0; }
	@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
