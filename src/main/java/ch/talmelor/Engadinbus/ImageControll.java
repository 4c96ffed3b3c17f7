/*
 * Plain holder for an image record's text fields, filled through setters and read back unchanged
 * except by getEngadinbus, which reduces its value to a flag string.
 */
package ch.talmelor.Engadinbus;

public class ImageControll {

    private String Type;

    private String FileName;

    private String ServerFileName;

    private String AndroidVersion;

    private String base64;

    private String Engadinbus;

    public String getType()
    {
        return Type;
    }

    public String getFileName()
    {
        return FileName;
    }

    public String getServerFileName()
    {
        return ServerFileName;
    }
    public String getAndroidVersion()
    {
        return AndroidVersion;
    }
    public String getbase64()
    {
        return base64;
    }

    public String getEngadinbus()
    {
        // Any value starting with "1" reads as "1", e.g. "1" or "10", and everything else, such as
        // "0" or "true", reads as "0"; it throws NullPointerException if setEngadinbus was never
        // called.
        return (Engadinbus.startsWith("1")) ? "1" : "0";
    }

    public void setType(String value)
    {
        Type=value;
    }
    public void setFileName(String value)
    {
        FileName=value;
    }
    public void setServerFileName(String value)
    {
        ServerFileName=value;
    }
    public void setAndroidVersion(String value)
    {
        AndroidVersion=value;
    }
    public void setbase64(String value)
    {
        base64=value;
    }
    public void setEngadinbus(String value)
    {
        Engadinbus=value;
    }
}
