/*
 * Implements OptimizeDataSource for the bundled rules database. It gives the version, whether a
 * new copy is due, where the copy goes, the helper that opens it, and how its rows become a map.
 * shouldRecopy compares the version with the one stored in the "optimize_db" preferences and
 * stores the new one as it answers true. readOptimizeData groups the rows by package name and
 * keeps the table's order inside each package.
 */
package com.bradetro.battery.engine.optimize.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bradetro.battery.activity.BlueBatteryApplication;
import com.bradetro.battery.engine.optimize.data.OptimizeDataSource;
import com.bradetro.battery.engine.optimize.data.OptimizeItem;
import com.tool.powercleanx.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bundled junk-rules database, res/raw/optimize.db: one table of (package name, path) rows.
 */
public class OptimizeDbSource implements OptimizeDataSource {
    private static final String KEY_COPIED_VERSION = "optimize_db_version";

    @Override
    public int getVersion() {
        // The version is the raw resource's id from the generated R class, not a value read from
        // the file's content.
        return R.raw.optimize;
    }

    /**
     * True when the bundled version is not the one copied last time. The new version is recorded.
     */
    @Override
    public boolean shouldRecopy() {
        SharedPreferences preferences = BlueBatteryApplication.getAppContext().getSharedPreferences("optimize_db", Context.MODE_PRIVATE);
        // With nothing stored the value reads as 0, which no resource id equals, so the first call
        // ever answers true.
        if (preferences.getInt(KEY_COPIED_VERSION, 0) == getVersion()) {
            return false;
        }
        // The id is stored as the answer is given, so a second call answers false even before any
        // copy is made. The loader test relies on this to keep a file it wrote from being
        // overwritten.
        preferences.edit().putInt(KEY_COPIED_VERSION, getVersion()).apply();
        return true;
    }

    @Override
    public String getDbFilePath() {
        // Resolves to the app's databases folder under the same name OptimizeDbHelper opens, so
        // the copy and the open refer to one file.
        return BlueBatteryApplication.getAppContext().getDatabasePath(OptimizeDbHelper.DB_NAME).getPath();
    }

    @Override
    public SQLiteOpenHelper createDbHelper(Context c) {
        return new OptimizeDbHelper(c);
    }

    @Override
    public Map<String, List<OptimizeItem>> readOptimizeData(SQLiteDatabase db) {
        Map<String, List<OptimizeItem>> data = new HashMap<>();
        // No selection, grouping or ordering is given, so every row is read in the table's order.
        Cursor cursor = db.query("optimize", new String[]{"package_name", "path"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                // The first column keys the map. For example, rows (a, x), (a, y), (b, z) give {a:
                // [x, y], b: [z]}.
                List<OptimizeItem> items = data.get(cursor.getString(0));
                if (items == null) {
                    items = new ArrayList<>();
                    data.put(cursor.getString(0), items);
                }
                items.add(new OptimizeItem(cursor.getString(1)));
            }
        } finally {
            // Runs even when a read throws, so the cursor is never left open.
            cursor.close();
        }
        return data;
    }
}
