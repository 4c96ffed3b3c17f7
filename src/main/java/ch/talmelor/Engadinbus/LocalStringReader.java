/*
 * Serves user-facing strings either from the app's string resources or from the rm_strings.txt
 * properties asset, depending on a flag stored in the stammdaten table of the database copied by
 * HistoryDataBaseHelper. funcIsRm reloads the properties file and reads that flag on every call,
 * and the language-row methods combine the flag with the device locale to pick a row number.
 * getLocalStringWithRm relies on the properties that its own funcIsRm call has just loaded.
 */
package ch.talmelor.Engadinbus;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

public class LocalStringReader extends ContextWrapper{
    private SQLiteDatabase odb;
    private HistoryDataBaseHelper oHDbHelper;
    private Properties Property;
    private InputStream stream;



    private SharedPreferences mSP;
    public LocalStringReader(Context baseContext) {
        super( baseContext);

    }
    public boolean funcIsRm()
    {


        // Loading the properties here means getLocalStringWithRm has them in Property before it
        // reads from them.
        func_openFile("rm_strings.txt");

        setDatabase();

        String sql = "select sValue from stammdaten where ukey= 'sIsRumantsch';";
        boolean  mToggleBoolean;

        // If the key row is missing, moveToFirst fails and getString throws; parseBoolean returns
        // true only for "true" in any letter case.
        Cursor cursor = odb.rawQuery(sql, null);
        cursor.moveToFirst();
        mToggleBoolean=   Boolean.parseBoolean(cursor.getString(0).toString());
        cursor.close();
        // Closing through the helper also releases odb, because getWritableDatabase stored it as
        // the helper's current connection.
        oHDbHelper.close();
        odb=null;

        return mToggleBoolean;
    }
    private void setDatabase()
    {
        oHDbHelper = new HistoryDataBaseHelper(this);

        try {

            oHDbHelper.createEmptyDataBase();
            odb = oHDbHelper.getWritableDatabase();

        } catch (IOException ioe) {

            throw new Error("Unable to create database");

        }

        catch(SQLException sqle){

            throw sqle;

        }

    }


    /**
     * A load failure is only printed, and Property stays empty. The previous stream is closed and
     * the new one is kept open for close().
     */
    public void func_openFile(String fileName)
    {
        Property = new Properties();
        try {
            if (stream != null)
                stream.close();
            stream = this.getAssets().open(fileName);
            Property.load(stream);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public int getResourceId(String sKey, String sTyp)
    {

        return getResources().getIdentifier(sKey, sTyp, getPackageName()) ;
    }
    public int getLineRowbyLanguage()
    {
        int result=0;
        // Each call opens the database again via funcIsRm. The flag wins over the locale: with it
        // set the result is 6; otherwise a locale of "fr_CH" gives 3, and an unlisted language
        // such as "es" gives 2.
        if (funcIsRm())
            result = 6;
        else if(getLanguageStr().equals("de"))
            result = 1;
        else if (getLanguageStr().equals("fr"))
            result = 3;
        else  if (getLanguageStr().equals("it"))
            result = 4;
        else if (getLanguageStr().equals("ja"))
            result = 5;
        else
            result = 2;
        return result;
    }
    public int getLineRowbyLanguageSub()
    {
        int result;
        // Same order as getLineRowbyLanguage with every value 6 higher, e.g. "de" gives 7 instead
        // of 1.
        if (funcIsRm())
            result = 12;
        else if(getLanguageStr().equals("de"))
            result = 7;
        else if (getLanguageStr().equals("fr"))
            result = 9;
        else  if (getLanguageStr().equals("it"))
            result = 10;
        else if (getLanguageStr().equals("ja"))
            result = 11;
        else
            result = 8;
        return result;
    }

    public String getLanguageStr(){
        Locale locale = Locale.getDefault();
        // Takes the first two characters of the locale string, e.g. "de_CH" gives "de".
        return locale.toString().substring(0,2).toLowerCase();
    }


    public String getLocalStringWithRm(String ukey)
    {
        String sLocalString;
        Resources res;
        if(!funcIsRm())
        {  // funcIsRm()!=true
            res = getResources();
            // getIdentifier returns 0 for an unknown name, and getString then throws
            // Resources.NotFoundException.
            int iStringId = getResources().getIdentifier(ukey, "string", getPackageName());
            sLocalString = res.getString(iStringId);

        }else
        {// funcIsRm()=true
            // Returns null when rm_strings.txt lacks the key.
            sLocalString = Property.getProperty(ukey);
        }
        return sLocalString;
    }

    public void close() throws IOException {
        stream.close();
    }
}
