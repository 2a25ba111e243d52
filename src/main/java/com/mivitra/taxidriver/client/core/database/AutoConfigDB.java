/*
 * Stores and loads one StructConfigParameters per device model. Both methods walk INT_COLUMNS by
 * index. Position i of the array matches the same field in queryConfig's assignments and
 * insertConfig's value list, so adding or reordering a column means changing all three together.
 */
package com.mivitra.taxidriver.client.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import IDTech.MSR.XMLManager.StructConfigParameters;

/**
 * The card reader's auto-config profile per phone model, in the SwipeConfig table QUpDB creates.
 */
class AutoConfigDB {

    private static final String TABLE = "SwipeConfig";
    /**
     * The names must match the table's column names exactly as spelled, because getColumnIndex
     * looks them up by string.
     */
    private static final String[] INT_COLUMNS = {"direction_output_wave", "input_frequency", "output_frequency",
            "record_buffer_size", "read_buffer_size", "wave_direction", "high_threshold", "low_threshold", "min", "max",
            "baud_rate", "preamble_factor", "set_default", "shuttle_channel", "headset_force_plug",
            "use_voice_recognizition", "volumeLevelAdjust"};

    static StructConfigParameters queryConfig(SQLiteDatabase db, String deviceName) {
        StructConfigParameters p = null;
        Cursor cursor = db.query(TABLE, null, "model = ?", new String[]{deviceName}, null, null, null);
        // Only the first matching row is read. When the model has no row, the method returns null,
        // and callers must handle that.
        if (cursor.moveToFirst()) {
            int[] v = new int[INT_COLUMNS.length];
            for (int i = 0; i < v.length; i++) {
                v[i] = cursor.getInt(cursor.getColumnIndex(INT_COLUMNS[i]));
            }
            p = new StructConfigParameters();
            p.directionOutputWave = v[0]; p.inputFrequency = v[1]; p.outputFrequency = v[2];
            p.recordBufferSize = v[3]; p.readBufferSize = v[4]; p.waveDirection = v[5];
            p.highThreshold = v[6]; p.lowThreshold = v[7]; p.min = v[8]; p.max = v[9];
            p.baudRate = v[10]; p.preambleFactor = v[11]; p.setDefault = v[12]; p.shuttleChannel = v[13];
            p.headsetForcePlug = v[14]; p.useVoiceRecognition = v[15]; p.volumeLevelAdjust = v[16];
            // strModel is the profile's own model string. It is a separate column from the model
            // key used in the lookup.
            p.model = cursor.getString(cursor.getColumnIndex("strModel"));
        }
        // The cursor is closed whether or not a row was found.
        cursor.close();
        return p;
    }

    static void insertConfig(SQLiteDatabase db, String deviceName, StructConfigParameters p) {
        int[] v = {p.directionOutputWave, p.inputFrequency, p.outputFrequency, p.recordBufferSize,
                p.readBufferSize, p.waveDirection, p.highThreshold, p.lowThreshold, p.min, p.max, p.baudRate,
                p.preambleFactor, p.setDefault, p.shuttleChannel, p.headsetForcePlug, p.useVoiceRecognition,
                p.volumeLevelAdjust};
        ContentValues values = new ContentValues();
        values.put("model", deviceName);
        for (int i = 0; i < v.length; i++) {
            values.put(INT_COLUMNS[i], v[i]);
        }
        values.put("strModel", p.model);
        // Deleting any existing row before the insert keeps a single row per model, so queryConfig
        // reads the latest profile.
        db.delete(TABLE, "model = ?", new String[]{deviceName});
        db.insert(TABLE, null, values);
    }
}
