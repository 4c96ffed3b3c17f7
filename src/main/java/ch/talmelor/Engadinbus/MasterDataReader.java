/*
 * Loads the master_data.txt properties asset once at construction and returns its values by key,
 * alongside helpers for network state, resource lookup and a date switch. A missing or unreadable
 * file is only printed, leaving an empty Properties so getMasterString returns null for every key.
 */
package ch.talmelor.Engadinbus;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.Properties;

public class MasterDataReader extends ContextWrapper{
    private Properties Property;
    private InputStream stream;
    public int isAfterChangeDate;


    public MasterDataReader(Context baseContext) {
        super(baseContext);
        func_openFile("master_data.txt");
    }

    public Boolean isConnectNetwork()
    {
        NetworkInfo ni;
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        ni = cm.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected; with no active
        // network the info is null and the result is false.
        return ni != null && ni.isConnected();
    }
    public void func_openFile(String fileName)
    {
        Property = new Properties();
        try {
            stream = this.getAssets().open(fileName);
            Property.load(stream);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    public int getResourceId(String ukey, String typ)
    {
        return getResources().getIdentifier(ukey, typ, getPackageName()) ;
    }

    public String getLanguageStr(){
        Locale locale = Locale.getDefault();
        return locale.toString().substring(0,2).toLowerCase();
    }
    public String getMasterString(String ukey) {
        return Property.getProperty(ukey);
    }
    public void setIsAfterChangeDate()
    {
        Calendar rightNow = Calendar.getInstance();
        Calendar calendar1 = Calendar.getInstance();
        calendar1.set(2016,9,1,0,0,0);

        // isAfterChangeDate becomes 1 when the current moment is at or after the fixed calendar
        // moment and 0 before it; the field stays 0 until this method is called.
        int diff = rightNow.compareTo(calendar1);

        if (diff>=0)
            isAfterChangeDate = 1;
        else
            isAfterChangeDate = 0;
    }

    public void close() throws IOException {
        stream.close();
    }
}
