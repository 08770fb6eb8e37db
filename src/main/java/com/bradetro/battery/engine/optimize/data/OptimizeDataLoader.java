/*
 * Loads a map of optimize items, grouped by string key, from a SQLite file and publishes it
 * through a LiveData. The first getDataLiveData call that finds no value and no load running
 * starts a background thread. That thread copies a raw resource to the database file when the file
 * is missing or the source asks for a recopy, then opens it through the source's helper, reads the
 * map and posts it. A failure or a null read posts an empty map instead, so observers still get a
 * value.
 */
package com.bradetro.battery.engine.optimize.data;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bradetro.battery.activity.BlueBatteryApplication;
import com.bradetro.battery.engine.optimize.db.OptimizeDbSource;
import com.bradetro.battery.util.FileHelper;
import com.cs.bd.utils.FileUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class OptimizeDataLoader {
    private OptimizeDataSource dataSource;
    private MutableLiveData<Map<String, List<OptimizeItem>>> dataLiveData;
    private AtomicBoolean loading;
    /**
     * Eager shared instance; the source is always OptimizeDbSource, set in the constructor.
     */
    private static OptimizeDataLoader instance = new OptimizeDataLoader();

    public static OptimizeDataLoader getInstance() {
        return instance;
    }

    public OptimizeDataLoader() {
        loading = new AtomicBoolean();
        dataSource = new OptimizeDbSource();
        dataLiveData = new MutableLiveData<>();

    }

    private void loadAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadFromDb();
            }
        }).start();
    }

    /**
     * Synchronized so two load threads cannot copy or read the file at the same time; loading
     * stays true for the whole body and is cleared in finally.
     */
    private synchronized void loadFromDb() {
        loading.set(true);
        String filePath = dataSource.getDbFilePath();
        // For example, on the first run no file exists, so it is copied; later runs copy again
        // only when shouldRecopy returns true.
        boolean shouldCopyDbFile = !FileUtils.isFileExist(filePath) || (dataSource.shouldRecopy());
        if (shouldCopyDbFile) {
            copyRawDataToFile(filePath);
        }

        //读取数据
        Context context = BlueBatteryApplication.getAppContext();
        SQLiteDatabase db = null;
        Map<String, List<OptimizeItem>> data = null;
        try {
            db = dataSource.createDbHelper(context).getWritableDatabase();
            if (db != null && db.isOpen()) {
                data = dataSource.readOptimizeData(db);
            }
            // A null read becomes an empty map, so a value is always posted and the check in
            // getDataLiveData does not start another load after it is delivered.
            if (data == null) {
                data = new HashMap<>();
            }
            // postValue is needed because this runs off the main thread; observers receive the map
            // on the main thread.
            dataLiveData.postValue(data);
        } catch (Exception e) {
            e.printStackTrace();
            dataLiveData.postValue(new HashMap<String, List<OptimizeItem>>());
        } finally {
            //关闭数据库
            if (db != null) {
                db.close();
            }
            loading.set(false);
        }
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void copyRawDataToFile(String copyToPath) {
        FileHelper.prepareFile(copyToPath);
        // The int from getVersion is used as the raw resource id whose bytes become the database
        // file.
        FileUtils.saveInputStreamToSDFile(BlueBatteryApplication.getAppContext().getResources().openRawResource(dataSource.getVersion()), copyToPath);
    }

    public MutableLiveData<Map<String, List<OptimizeItem>>> getDataLiveData() {
        // loading is set only once the new thread runs, so two calls close together can both start
        // a thread; the synchronized loadFromDb makes the second one wait and then read again.
        if (!loading.get() && dataLiveData.getValue() == null) {
            loadAsync();
        }

        return dataLiveData;
    }
}
