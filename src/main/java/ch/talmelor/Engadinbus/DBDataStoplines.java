package ch.talmelor.Engadinbus;

/**
 * DBDataStoplines is a class to get data necessary for dealing with Busstops
 */
public class DBDataStoplines {
  // private line-attributes tag(s) used
  private String Line;
  // getter-method
  public String getLine() {
    // Null until setLine is called.
    return Line;
  }
  // setter-method
  public void setLine( String xLine ) {
    Line = xLine;
  }
}
