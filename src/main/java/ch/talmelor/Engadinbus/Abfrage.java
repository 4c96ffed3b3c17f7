/*
 * Serializable value holder for one connection query: start and destination station names with
 * their VDV ids, a date-time string and a query string. Each field is a String with a plain getter
 * and setter, and none of them is checked or parsed here.
 */
package ch.talmelor.Engadinbus;

import java.io.Serializable;

public class Abfrage implements Serializable {
    /**
     * Fixed serial id, so a stored or passed instance still deserializes after the class is
     * rebuilt, as long as its fields stay compatible.
     */
    private static final long serialVersionUID = -3149329298196372612L;
    private String FromStationName;
    private String ToStationName;
    private String FromStationVDV;
    private String ToStationVDV;
    private String DateTime;
    private String AbfrageString;

    /**
     * Every field starts as an empty string rather than null, so the getters return non-null
     * values until a setter is given null.
     */
    public Abfrage() {
        FromStationName = "";
        ToStationName = "";
        FromStationVDV = "";
        ToStationVDV = "";
        DateTime = "";
        AbfrageString = "";

    }

    public String getFromStationName() {
        return FromStationName;
    }

    public void setFromStationName(String FromStationName) {
        this.FromStationName = FromStationName;
    }

    public String getToStationName() {
        return ToStationName;
    }

    public void setToStationName(String ToStationName) {
        this.ToStationName = ToStationName;
    }

    public String getFromStationVDV() {
        return FromStationVDV;
    }

    public void setFromStationVDV(String FromStationVDV) {
        this.FromStationVDV = FromStationVDV;
    }

    public String getToStationVDV() {
        return ToStationVDV;
    }

    public void setToStationVDV(String ToStationVDV) {
        this.ToStationVDV = ToStationVDV;
    }

    public String getDateTime() {
        return DateTime;
    }

    public void setDateTime(String DateTime) {
        this.DateTime = DateTime;
    }

    public String getAbfrageString() {
        return AbfrageString;
    }

    public void setAbfrageString(String AbfrageString) {
        this.AbfrageString = AbfrageString;
    }
}
