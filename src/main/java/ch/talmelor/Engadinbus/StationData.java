/*
 * Serializable value object describing one station, with numeric ids, a name, nine line fields,
 * two further int fields, an icon string and a VDV id string. It can be filled in one call to
 * StoreData or field by field through the setters.
 */
package ch.talmelor.Engadinbus;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure, and any change to
 * its members makes earlier serialized instances fail to deserialize with InvalidClassException.
 */
public class StationData implements Serializable  {
    private int regionid;
    private int poisid;
    private String stationName;
    /**
     * The line values are nine separate fields rather than an array, so adding one means a new
     * field, an accessor pair and a StoreData parameter.
     */
    private int line1;
    private int line2;
    private int line3;
    private int line4;
    private int line5;
    private int line6;
    private int line7;
    private int line8;
    private int line9;
    private int be;
    private int nb;
    private String stationIcon;
    private String stationIdVDV;

    /**
     * Leaves every int at 0 and all three strings null until StoreData or the setters run.
     */
    public StationData() {

    }

    /**
     * Protected, so only same-package classes and subclasses can call it. The sixteen parameters
     * are positional and mostly int, so arguments must follow the field order exactly; the
     * compiler cannot catch two swapped ints.
     */
    protected void StoreData(int regionid, int poisid, String stationName, int line1, int line2, int line3, int line4, int line5,
                             int line6, int line7, int line8, int line9, int be, int nb, String stationIcon, String stationIdVDV)
    {
        this.regionid=regionid;
        this.poisid=poisid;
        this.stationName=stationName;
        this.line1=line1;
        this.line2=line2;
        this.line3=line3;
        this.line4=line4;
        this.line5=line5;
        this.line6=line6;
        this.line7=line7;
        this.line8=line8;
        this.line9=line9;
        this.be=be;
        this.nb=nb;
        this.stationIcon=stationIcon;
        this.stationIdVDV=stationIdVDV;
    }

    public int getRegionid() {
        return regionid;
    }
    public void setRegionid(int value)
    {
        this.regionid=value;
    }

    public int getPoisid() {
        return poisid;
    }
    public void setPoisid(int value)
    {
        this.poisid=value;
    }

    public String getStationName() {
        return stationName;
    }
    public void setStationName(String value)
    {
        this.stationName=value;
    }

    public int getLine1() {
        return line1;
    }
    public void setLine1(int value)
    {
        this.line1=value;
    }

    public int getLine2() {
        return line2;
    }
    public void setLine2(int value)
    {
        this.line2=value;
    }

    public int getLine3() {
        return line3;
    }
    public void setLine3(int value)
    {
        this.line3=value;
    }

    public int getLine4() {
        return line4;
    }
    public void setLine4(int value)
    {
        this.line4=value;
    }

    public int getLine5() {
        return line5;
    }
    public void setLine5(int value)
    {
        this.line5=value;
    }

    public int getLine6() {
        return line6;
    }
    public void setLine6(int value)
    {
        this.line6=value;
    }

    public int getLine7() {
        return line7;
    }
    public void setLine7(int value)
    {
        this.line7=value;
    }

    public int getLine8() {
        return line8;
    }
    public void setLine8(int value)
    {
        this.line8 =value;
    }

    public int getLine9() {
        return line9;
    }
    public void setLine9(int value)
    {
        this.line9=value;
    }

    public int getBe() {
        return be;
    }
    public void setBe(int value)
    {
        this.be=value;
    }

    public int getNb() {
        return nb;
    }
    public void setNb(int value)
    {
        this.nb=value;
    }

    public String getStationIcon() {
        return stationIcon;
    }
    public void setStationIcon(String value)
    {
        this.stationIcon=value;
    }

    public String getStationIdVDV() {
        return stationIdVDV;
    }
    public void setStationIdVDV(String value)
    {
        this.stationIdVDV=value;
    }
}
