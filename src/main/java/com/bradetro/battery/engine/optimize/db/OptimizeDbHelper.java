package com.bradetro.battery.engine.optimize.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the junk-rules database that OptimizeDataLoader copies out of res/raw. Its schema and rows
 * come with that file (user_version 1), so nothing is created or upgraded here.
 */
public class OptimizeDbHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "optimize.db";

    public OptimizeDbHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
