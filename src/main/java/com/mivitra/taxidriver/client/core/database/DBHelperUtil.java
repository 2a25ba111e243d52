package com.mivitra.taxidriver.client.core.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for rebuilding a table with a new column list while keeping its data.
 */
class DBHelperUtil {

    /**
     * The columns the table has now that the new schema ("name TYPE, name TYPE, ...") keeps, in the
     * table's order; these are the ones whose data can be copied over.
     */
    static List<String> getExistingColumns(SQLiteDatabase db, String tableName, String schema) {
        List<String> wanted = new ArrayList<>();
        for (String definition : schema.split(",")) {
            String name = definition.trim().split("\\s+")[0];
            if (!name.isEmpty()) {
                wanted.add(name.toLowerCase());
            }
        }
        List<String> columns = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        int nameIndex = cursor.getColumnIndex("name");
        while (cursor.moveToNext()) {
            String column = cursor.getString(nameIndex);
            if (wanted.contains(column.toLowerCase())) {
                columns.add(column);
            }
        }
        cursor.close();
        return columns;
    }
}
