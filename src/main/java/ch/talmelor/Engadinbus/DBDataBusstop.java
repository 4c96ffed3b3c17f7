/*
 * Bus stop record holding an image id, a stop number, a name, coordinates and a list of
 * DBDataStoplines entries, with no checks on any value.
 */
package ch.talmelor.Engadinbus;

import java.util.ArrayList;

/**
 * DBDataBusstop is a class to get data necessary for dealing with Busstops
 */
public class DBDataBusstop {
  // private Busstop-attributes
    private String ImageID;
    private String StopNumber;
    private String StopName;
    /**
     * Coordinates are stored as strings, unparsed.
     */
    private String Latitude;
    private String Longitude;
    /**
     * Null until setLines is called. getLines hands out this same list, so changes made through it
     * change the record.
     */
    private ArrayList<DBDataStoplines> Lines;

  // DBDataBusstop-getter-method(s)
    public String getImageID() {
        return ImageID;
    }
    public String getStopNumber() {
        return StopNumber;
    }
    public String getStopName() {
        return StopName;
    }
    public String getLatitude() {
        return Latitude;
    }
    public String getLongitude() {
        return Longitude;
    }
    public ArrayList<DBDataStoplines> getLines() {
        return Lines;
    }

    // setter-Methoden
    public void setImageID( String xImageID ) {
        ImageID = xImageID;
    }
    public void setStopNumber( String xStopNumber ) {
      StopNumber = xStopNumber;
    }
    public void setStopName( String xStopName ) {
      StopName = xStopName;
    }
    public void setLatitude( String xLatitude ) {
      Latitude = xLatitude;
    }
    public void setLongitude( String xLongitude ) {
      Longitude = xLongitude;
    }
    public void setLines( ArrayList<DBDataStoplines> xLines ) {
      Lines = xLines;
    }
}
