/*
 * Open helper for the database file bus.db at schema version 1, used for reading. It creates no
 * tables and runs no migrations. close(SQLiteDatabase) shuts a given handle and then the helper
 * itself.
 */
package ch.talmelor.Engadinbus;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * Class AssetDataBaseHelper is used to get read access to Asset Database
 */
public class AssetDataBaseHelper extends SQLiteOpenHelper {
    private static final String SRC_DATABASE_NAME = "bus.db";

    private static final int  DATABASE_VERSION = 1;
    private boolean createDatabase = false;

    private boolean forceNewDb;

    private final File databasePath;

    private final Context context;

    private static final String TAG = "AssetDataBaseHelper";

    public AssetDataBaseHelper(Context context) {



       super(context, SRC_DATABASE_NAME, null, DATABASE_VERSION);
       this.context = context;
       
       
       
       // Resolved app-private path of bus.db; resolving it does not require the file to exist.
       databasePath = context.getDatabasePath(SRC_DATABASE_NAME);
   }
   
   @Override
   public synchronized SQLiteDatabase getReadableDatabase() {
       return super.getReadableDatabase();
   }
   @Override
   public void onCreate(SQLiteDatabase db) {
       // A newly created file gets no schema: this only forwards to the base onOpen.
       super.onOpen(db);
   }
   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
       // Nothing to migrate: this helper only reads the database.
   }
   public synchronized void close(SQLiteDatabase database) {
       // A null handle is skipped, but the helper is closed either way.
       if(database != null)
           database.close();
       super.close();
   }
}
