/*
 * A mutable bean for one leg of a connection: its setters fill it field by field and its getters
 * read it when the leg is displayed. Every field is a string kept as received, timestamps
 * included, so any parsing or time zone conversion happens in the code that reads it.
 */
package ch.talmelor.Engadinbus;

import java.io.Serializable;

/**
 * Holds one leg (Detail) of a connection as plain strings. Serializable, because Tab12Activity
 * hands the legs of a connection to Tab13Activity in an intent.
 */
public class TimetableDetail implements Serializable {
	/**
	 * A fixed serial version, so instances passed through an intent deserialize against this class
	 * as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Field names start with capitals and mirror the element names in the connection XML, e.g.
	 * LineNumber. ArrivalTarget, TimeTravel and TimeDiff have setters only.
	 */
	private String StopNumberUp;
	private String StopNumberTo;
	/**
	 * The tests set timestamps in ISO-8601 form with a Z suffix. The detail screen converts them
	 * to local time, so 08:15Z in summer shows as 10:15.
	 */
	private String DepartureCurrent;
	private String DepartureTarget;
	private String ArrivalCurrent;
	private String ArrivalTarget;
	private String TimeTravel;
	private String TimeDiff;
	private String LineNumber;
	private String RouteDescription;

	public String getStopNumberUp(){
		return StopNumberUp;
	}
	public String getStopNumberTo(){
		return StopNumberTo;
	}
	public String getDepartureCurrent(){
		return DepartureCurrent;
	}
	public String getDepartureTarget(){
		return DepartureTarget;
	}
	public String getArrivalCurrent(){
		return ArrivalCurrent;
	}
	public String getLineNumber(){
		return LineNumber;
	}
	public String getRouteDescription(){
		return RouteDescription;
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
	public void setDepartureTarget(String DepartureTarget){
		this.DepartureTarget=DepartureTarget;
	}
	public void setArrivalCurrent(String ArrivalCurrent){
		this.ArrivalCurrent=ArrivalCurrent;
	}
	public void setArrivalTarget(String ArrivalTarget){
		this.ArrivalTarget=ArrivalTarget;
	}
	public void setTimeTravel(String TimeTravel){
		this.TimeTravel=TimeTravel;
	}
	public void setTimeDiff(String TimeDiff){
		this.TimeDiff=TimeDiff;
	}
	public void setLineNumber(String LineNumber){
		this.LineNumber=LineNumber;
	}
	public void setRouteDescription(String RouteDescription){
		this.RouteDescription=RouteDescription;
	}
}
