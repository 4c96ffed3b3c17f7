/*
 * Downloads an XML document over HTTP on a background thread and turns it into a list of departure
 * objects. The caller passes the URL to execute, and doInBackground opens the connection, then
 * hands the response stream to one of two pull parsers chosen by the activity type given to the
 * constructor. getArray12 builds Departure objects, each possibly carrying a list of
 * TimetableDetail entries, while getArray32 builds flat Departure2 objects. A null result stands
 * for every failure: a non-OK status, an unhandled type, a network error or a parse error.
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

public class DownloadFilesTask extends AsyncTask<URL, Void, ArrayList> {

    private Activity mainActivity;
    /**
     * Result slot set by doInBackground; it is reset to null at the start of each run so a failed
     * or skipped branch returns null rather than an earlier list.
     */
    private ArrayList list;
    /**
     * Selects the parser in doInBackground; only the values 12 and 32 are handled, and any other
     * value makes doInBackground return null after the download.
     */
    private int activityType;


    public DownloadFilesTask(Activity myMainActivity, int myactivityType)
    {
        mainActivity = myMainActivity;
        activityType = myactivityType;
    }
    @SuppressWarnings("Unchecked")
    @Override
    protected ArrayList doInBackground(URL... params) {
        // Resetting here makes every path that does not reach a parser, such as a 404 status or a
        // thrown IOException, return null.
        list=null;

        // Only the first URL is used; further arguments are ignored, and calling with none throws
        // ArrayIndexOutOfBoundsException.
        URL url = params[0];
        HttpURLConnection urlConnection = null;

        try {

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();

            // Any status other than 200 skips parsing, leaving the result null.
            if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){

                InputStream in = urlConnection.getInputStream();
                // Parsing runs while the connection is still open; the finally block disconnects
                // only after the parser has finished with the stream.
                switch (activityType) {
                    case 12:
                        list= getArray12(in);
                        break;
                    case 32:
                        list= getArray32(in);
                        break;
                    default:
                        break;
                }
            }
        } catch (MalformedURLException e1) {
            // MalformedURLException and ProtocolException are subclasses of IOException and are
            // caught first; all three only print the trace, and list is still null because the
            // parsers catch their own errors.
            e1.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return list;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(ArrayList result_list) {
        super.onPostExecute(result_list);
    }


    /**
     * Walks the pull-parser events once, keeping the open Travel in currentData and the open
     * Detail in detailData. Tags that exist at both levels go to detailData while isDetail is set,
     * otherwise to currentData; Direction, Changes, LineName and TerminalStation only go to
     * currentData, LineNumber and RouteDescription only to detailData. For example, a Travel
     * holding a StopNumberUp and one Details block with two Detail elements yields one Departure
     * whose detail list has two entries. Any exception, including a NullPointerException from a
     * LineNumber outside a Detail, makes the method return null.
     */
    public ArrayList<Departure> getArray12(InputStream is) {
        // Stays "" until the first Travel start tag, letting the LineDirectionArray end tag tell
        // whether any Travel was seen.
        String sTravelSeen="";
        Departure currentData = null;
        TimetableDetail detailData = null;
        ArrayList<TimetableDetail> detaillist= null;
        // This local list shadows the field of the same name; doInBackground stores the returned
        // value in the field.
        ArrayList<Departure> list = new ArrayList<Departure>();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(is, null);
            int eventType = parser.getEventType();
            // Set by a Details tag and cleared by its end tag and by the next Travel tag.
            Boolean isDetail=false;
            while(eventType!=XmlPullParser.END_DOCUMENT) {
                String tagname = "";
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        tagname = parser.getName();
                        if (tagname.equals("Travel")) {
                            currentData = new Departure();
                            sTravelSeen="ok";
                            isDetail=false;
                        } else if (tagname.equals("Details")) {
                            detaillist = new ArrayList<TimetableDetail>();
                            isDetail=true;
                        } else if (tagname.equals("Detail")) {
                            detailData = new TimetableDetail();
                        } else if (currentData != null) {
                            if (tagname.equals("LineName")) {
                                // nextText returns the element's text and leaves the parser on its
                                // end tag, so the following next() moves past it and the END_TAG
                                // case never sees these field tags.
                                currentData.setLineName(parser.nextText());
                            } else if (tagname.equals("TerminalStation")) {
                                currentData.setTerminalStation(parser.nextText());
                            } else if (tagname.equals("StopNumberUp")) {
                                if(isDetail)
                                    detailData.setStopNumberUp(parser.nextText());
                                else
                                    currentData.setStopNumberUp(parser.nextText());
                            } else if (tagname.equals("StopNumberTo")) {
                                if(isDetail)
                                    detailData.setStopNumberTo(parser.nextText());
                                else
                                    currentData.setStopNumberTo(parser.nextText());
                            } else if (tagname.equals("DepartureCurrent")) {
                                if(isDetail)
                                    detailData.setDepartureCurrent(parser.nextText());
                                else
                                    currentData.setDepartureCurrent(parser.nextText());
                            } else if (tagname.equals("TimeTravel")) {
                                if(isDetail)
                                    detailData.setTimeTravel(parser.nextText());
                                else
                                    currentData.setTimeTravel(parser.nextText());
                            } else if (tagname.equals("TimeDiff")) {
                                if(isDetail)
                                    detailData.setTimeDiff(parser.nextText());
                                else
                                    currentData.setTimeDiff(parser.nextText());
                            } else if (tagname.equals("Direction")) {
                                currentData.setDirection(parser.nextText());
                            }else if (tagname.equals("DepartureTarget")) {
                                if(isDetail)
                                    detailData.setDepartureTarget(parser.nextText());
                                else
                                    currentData.setDepartureTarget(parser.nextText());
                            }else if (tagname.equals("ArrivalTarget")) {
                                if(isDetail)
                                    detailData.setArrivalTarget(parser.nextText());
                                else
                                    currentData.setArrivalTarget(parser.nextText());
                            }else if (tagname.equals("ArrivalCurrent")) {
                                if(isDetail)
                                    detailData.setArrivalCurrent(parser.nextText());
                                else
                                    currentData.setArrivalCurrent(parser.nextText());
                            }else if (tagname.equals("Changes")) {
                                currentData.setChanges(parser.nextText());
                            }else if (tagname.equals("LineNumber")) {
                                detailData.setLineNumber(parser.nextText());
                            }else if (tagname.equals("RouteDescription")) {
                                detailData.setRouteDescription(parser.nextText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tagname = parser.getName();
                        if (tagname.equals("Travel")) {
                            // A Departure is added only at its end tag, so a Travel cut off by the
                            // end of the document is not in the list.
                            list.add(currentData);
                            currentData = null;
                        } else if (tagname.equals("Details")) {
                            // Attaches the collected details to the open Travel; a Details outside
                            // any Travel leaves currentData null here, and the catch then makes
                            // the method return null.
                            currentData.setDetail(detaillist);
                            detailData = null;
                            isDetail=false;
                        }
                        else if (tagname.equals("Detail")) {
                            detaillist.add(detailData);
                            detailData = null;
                        }
                        else if (tagname.equals("LineDirectionArray")) {
                            // Identity comparison holds because sTravelSeen only ever refers to
                            // one of two string literals.
                            if (sTravelSeen == "")
                                return null;
                        }
                        break;
                }
                eventType = parser.next();
            }

        } catch (XmlPullParserException e) {
            // Parse and read errors discard partial results: a document that fails midway returns
            // null, not the Departures read so far.
            list=null;

        } catch (IOException e) {
            list=null;
        }
        catch (Exception e)
        {
            list=null;
        }
        return list;
    }
    /**
     * Same event loop as getArray12 but flat: each Departure element becomes one Departure2 whose
     * six text fields are copied from its children, and tags outside a Departure are ignored. For
     * example, a document with three Departure elements returns a list of size three in document
     * order. Only XmlPullParserException and IOException are caught here, so other runtime
     * exceptions propagate to the caller.
     */
    private ArrayList<Departure2> getArray32(InputStream is)
    {

        Departure2 currentData = null;
        ArrayList<Departure2> list = new ArrayList<Departure2>();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(is, null);
            int eventType = parser.getEventType();
            while(eventType!=XmlPullParser.END_DOCUMENT)
            {
                String tagname = "";
                switch(eventType)
                {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        tagname = parser.getName();
                        if(tagname.equals("Departure"))
                        {
                            currentData = new Departure2();
                        }else if (currentData!=null)
                        {
                            if(tagname.equals("LineName"))
                                currentData.setLineName(parser.nextText());
                            else if (tagname.equals("TerminalStation"))
                                currentData.setTerminalStation(parser.nextText());
                            else if (tagname.equals("Departure_Process"))
                                currentData.setDeparture_Process(parser.nextText());
                            else if (tagname.equals("TimeDifferential"))
                                currentData.setTimeDifferential(parser.nextText());
                            else if (tagname.equals("Direction"))
                                currentData.setDirection(parser.nextText());
                            else if (tagname.equals("Departure_Planned"))
                                currentData.setDeparture_Planned(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tagname = parser.getName();
                        if(tagname.equals("Departure")){
                            // Added at the end tag; a Departure element with no children still
                            // adds an entry with all fields unset.
                            list.add(currentData);
                            currentData = null;
                        }
                        break;
                }
                eventType = parser.next();
            }

        } catch (XmlPullParserException e) {
            list=null;

        } catch (IOException e) {
            list=null;
        }

        return list;
    }
}
