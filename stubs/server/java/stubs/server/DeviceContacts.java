// Stand-in for the phone's contacts provider: the phone rows a device with a few contacts lists
// (contact_id, number, display name, photo id). Installed by the tests and the start command.
package stubs.server;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

public class DeviceContacts extends ContentProvider {

	public static void install() {
		Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		MatrixCursor c = new MatrixCursor(projection);
		c.addRow(new Object[] {1, "010-1234-5678", "김철수", 0});
		c.addRow(new Object[] {1, "010-1234-5678", "김철수", 0});
		c.addRow(new Object[] {2, "02-123-4567", "이영희", 0});
		c.addRow(new Object[] {3, "01198765432", "박민수", 0});
		return c;
	}
	@Override public boolean onCreate() { return true; }
	@Override public String getType(Uri uri) { return null; }
	@Override public Uri insert(Uri uri, ContentValues values) { return null; }
	@Override public int delete(Uri uri, String s, String[] a) { return 0; }
	@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
