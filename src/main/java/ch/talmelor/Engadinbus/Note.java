/*
 * Holds a notice with its validity range as strings, one text per language, an app-version string
 * and a flag, all filled by setters. getNoteString chooses the text by the language row numbers
 * that LocalStringReader.getLineRowbyLanguage produces.
 */
package ch.talmelor.Engadinbus;

public class Note {
    private String DateFrom;
    private String DateTo;

    private String DE;

    private String EN;

    private String FR;

    private String IT;

    private String JP;

    private String RM;

    private String AndroidVersion;

    private String Engadinbus;

    public String getDateFrom()
    {
        return DateFrom;
    }
    public String getDateTo()
    {
        return DateTo;
    }
    public String getAndroidVersion()
    {
        return AndroidVersion;
    }

    public String getDE()
    {
        return DE;
    }
    public String getEN()
    {
        return EN;
    }
    public String getFR()
    {
        return FR;
    }
    public String getIT()
    {
        return IT;
    }
    public String getJP()
    {
        return JP;
    }
    public String getRM()
    {
        return RM;
    }
    public String getEngadinbus()
    {
        // Any value starting with "1" reads as "1", anything else as "0"; an unset value throws
        // NullPointerException.
        return (Engadinbus.startsWith("1")) ? "1" : "0";
    }
    public String getNoteString(int iLangRow)
    {
        // Rows 1, 3, 4, 5 and 6 map to DE, FR, IT, JP and RM; every other row, including 2, falls
        // back to EN, so a sub-row such as 7 also gives the English text.
        return ((iLangRow == 1) ? getDE() : (iLangRow == 3) ? getFR() : (iLangRow == 4) ? getIT() : (iLangRow == 5) ? getJP() : (iLangRow==6) ? getRM() : getEN()) ;
    }
    public void setDateFrom(String value)
    {
        DateFrom = value;
    }
    public void setDateTo(String value)
    {
        DateTo = value;
    }
    public void setAndroidVersion(String value)
    {
        AndroidVersion = value;
    }
    public void setDE(String value)
    {
        DE = value;
    }
    public void setEN(String value)
    {
        EN = value;
    }
    public void setFR(String value)
    {
        FR = value;
    }
    public void setIT(String value)
    {
        IT = value;
    }
    public void setJP(String value)
    {
        JP = value;
    }
    public void setRM(String value)
    {
        RM = value;
    }
    public void setEngadinbus(String value)
    {
        Engadinbus=value;
    }
}
