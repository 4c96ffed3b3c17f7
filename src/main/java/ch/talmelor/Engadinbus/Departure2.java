/*
 * Holds one departure as seven strings, each written through its setter and read back unchanged
 * through its getter. Nothing is parsed, checked or derived, and each field stays null until it is
 * set.
 */
package ch.talmelor.Engadinbus;

public class Departure2 {
	
	/**
	 * Unlike Departure, there is no TimetableDetail list, and time values such as TimeDifferential
	 * are kept as text, so any arithmetic on them has to parse them first.
	 */
	private String LineName; 
	private String LineNo; 
	private String TerminalStation; 
	private String Departure_Process; 
	private String TimeDifferential; 
	private String Direction; 
	private String Departure_Planned; 



	public String getLineName() {
		return LineName;
	}
	public String getLineNo() {
		return LineNo;
	}
	public String getTerminalStation() {
		return TerminalStation;
	}
	public String getDeparture_Process() {
		return Departure_Process;
	}
	public String getTimeDifferential() {
		return TimeDifferential;
	}
	public String getDirection() {
		return Direction;
	}
	public String getDeparture_Planned() {
		return Departure_Planned;
	}
	public void setLineName(String LineName) {
		this.LineName = LineName;
	}
	public void setLineNo(String LineNo) {
		this.LineNo = LineNo;
	}
	public void setTerminalStation(String TerminalStation) {
		this.TerminalStation = TerminalStation;
	}
	public void setDeparture_Process(String Departure_Process) {
		this.Departure_Process = Departure_Process;
	}
	public void setTimeDifferential(String TimeDifferential) {
		this.TimeDifferential = TimeDifferential;
	}
	public void setDirection(String Direction) {
		this.Direction = Direction;
	}
	public void setDeparture_Planned(String Departure_Planned) {
		this.Departure_Planned = Departure_Planned;
	}


}
