/*
 * Holds one timetable result as plain strings, set one at a time through the setters and read back
 * through the matching getters, plus an optional list of TimetableDetail entries. Nothing is
 * parsed, checked or formatted here, so each field stays null until its setter is called and then
 * holds exactly the text passed in.
 */
package ch.talmelor.Engadinbus;

import java.util.ArrayList;

public class Departure {
	private String LineName;
	private String StopNumberUp;
	private String TerminalStation;
	private String StopNumberTo;
	private String DepartureCurrent;
	private String TimeDiff;
	private String TimeTravel;
	private String Direction;
	private String DepartureTarget;
	private String ArrivalCurrent;
	private String ArrivalTarget;
	private String Changes;
	/**
	 * Public and also reachable through getDetail and setDetail, so callers can replace or change
	 * the list directly. No list is created here, so it stays null until one is assigned.
	 */
	public ArrayList<TimetableDetail> Detail;
	
	public String getLineName(){
		return LineName;
	}
	public String getStopNumberUp(){
		return StopNumberUp;
	}
	public String getTerminalStation(){
		return TerminalStation;
	}
	public String getStopNumberTo(){
		return StopNumberTo;
	}
	
	public String getDepartureCurrent(){
		return DepartureCurrent;
	}
	public String getTimeDiff(){
		return TimeDiff;
	}
	public String getTimeTravel(){
		return TimeTravel;
	}
	public String getDirection(){
		return Direction;
	}
	public String getDepartureTarget(){
		return DepartureTarget;
	}
	/**
	 * Returns the value stored by setArrivalCurrent; there is no field or setter named
	 * ArrivalTime.
	 */
	public String getArrivalTime(){
		return ArrivalCurrent;
	}
	public String getArrivalTarget(){
		return ArrivalTarget;
	}
	public String getChanges(){
		return Changes;
	}
	/**
	 * Returns the same list object that was stored, since setDetail keeps the reference rather
	 * than a copy, so changes made through it show up in this Departure.
	 */
	public ArrayList<TimetableDetail> getDetail(){
		return Detail;
	}

	public void setLineName(String LineName){
		this.LineName=LineName;
	}

	public void setTerminalStation(String TerminalStation){
		this.TerminalStation=TerminalStation;
	}
	public void setStopNumberUp(String StopNumberUp){
		this.StopNumberUp=StopNumberUp;
	}
	public void setStopNumberTo(String StopNumberTo){
		this.StopNumberTo=StopNumberTo;
	}
	public void setDepartureCurrent(String DepartureCurrent){
		this.DepartureCurrent=DepartureCurrent;
	}
	public void setTimeDiff(String TimeDiff){
		this.TimeDiff=TimeDiff;
	}
	public void setTimeTravel(String TimeTravel){
		this.TimeTravel=TimeTravel;
	}
	public void setDirection(String Direction){
		this.Direction=Direction;

	}
	public void setDepartureTarget(String DepartureTarget){
		this.DepartureTarget=DepartureTarget;

	}
	public void setArrivalCurrent(String ArrivalCurrent){
		this.ArrivalCurrent=ArrivalCurrent;
	}
	public void setArrivalTarget(String ArrivalTarget){
		this.ArrivalTarget=ArrivalTarget;

	}
	public void setChanges(String Changes){
		this.Changes=Changes;

	}
	public void setDetail(ArrayList<TimetableDetail> Detail){
		this.Detail=Detail;

	}

}
