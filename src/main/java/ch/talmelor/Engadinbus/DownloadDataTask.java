/*
 * Downloads one XML document over HTTP on a background thread and turns it into a list of model
 * objects, choosing the parser by the type code given at construction. doInBackground opens the
 * first URL and, only on HTTP 200, hands the response stream to one of seven pull-parser methods.
 * Each parser walks the events once: it creates an object on a record's start tag, fills it from
 * child tags and appends it on the record's end tag. A parse failure, a non-OK response or an
 * unknown type code yields null rather than a partial list. The calendar-version parser keeps a
 * flag in a field between events, so that state lives on the task instance.
 */
package ch.talmelor.Engadinbus;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DownloadDataTask  extends AsyncTask<URL, Void, ArrayList> {
	private Activity mainActivity;
	private ArrayList list;
	/**
	 * Type code that picks the parser in doInBackground: 12 timetable, 32 departures, 98 image
	 * control, 99 notes, 101 calendar versions, 102 lines with images, 103 bus stops with images;
	 * any other value leaves the result null.
	 */
	private int activityType;
	/**
	 * Set when a Region start tag is seen and cleared once its ID is read, so that only an ID
	 * inside a Region becomes a region ID. As a field it keeps its value between parses on the
	 * same task.
	 */
	private Boolean regionIDRead = false;
	
	public DownloadDataTask(Activity _mainActivity, int _activityType){
		mainActivity = _mainActivity;
		activityType = _activityType;
	}

	@Override
	protected ArrayList doInBackground(URL... params) {
		HttpURLConnection con = null;
		list = null;
		URL url = params[0];
		
		try {
			con = (HttpURLConnection) url.openConnection();
			// getResponseCode below would also connect on its own; the connection is always
			// released in the finally block, whether the parse succeeded or threw.
			con.connect();

			if(con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = con.getInputStream();
				// The switch has no default branch, so an unrecognised activityType falls through
				// with list still null.
				switch (activityType){
				case 12://TimeTable
					list = getArray12(in);
					break;
				case 32://Departure
					list = getArray32(in);
					break;
				case 98://ImageControll
					list = getArrayImageControll(in);
					break;
				case 99://Note
					list = getArrayNote(in);
					break;
				case 103://Busstops and images
					list = getArrayBusstopAndImage(in);
					break;
				case 102://Lines and images
					list = getArrayLineAndImage(in);
					break;
				case 101://Calendar version
					list = getArrayCalenderVersion(in);
					break;
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(con != null) {
				con.disconnect();
			}
		}
		return list;
		
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected void onPostExecute(ArrayList result) {
		super.onPostExecute(result);
	}
	
	/**
	 * Builds one Departure per Travel element, each with an optional list of TimetableDetail parts
	 * from a Details block. Tag names shared by both levels are routed by isDetail: inside Details
	 * they go to the current Detail, otherwise to the Travel. For example,
	 * <Travel><StopNumberUp>3</StopNumberUp><Details><Detail><StopNumberUp>4</StopNumberUp></Detail></Details></Travel>
	 * gives one Departure with stop 3 and one detail with stop 4.
	 */
	public ArrayList<Departure> getArray12(InputStream is) {//TimeTable zur Line
		Departure currentData=null;
		TimetableDetail detailData = null;
		ArrayList<TimetableDetail> detaillist =null;
		// Stays empty until the first Travel start tag sets it to "ok"; it is used only to detect
		// a response that contains no Travel at all.
		String sTravelSeen = "";
		boolean isDetail = false;
		ArrayList<Departure> list =new ArrayList<Departure>();

		try{
			XmlPullParser parser = Xml.newPullParser();


			// A null encoding lets the parser detect the encoding from the XML declaration or the
			// stream itself.
			parser.setInput(is, null);

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT){

				String tagname;
				switch (eventType){
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					tagname = parser.getName();
					// A new Travel also clears isDetail, so leaf tags that follow it go to the
					// Travel again.
					if (tagname.equals("Travel")){
						currentData = new Departure();
						sTravelSeen = "ok";
						isDetail = false;
					} else if (tagname.equals("Details")){//Wenn Details beginnt-->Liste anlegen für mehrere Detals
						detaillist =new ArrayList<TimetableDetail>();
						isDetail = true;
					} else if (tagname.equals("Detail")){
						detailData = new TimetableDetail();
					} else if (currentData != null){
						if (tagname.equals("LineName")){
							currentData.setLineName(parser.nextText());
						} else if (tagname.equals("TerminalStation")){
							currentData.setTerminalStation(parser.nextText());
						} else if (tagname.equals("StopNumberUp")){
							if (isDetail)
								detailData.setStopNumberUp(parser.nextText());
							else
								currentData.setStopNumberUp(parser.nextText());
						} else if (tagname.equals("StopNumberTo")){
							if (isDetail)
								detailData.setStopNumberTo(parser.nextText());
							else
								currentData.setStopNumberTo(parser.nextText());
						}else if (tagname.equals("DepartureCurrent")){
							if (isDetail)
								detailData.setDepartureCurrent(parser.nextText());
							else
								currentData.setDepartureCurrent(parser.nextText());
						}else if (tagname.equals("TimeTravel")){
							if (isDetail)
								detailData.setTimeTravel(parser.nextText());
							else
								currentData.setTimeTravel(parser.nextText());
						}else if (tagname.equals("TimeDiff")){
							if (isDetail)
								detailData.setTimeDiff(parser.nextText());
							else
								currentData.setTimeDiff(parser.nextText());
						} else if (tagname.equals("Direction")){
							// Direction, LineName, TerminalStation and Changes always go to the
							// Travel, even when they appear inside a Detail.
							currentData.setDirection(parser.nextText());
						} else if (tagname.equals("DepartureTarget")){
							if (isDetail)
								detailData.setDepartureTarget(parser.nextText());
							else
								currentData.setDepartureTarget(parser.nextText());
						} else if (tagname.equals("ArrivalTarget")){
							if (isDetail)
								detailData.setArrivalTarget(parser.nextText());
							else
								currentData.setArrivalTarget(parser.nextText());
						} else if (tagname.equals("ArrivalCurrent")){
							if (isDetail)
								detailData.setArrivalCurrent(parser.nextText());
							else
								currentData.setArrivalCurrent(parser.nextText());
						} else if (tagname.equals("Changes")){
							currentData.setChanges(parser.nextText());
						} else if (tagname.equals("LineNumber")){//Für Detals
							detailData.setLineNumber(parser.nextText());
						} else if (tagname.equals("RouteDescription")){//Für Detals
							detailData.setRouteDescription(parser.nextText());
						}

					}
					break;
				case XmlPullParser.END_TAG:
					tagname = parser.getName();

					// The Travel is appended only when its end tag arrives, so a document cut off
					// inside a Travel never adds that record.
					if (tagname.equals("Travel")){
						list.add(currentData);
						currentData = null;
					} else if (tagname.equals("Details")){	
						// The detail list is attached when Details closes; each Detail was
						// appended on its own end tag just before.
						currentData.setDetail(detaillist);
						detailData = null;
						isDetail = false;
					} else if (tagname.equals("Detail")){	
						detaillist.add(detailData);
						detailData = null;
					} else if ((tagname.equals("LineDirectionArray")) && (sTravelSeen == "")){	
						return null;//Wenn Linie nicht im Fahrplan
					}
					break;
				}
				eventType = parser.next();
			}
		}
		catch (XmlPullParserException e){
			list = null;
		} catch (IOException e) {
			list = null;
		}catch (Exception e) {
			list = null;
		}


		return list;
	}
	/**
	 * Builds one Departure2 per Departure or Trip element. Several alternative tag names write to
	 * the same field, so when both appear the later one in the document wins. For example,
	 * DepartureTarget and Departure_Planned both set the planned time, and DepartureMinute
	 * overwrites TimeDifferential.
	 */
	private ArrayList<Departure2> getArray32(InputStream is) {//Departure
		Departure2 currentData=null;
		ArrayList<Departure2> list =new ArrayList<Departure2>(); 
		try{
			XmlPullParser parser = Xml.newPullParser();


			parser.setInput(is, null);

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT){

				String tagname;
				switch (eventType){
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					tagname = parser.getName();
					// Both record tags start a fresh object, so a Trip nested inside a Departure
					// would replace the outer one before it is added.
					if (tagname.equals("Departure")){
						currentData = new Departure2();
					} else if (tagname.equals("Trip")){
						currentData = new Departure2();
					}else if (currentData != null) {
						if (tagname.equals("LineName")) {
							currentData.setLineName(parser.nextText());
						} else if (tagname.equals("TerminalStation")) {
							currentData.setTerminalStation(parser.nextText());
						} else if (tagname.equals("LineNumber")) {
							currentData.setLineNo(parser.nextText());
						} else if (tagname.equals("RouteDescription")) {
							// RouteDescription is stored as the terminal station, sharing the
							// field with TerminalStation.
							currentData.setTerminalStation(parser.nextText());
						} else if (tagname.equals("Departure_Process")) {
							currentData.setDeparture_Process(parser.nextText());
						} else if ((tagname.equals("DepartureTarget"))) {
							currentData.setDeparture_Planned(parser.nextText());
						} else if ((tagname.equals("DepartureCurrent"))) {
							currentData.setDeparture_Process(parser.nextText());
						} else if ((tagname.equals("TimeDifferential"))) {
							currentData.setTimeDifferential(parser.nextText());
						} else if ((tagname.equals("DepartureMinute"))) {
							currentData.setTimeDifferential(parser.nextText());
						} else if (tagname.equals("Direction")) {
							currentData.setDirection(parser.nextText());
						} else if (tagname.equals("Departure_Planned")) {
							currentData.setDeparture_Planned(parser.nextText());
						}

					}
					break;
				case XmlPullParser.END_TAG:
					tagname = parser.getName();

					// A record is appended on either closing tag and the slot is cleared, so leaf
					// tags between records are ignored.
					if (tagname.equals("Departure")){
						list.add(currentData);
						currentData = null;
					} else if (tagname.equals("Trip")){
						list.add(currentData);
						currentData = null;
					}
					break;
				}
				eventType = parser.next();
			}
		}
		catch (XmlPullParserException e){
			list = null;
		} catch (IOException e) {
			list = null;
		}
		return list;
	}
	/**
	 * Collects UpdateFile and AppUpdate entries into ImageControll objects, with the file's type,
	 * name, server file name, version fields and base64 content taken from child tags.
	 */
	private ArrayList<ImageControll> getArrayImageControll(InputStream is) {//ImageControll
		ImageControll currentData=null;
		ArrayList<ImageControll> list =new ArrayList<ImageControll>(); 
		try{
			XmlPullParser parser = Xml.newPullParser();

			parser.setInput(is, null);

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT){

				String tagname;
				switch (eventType){
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					tagname = parser.getName();
					// Both entry kinds share one class, so callers cannot tell them apart except
					// by the fields that were filled.
					if (tagname.equals("UpdateFile")){
						currentData = new ImageControll();
					} else if (tagname.equals("AppUpdate")){
						currentData = new ImageControll();
					}else if (currentData != null) {
						if (tagname.equals("Type")) {
							currentData.setType(parser.nextText());
						} else if (tagname.equals("base64")) {
							currentData.setbase64(parser.nextText());
						} else if (tagname.equals("FileName")) {
							currentData.setFileName(parser.nextText());
						} else if (tagname.equals("AndroidVersion")) {
							currentData.setAndroidVersion(parser.nextText());
						} else if (tagname.equals("Engadinbus")) {
							currentData.setEngadinbus(parser.nextText());
						} else if (tagname.equals("ServerFileName")) {
							currentData.setServerFileName(parser.nextText());
						}

					}
					break;
				case XmlPullParser.END_TAG:
					tagname = parser.getName();

					// Entries are appended on their end tag; a child tag outside either entry is
					// skipped because currentData is null there.
					if (tagname.equals("UpdateFile")){
						list.add(currentData);
						currentData = null;
					} else if (tagname.equals("AppUpdate")){
						list.add(currentData);
						currentData = null;
					}
					break;
				}
				eventType = parser.next();
			}
		}
		catch (XmlPullParserException e){
			list = null;
		} catch (IOException e) {
			list = null;
		}
		return list;
	}
	
	
	/**
	 * Reads Message and AppUpdate entries into Note objects carrying a validity range
	 * (DateFrom/DateTo), version fields and one text per language tag: DE, EN, FR, IT, JP and RM.
	 */
	private ArrayList<Note> getArrayNote(InputStream is) {//Note
		Note currentData=null;
		ArrayList<Note> list =new ArrayList<Note>(); 
		try{
			XmlPullParser parser = Xml.newPullParser();

			parser.setInput(is, null);

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT){

				String tagname;
				switch (eventType){
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					tagname = parser.getName();
					if (tagname.equals("Message")){
						currentData = new Note();
					} else if (tagname.equals("AppUpdate")){
						currentData = new Note();
					}else if (currentData != null) {
						// A language missing from a Message leaves that field as Note's default;
						// nothing here fills it in from another language.
						if (tagname.equals("DateFrom")) {
							currentData.setDateFrom(parser.nextText());
						} else if (tagname.equals("DateTo")) {
							currentData.setDateTo(parser.nextText());
						} else if (tagname.equals("AndroidVersion")) {
							currentData.setAndroidVersion(parser.nextText());
						} else if (tagname.equals("Engadinbus")) {
							currentData.setEngadinbus(parser.nextText());
						} else if (tagname.equals("DE")) {
							currentData.setDE(parser.nextText());
						} else if (tagname.equals("EN")) {
							currentData.setEN(parser.nextText());
						} else if (tagname.equals("FR")) {
							currentData.setFR(parser.nextText());
						} else if (tagname.equals("IT")) {
							currentData.setIT(parser.nextText());
						} else if (tagname.equals("JP")) {
							currentData.setJP(parser.nextText());
						} else if (tagname.equals("RM")) {
							currentData.setRM(parser.nextText());
						} 
					}
					break;
				case XmlPullParser.END_TAG:
					tagname = parser.getName();

					// An AppUpdate entry is added to the same list as the messages, in document
					// order.
					if (tagname.equals("Message")){
						list.add(currentData);
						currentData = null;
					} else if (tagname.equals("AppUpdate")){
						list.add(currentData);
						currentData = null;
					}
					break;
				}
				eventType = parser.next();
			}
		}
		catch (XmlPullParserException e){
			list = null;
		} catch (IOException e) {
			list = null;
		}
		return list;
	}
	
	
	
	/**
	 * Produces one DBData per Region, each carrying the ID and LastChange attributes of its
	 * enclosing CalendarVersion. For example, <CalendarVersion ID="5"
	 * LastChange="d"><Region><ID>1</ID></Region><Region><ID>2</ID></Region></CalendarVersion>
	 * gives two entries, both with calendar ID 5 and with region IDs 1 and 2.
	 */
	public ArrayList<DBData> getArrayCalenderVersion(InputStream is) {//Calendar version per region
		DBData currentData=null;
		ArrayList<DBData> list =new ArrayList<DBData>(); 
		try{
			XmlPullParser parser = Xml.newPullParser();

			parser.setInput(is, null);

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT){

				String tagname;
				switch (eventType){
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					tagname = parser.getName();
					if (tagname.equals("CalendarVersion")){
						currentData = new DBData();
						// getAttributeValue with a null namespace reads the plain attribute; a
						// missing attribute is stored as null.
						currentData.setCalenderID(parser.getAttributeValue(null,"ID"));
						currentData.setDateLastChange(parser.getAttributeValue(null,"LastChange"));
					} else if(tagname.equals("Region")){ 
						regionIDRead = true;
					} else if (currentData != null){
						// Only the first ID after a Region start tag is taken; clearing the flag
						// stops later ID tags in the same Region from overwriting it.
						if ((tagname.equals("ID"))&&(regionIDRead)){
							currentData.setRegionID(parser.nextText());
							regionIDRead = false;
						}
					}
					break;
				case XmlPullParser.END_TAG:
					tagname = parser.getName();

					// Entries are added when a Region closes, not when a CalendarVersion closes.
					// The next Region of the same CalendarVersion gets a new object with the same
					// calendar ID and date; after the CalendarVersion closes, tags are ignored.
					if (tagname.equals("Region")){
						// The object added here is replaced by a copy of its calendar fields, so
						// the next Region starts with the same ID and date but no region ID.
						list.add(currentData);
						DBData nextData = new DBData();
						nextData.setCalenderID(currentData.getCalenderID());
						nextData.setDateLastChange(currentData.getDateLastChange());
						currentData = nextData;
					} else if (tagname.equals("CalendarVersion")){
						currentData = null;
					}
					break;
				}

				eventType = parser.next();
			}
		}
		catch (XmlPullParserException e){
			list = null;
		} catch (IOException e) {
			list = null;
		}catch (Exception e) {
			list = null;
		}


		return list;
	}
	
	
	/**
	 * Parses an eTravis document into DBDataLineAndImage objects, each holding the operating lines
	 * and the base64 images. Line and image lists are filled across the whole document and
	 * attached to the current container when their OperatingLines or Images wrapper closes.
	 */
	public ArrayList<DBDataLineAndImage> getArrayLineAndImage(InputStream is) {//Lines and images
		DBDataLine currentData=null;
		DBDataLineAndImage current=null;
		ArrayList<DBDataLineAndImage> list =new ArrayList<DBDataLineAndImage>(); 
		ArrayList<DBDataLine> dbDatas = new ArrayList<DBDataLine>();
		ArrayList<ImageData> images = new ArrayList<ImageData>();  
		
		try{
			XmlPullParser parser = Xml.newPullParser();

			parser.setInput(is, null);

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT){

				String tagname;
				switch (eventType){
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					tagname = parser.getName();
					if (tagname.equals("eTravis")){
						current = new DBDataLineAndImage();
					} else if (tagname.equals("OperatingLine")){
						currentData = new DBDataLine();
					} else if (tagname.equals("Image")){
						// The Image ID comes from the attribute and the base64 payload from the
						// element text; nextText consumes the whole element at its start tag.
						ImageData currentImage = new ImageData();
						currentImage.setImageID(parser.getAttributeValue(null,"ID"));
						currentImage.setBase64(parser.nextText());
						images.add(currentImage);
					}else if (currentData != null) {
						if (tagname.equals("ImageID")) {
							currentData.setIcon(parser.nextText());
						} else if (tagname.equals("LineNumber")) {
							currentData.setLineNo(parser.nextText());
						} else if (tagname.equals("DescriptionDE")) {
							currentData.setDE(parser.nextText());
						} else if (tagname.equals("DescriptionEN")) {
							currentData.setEN(parser.nextText());
						} else if (tagname.equals("DescriptionFR")) {
							currentData.setFR(parser.nextText());
						} else if (tagname.equals("DescriptionIT")) {
							currentData.setIT(parser.nextText());
						} else if (tagname.equals("DescriptionJP")) {
							currentData.setJP(parser.nextText());
						} else if (tagname.equals("DescriptionRM")) {
							currentData.setRM(parser.nextText());
						} else if (tagname.equals("DirectionDE")) {
							currentData.setDE2(parser.nextText());
						} else if (tagname.equals("DirectionEN")) {
							currentData.setEN2(parser.nextText());
						} else if (tagname.equals("DirectionFR")) {
							currentData.setFR2(parser.nextText());
						} else if (tagname.equals("DirectionIT")) {
							currentData.setIT2(parser.nextText());
						} else if (tagname.equals("DirectionJP")) {
							currentData.setJP2(parser.nextText());
						} else if (tagname.equals("DirectionRM")) {
							currentData.setRM2(parser.nextText());
						} 
					}
					break;
				case XmlPullParser.END_TAG:
					tagname = parser.getName();

					// Each line is appended on its own end tag; the collected list reaches the
					// container only when OperatingLines closes.
					if (tagname.equals("OperatingLine")){
						dbDatas.add(currentData);
						currentData = null;
					} else if (tagname.equals("Image")){
					} else if (tagname.equals("Images")){
						current.setImageData(images);
						// The local reference is dropped once handed over, so the container keeps
						// the only reference to the list.
						images = null;
					} else if (tagname.equals("OperatingLines")){
						current.setLineData(dbDatas);
						dbDatas = null;
					}else if (tagname.equals("eTravis")){
						// The container is appended when eTravis closes, after its line and image
						// lists have been attached on the wrapper end tags before it.
						list.add(current);
						current = null;
					}
					break;
				}
				eventType = parser.next();
			}
		}
		catch (XmlPullParserException e){
			list = null;
		} catch (IOException e) {
			list = null;
		}catch (Exception e) {
			list = null;
		}


		return list;
	}


	/**
	 * Parses an eTravis document into DBDataBusstopAndImage objects with their stops and base64
	 * images. Each LocationStop collects name, number, image ID, coordinates and a list of the
	 * line names serving it.
	 */
	public ArrayList<DBDataBusstopAndImage> getArrayBusstopAndImage(InputStream is) {//Busstops and images
		DBDataBusstop currentData=null;
		DBDataBusstopAndImage current=null;
		DBDataStoplines currentLine = null;
		ArrayList<DBDataBusstopAndImage> list =new ArrayList<DBDataBusstopAndImage>(); 
		ArrayList<DBDataBusstop> dbDatas = new ArrayList<DBDataBusstop>();
		ArrayList<ImageData> images = new ArrayList<ImageData>(); 
		ArrayList<DBDataStoplines> lines = new ArrayList<DBDataStoplines>(); 
		try{
			XmlPullParser parser = Xml.newPullParser();

			parser.setInput(is, null);

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT){

				String tagname;
				switch (eventType){
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					tagname = parser.getName();
					if (tagname.equals("eTravis")){
						current = new DBDataBusstopAndImage();
					} else if (tagname.equals("LocationStop")){
						currentData = new DBDataBusstop();
					} else if (tagname.equals("Lines")){
						// Each Lines block starts a new list, so lines from one stop are never
						// added to the next stop.
						lines =new ArrayList<DBDataStoplines>(); 
					}else if (tagname.equals("Image")){
						ImageData currentImage = new ImageData();
						currentImage.setImageID(parser.getAttributeValue(null,"ID"));
						currentImage.setBase64(parser.nextText());
						images.add(currentImage);
					}else if (currentData != null) {
						if (tagname.equals("ImageID")) {
							currentData.setImageID(parser.nextText());
						} else if (tagname.equals("StopNumber")) {
							currentData.setStopNumber(parser.nextText());
						} else if (tagname.equals("StopName")) {
							currentData.setStopName(parser.nextText());
						} else if (tagname.equals("Latitude")) {
							currentData.setLatitude(parser.nextText());
						} else if (tagname.equals("Longitude")) {
							currentData.setLongitude(parser.nextText());
						} else if (tagname.equals("Line")) {
							// One DBDataStoplines is created per Line element and appended right
							// away, in document order.
							currentLine = new DBDataStoplines();
							currentLine.setLine(parser.nextText());
							lines.add(currentLine);
						} 
					}
					break;
				case XmlPullParser.END_TAG:
					tagname = parser.getName();

					if (tagname.equals("LocationStop")){
						dbDatas.add(currentData);
						currentData = null;
					} else if (tagname.equals("Image")){
					} else if (tagname.equals("Images")){
						current.setImageData(images);
						images = null;
					}else if (tagname.equals("Lines")){
						// The lines list is attached to the stop that is still open, which
						// requires Lines to close before its LocationStop does.
						currentData.setLines(lines);
						lines = null;
					}else if (tagname.equals("LocationStops")){
						// The stop list is handed to the container when LocationStops closes; the
						// container is added to the result when eTravis closes.
						current.setBusstopData(dbDatas);
						dbDatas = null;
					}else if (tagname.equals("eTravis")){
						list.add(current);
						current = null;
					}

				break;
			}
				eventType = parser.next();
			}
		}
		catch (XmlPullParserException e){
			list = null;
		} catch (IOException e) {
			list = null;
		}catch (Exception e) {
			list = null;
		}


		return list;
	}

}
