package ch.talmelor.Engadinbus;

import java.util.ArrayList;

/**
* The DBDataLineAndImage combines the DBDataLine
* and the ImageData object.
*
* @see DBDataLine
* @see ImageData
*/

public class DBDataLineAndImage {
    /**
     * Both lists start null and are stored and returned by reference, without copying.
     */
    private ArrayList<DBDataLine> lineData;
    private ArrayList<ImageData> imageData;

    public ArrayList<DBDataLine> getLineData() {
        return lineData;
    }
    public ArrayList<ImageData> getImageData() {
        return imageData;
    }

    public void setLineData( ArrayList<DBDataLine> xLineData ) {
      lineData = xLineData;
    }
    public void setImageData( ArrayList<ImageData> xImageData ) {
      imageData = xImageData;
    }

}
