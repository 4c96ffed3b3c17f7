package ch.talmelor.Engadinbus;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBaseHelper extends SQLiteOpenHelper {
	private static final String TAG = "DataBaseHelper";
	private static final String SRC_DATABASE_NAME = "bus.db"; // Database name in assets folder
	/**
	 * The local copy is stored as "bus.db.db", a different name from the "bus.db" asset it is
	 * copied from.
	 */
	private static final String DATABASE_NAME = SRC_DATABASE_NAME + ".db"; // Copy to local dir
	private static final int DATABASE_VERSION = 3;
	private boolean createDatabase = false;
	private boolean forceNewDb;
	private final Context context;
	private final File databasePath;

	public int GetDatabaseVersion() {

		return DATABASE_VERSION;

	}

	public DataBaseHelper(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
		this.databasePath = context.getDatabasePath(DATABASE_NAME);
	}

	public void forceNewDb(final Boolean bDo) {
		forceNewDb = bDo;
	}

	@Override
	// Replaces the database with the copy from the assets when it was just created or a refresh was forced
	public synchronized SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase database = super.getWritableDatabase();
		// onCreate and onUpgrade only run inside super.getWritableDatabase(), so createDatabase is
		// only meaningful after that call. Either flag triggers a copy from the assets.
		if (createDatabase | forceNewDb)
		{
			try {
				database = copyDatabase(database);
				// If the copy throws, this reset is skipped, so a forced refresh is tried again on
				// the next call.
				forceNewDb(false);
			} catch (IOException e) { // Ignore
			}
				  

		}

		return database;
	}

	private SQLiteDatabase copyDatabase(SQLiteDatabase database) throws IOException {
		// The open handle is closed before its file is overwritten.
		if ( null != database )
			database.close();

		// Open the asset db as the input stream
		final InputStream input_stream = context.getAssets().open(SRC_DATABASE_NAME);
		final OutputStream output_stream = new FileOutputStream(databasePath);

		// Transfer bytes from the input_stream to the output_stream
		copy(input_stream, output_stream);
		input_stream.close();
		output_stream.close();

		// Reopen database
		String myPath = databasePath.getAbsolutePath();
		SQLiteDatabase checkDB = null;
		try {
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLiteException e) {
			// database does't exist yet.
		}

		if (checkDB != null) {
			// Stamping DATABASE_VERSION on the copied file makes the reopen below see a current
			// database, so onCreate and onUpgrade do not run again.
			checkDB.setVersion(DATABASE_VERSION);
			checkDB.close();
		}
		createDatabase = false;
		return super.getWritableDatabase();
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		super.onOpen(db);
		createDatabase = true;
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		// Replace the outdated database with the copy from the assets
		createDatabase = true;
	}

	/**
	 * Copies until end of stream and returns the number of bytes written. Neither stream is closed
	 * here.
	 */
	private static int copy(final InputStream input_stream, final OutputStream output_stream) throws IOException {
		final byte[] buffer = new byte[4096];
		int total = 0;
		while (true) {
			// Read bytes to the buffer
			final int count = input_stream.read(buffer);
			if (-1 == count)
				break;
			output_stream.write(buffer, 0, count); // Write bytes from the buffer
			total += count;
		}
		return total;
	}

	/**
	 * Closes the given handle, which may be null, and then the helper's own database.
	 */
	public synchronized void close(final SQLiteDatabase db) {
		if (null != db) db.close();
		super.close();
	}

	/**
	 * Returns true only if the local file opens read-only and reports DATABASE_VERSION. A file
	 * that opens with any other version, or with 0 when the version can't be read, is deleted. A
	 * file that fails to open is left as it is.
	 */
	public boolean checkDataBaseExists()
	{
		String myPath = databasePath.getAbsolutePath();

		SQLiteDatabase checkDB = null;
		boolean isOK = false;

		try {
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			// database does't exist yet.
		}

		if (checkDB != null) {
			int version = 0;
			try {version = checkDB.getVersion();} catch (SQLiteException e) {}
			if (version == DATABASE_VERSION)
			{
				isOK = true;
				checkDB.close();
			}
			else
			{
				// Outdated database file is removed
				checkDB.close();
				File db_file = new File(myPath);
				db_file.delete();
			}
		}
		return isOK;
	}
}
