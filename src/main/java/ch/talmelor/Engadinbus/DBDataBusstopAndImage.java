package ch.talmelor.Engadinbus;

import java.util.ArrayList;

/**
* The DBDataBusstopAndImage combines the DBDataBusstop
* and the ImageData object.
*
* @see DBDataBusstop
* @see ImageData
*/

public class DBDataBusstopAndImage {
    private ArrayList<DBDataBusstop> busstopData;
    private ArrayList<ImageData> imageData;

    /**
     * Returns the busstop list stored by setBusstopData. Both lists start null and are kept by
     * reference.
     */
    public ArrayList<DBDataBusstop> getBusstopData() {
        return busstopData;
    }
    public ArrayList<ImageData> getImageData() {
        return imageData;
    }

    public void setBusstopData( ArrayList<DBDataBusstop> xBusstopData ) {
      busstopData = xBusstopData;
    }
    public void setImageData( ArrayList<ImageData> xImageData ) {
      imageData = xImageData;
    }
}
