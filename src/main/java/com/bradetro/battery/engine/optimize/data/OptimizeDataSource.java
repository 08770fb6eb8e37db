/*
 * Supplies what OptimizeDataLoader needs to prepare and read the database: a raw resource id from
 * getVersion, the file path, a recopy check, an open helper, and a reader that turns the opened
 * database into items grouped by key.
 */
package com.bradetro.battery.engine.optimize.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;
import java.util.Map;

public interface OptimizeDataSource {
    int getVersion();

    boolean shouldRecopy();

    String getDbFilePath();

    SQLiteOpenHelper createDbHelper(Context c);

    Map<String, List<OptimizeItem>> readOptimizeData(SQLiteDatabase db);
}
