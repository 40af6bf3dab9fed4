/*
 * Base of the stand-ins for the phone's call log and SMS providers, because Robolectric, the host
 * here, has none: one SQLite table behind one content URI. It answers the URI, the URI with a row
 * id, and named folders that stand for a value of the type column (content://sms/inbox), keeps
 * what is inserted and tells the URI's observers of each change.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

abstract class TableProvider extends ContentProvider {

    private final Uri base;
    private final String table, columns, sortOrder;
    private final List<String> folders;
    private SQLiteDatabase db;

    /** The folder at index n of folders stands for type n. */
    TableProvider(Uri base, String table, String columns, String sortOrder, String... folders) {
        this.base = base;
        this.table = table;
        this.columns = columns;
        this.sortOrder = sortOrder;
        this.folders = Arrays.asList(folders);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + columns + ")");
        return true;
    }

    /**
     * The selection with the conditions of the URI's path after the base URI put first; args gets
     * their arguments, then selectionArgs. A folder in the path also sets the type of values.
     */
    private String where(Uri uri, String selection, String[] selectionArgs, List<String> args, ContentValues values) {
        List<String> path = uri.getPathSegments();
        String where = null;
        for (String segment : path.subList(base.getPathSegments().size(), path.size())) {
            int type = folders.indexOf(segment);
            if (segment.matches("\\d+")) {
                where = DatabaseUtils.concatenateWhere(where, "_id=?");
                args.add(segment);
            } else if (type > 0) {
                where = DatabaseUtils.concatenateWhere(where, "type=?");
                args.add(String.valueOf(type));
                if (values != null && !values.containsKey("type")) {
                    values.put("type", type);
                }
            } else {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return DatabaseUtils.concatenateWhere(where, selection);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sort) {
        List<String> args = new ArrayList<String>();
        String where = where(uri, selection, selectionArgs, args, null);
        Cursor cursor = db.query(table, projection, where, args.toArray(new String[0]), null, null, sort != null ? sort : sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), base);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values = new ContentValues(values);
        where(uri, null, null, new ArrayList<String>(), values);
        long id = db.insertOrThrow(table, null, values);
        getContext().getContentResolver().notifyChange(base, null);
        return ContentUris.withAppendedId(base, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<String>();
        String where = where(uri, selection, selectionArgs, args, null);
        return changed(db.update(table, values, where, args.toArray(new String[0])));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<String>();
        String where = where(uri, selection, selectionArgs, args, null);
        return changed(db.delete(table, where, args.toArray(new String[0])));
    }

    private int changed(int count) {
        if (count > 0) {
            getContext().getContentResolver().notifyChange(base, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
