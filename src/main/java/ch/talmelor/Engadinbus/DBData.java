/*
 * Plain holder of three strings for a calendar id, a last-change date and a region id; each is
 * null until set, and nothing is parsed.
 */
package ch.talmelor.Engadinbus;

public class DBData {
  // private attributes
    private String CalenderID;
    private String DateLastChange;
    private String RegionID;

  // getter-method(s)
    public String getCalenderID() {
        return CalenderID;
    }
    public String getDateLastChange() {
        return DateLastChange;
    }
    public String getRegionID() {
        return RegionID;
    }

    // setter-Methoden
    public void setCalenderID( String xCalenderID ) {
        CalenderID = xCalenderID;
    }
    public void setDateLastChange( String xDateLastChange ) {
        DateLastChange = xDateLastChange;
    }
    public void setRegionID( String xRegionID ) {
        RegionID = xRegionID;
    }
}
