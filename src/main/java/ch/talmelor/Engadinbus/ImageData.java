/*
 * Pairs an image identifier with its Base64 text; both are plain fields with no checks.
 */
package ch.talmelor.Engadinbus;

public class ImageData {

    private String ImageID ;
    private String Base64;
    public String getBase64() {
        return Base64;
    }
    public String getImageID() {
        return ImageID;
    }

    public void setBase64(String value)
    {
        Base64=value;

    }
    public void setImageID(String value)
    {
        ImageID = value;
    }
}
