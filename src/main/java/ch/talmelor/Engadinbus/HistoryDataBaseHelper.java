/*
 * Manages a prepackaged SQLite database that ships in the assets and is copied into the app's
 * private files directory. createEmptyDataBase must run first so the file exists; the overridden
 * open methods then open that file directly by path instead of going through SQLiteOpenHelper's
 * create and upgrade handling, so the empty onCreate and onUpgrade are not reached from them.
 * close releases the connection kept in mDataBase.
 */
package ch.talmelor.Engadinbus;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HistoryDataBaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "ONAXBus.db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * Holds the most recent connection from getWritableDatabase or openDataBase so close can
	 * release it.
	 */
	private SQLiteDatabase mDataBase;
	private final Context mContext;

	/**
	 * Constructor
	 * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
	 * @param context
	 */
	public HistoryDataBaseHelper(Context context) {

		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.mContext = context;
	}	
	
    
    /**	
	 * Kopiert die Datenbank aus den Assets, falls sie noch nicht existiert
	 **/
	public void createEmptyDataBase() throws IOException{

		// Presence is tested by trying a read-only open, so a file that exists but cannot be
		// opened as a database is treated as absent and overwritten by the copy.
		boolean dbExist = checkDataBaseExists();

		if(!dbExist){
            try {
                copyDataBaseFromAsset();
            } catch (IOException mIOException) {

                // A copy failure becomes an Error, so callers do not see it as the declared
                // IOException.
                throw new Error("Error copying database");
            }
		}

	}
	private boolean checkDataBaseExists() {
		SQLiteDatabase checkDb = null;
		try{
			File fileObj = mContext.getFileStreamPath(DATABASE_NAME);
			checkDb = SQLiteDatabase.openDatabase(fileObj.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
		}catch(SQLiteException sqlException) {

		}
		if(checkDb != null){

			checkDb.close();
		}

		return checkDb != null;
	}


	/**
	 * Kopiert die Datenbank aus dem Asset-Ordner in den privaten Dateispeicher der Anwendung.
	 **/
	private void copyDataBaseFromAsset() throws IOException{
		InputStream mInput = mContext.getAssets().open(DATABASE_NAME);
	    // MODE_PRIVATE overwrites any existing file.
	    OutputStream mOutput = mContext.openFileOutput(DATABASE_NAME, Context.MODE_PRIVATE);
		byte[] mBuffer = new byte[1024];
		int mLength;
		// read returns -1 at end of stream, ending the loop; each pass writes only the bytes
		// actually read.
		while ((mLength = mInput.read(mBuffer))>0){

			mOutput.write(mBuffer, 0, mLength);
		}
		mOutput.flush();
		mOutput.close();
		mInput.close();
	}
	@Override
	public SQLiteDatabase getWritableDatabase()
	{
        try {
            File fileObj = mContext.getFileStreamPath(DATABASE_NAME);
            mDataBase = SQLiteDatabase.openDatabase(fileObj.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            return mDataBase;
        } catch (SQLiteException e) {
            // Failures surface as Error rather than SQLiteException, so callers catching
            // SQLException do not intercept them.
            throw new Error("Error opening database");
        }
        catch (Exception e)
        {
            throw new Error("Error opening database 1");
        }
	}

    @Override
    public SQLiteDatabase getReadableDatabase() {
        try {
            File fileObj = mContext.getFileStreamPath(DATABASE_NAME);
            // This connection is not stored in mDataBase, so close() does not release it; the
            // caller must close it.
            return SQLiteDatabase.openDatabase(fileObj.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            throw new Error("Error opening database");
        }
    }
    @Override
    public void onCreate(SQLiteDatabase db) {

    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    /**
     * close() releases the connection opened last by this method or by getWritableDatabase.
     */
    public SQLiteDatabase openDataBase() throws SQLException
    {
        File fileObj = mContext.getFileStreamPath(DATABASE_NAME);
        mDataBase = SQLiteDatabase.openDatabase(fileObj.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);

        return mDataBase;
    }
    @Override
	public synchronized void close() {

		if(mDataBase != null)
			mDataBase.close();

		super.close();

	}


}
