/*
 * Bus line record: a line number, an icon, and a name and a subtext in six languages, each held in
 * its own string field with a getter and setter. getNameString and getSubtext pick one language by
 * an integer code, with getEN as the fallback.
 */
package ch.talmelor.Engadinbus;

/**
 * DBDataLine is a class to get data necessary for dealing with bus lines
 */
public class DBDataLine {
  // private line-attributes
    private String Icon;
    private String LineNo;
    /**
     * Each Name field is read by the getter whose code returns it, e.g. NameR by getRM. The
     * Subtext fields follow the same pattern with a 2 suffix, e.g. SubtextR by getRM2.
     */
    private String NameD;
    private String NameE;
    private String NameF;
    private String NameI;
    private String NameJ;
    private String NameR;
    private String SubtextD;
    private String SubtextE;
    private String SubtextF;
    private String SubtextI;
    private String SubtextJ;
    private String SubtextR;

  // getter-method(s)
    public String getLineNo() {
        return LineNo;
    }
    public String getDE() {
        return NameD;
    }
    public String getEN() {
        return NameE;
    }
    public String getFR() {
        return NameF;
    }
    public String getIT() {
        return NameI;
    }
    public String getJP() {
        return NameJ;
    }
    public String getRM() {
        return NameR;
    }
    public String getDE2() {
        return SubtextD;
    }
    public String getEN2() {
        return SubtextE;
    }
    public String getFR2() {
        return SubtextF;
    }
    public String getIT2() {
        return SubtextI;
    }
    public String getJP2() {
        return SubtextJ;
    }
    public String getRM2() {
        return SubtextR;
    }
    public String getIcon() {
        return Icon;
    }
    /**
     * Code table: 1 gives getDE, 3 getFR, 4 getIT, 5 getJP and 6 getRM. Any other code, including
     * 2, 0 or a negative value, falls through to getEN. Example: lan 4 returns NameI.
     */
    public String getNameString( int lan ) {
        return lan == 1 ? getDE() :
            lan == 3 ? getFR() :
            lan == 4 ? getIT() :
            lan == 5 ? getJP() :
            lan == 6 ? getRM() : getEN();
    }
    /**
     * Uses the same code table as getNameString, but for the subtext fields; for example, 6 returns
     * getRM2 and 7 returns getEN2.
     */
    public String getSubtext( int lan ) {
        return lan == 1 ? getDE2() :
            lan == 3 ? getFR2() :
            lan == 4 ? getIT2() :
            lan == 5 ? getJP2() :
            lan == 6 ? getRM2() : getEN2();
    }


    // setter-Methoden
    public void setLineNo( String xLineNo ) {
      LineNo = xLineNo;
    }
    public void setDE( String xNameD) {
        NameD = xNameD;
    }
    public void setEN( String xNameE ) {
        NameE = xNameE;
    }
    public void setFR( String xNameF ) {
        NameF = xNameF;
    }
    public void setIT( String xNameI ) {
        NameI = xNameI;
    }
    public void setJP( String xNameJ ) {
        NameJ = xNameJ;
    }
    public void setRM( String xNameR ) {
        NameR = xNameR;
    }
    public void setDE2( String xSubtextD ) {
        SubtextD = xSubtextD;
    }
    public void setEN2( String xSubtextE ) {
        SubtextE = xSubtextE;
    }
    public void setFR2( String xSubtextF ) {
        SubtextF = xSubtextF;
    }
    public void setIT2( String xSubtextI ) {
        SubtextI = xSubtextI;
    }
    public void setJP2( String xSubtextJ ) {
        SubtextJ = xSubtextJ;
    }
    public void setRM2( String xSubtextR ) {
        SubtextR = xSubtextR;
    }
    public void setIcon( String xIcon ) {
        Icon = xIcon;
    }
}
