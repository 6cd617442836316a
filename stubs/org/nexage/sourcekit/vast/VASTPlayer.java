// Stand-in for the VAST video player (org.nexage.sourcekit), which is not here: it reads the VAST
// XML it is given and hands the ad to VASTActivity, but fetches and renders no video.
package org.nexage.sourcekit.vast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.nexage.sourcekit.util.Video;
import org.nexage.sourcekit.vast.activity.VASTActivity;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class VASTPlayer {

    /** VAST error codes: XML parse error, schema validation error, no media file to play. */
    private static final int ERROR_XML_PARSE = 100;
    private static final int ERROR_SCHEMA_VALIDATION = 101;
    private static final int ERROR_NO_MEDIA_FILE = 403;

    public interface VASTPlayerListener {

        void vastReady();

        void vastError(int code);

        void vastClick(String url, Activity activity);

        void vastComplete();

        void vastDismiss(boolean isCompleted);

        void vastShown();
    }

    private boolean ready;
    private String clickThroughUrl;

    public VASTPlayer(Context context) {
    }

    /** The stand-in fetches no video, so there is nothing to precache. */
    public void setPrecache(boolean precache) {
    }

    /** The stand-in draws no close button, so there is nothing to time. */
    public void setCloseTime(int closeTime) {
    }

    /**
     * Reports vastReady when the XML is a VAST document that names a media file, vastError
     * otherwise.
     */
    public void loadVideoWithData(String xmlData, VASTPlayerListener listener) {
        ready = false;
        Document vast;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler()); // fails on a fatal error, prints nothing
            vast = builder.parse(new InputSource(new StringReader(xmlData)));
        } catch (ParserConfigurationException | SAXException | IOException e) {
            listener.vastError(ERROR_XML_PARSE);
            return;
        }
        if (!"VAST".equals(vast.getDocumentElement().getTagName())) {
            listener.vastError(ERROR_SCHEMA_VALIDATION);
        } else if (firstText(vast, "MediaFile") == null) {
            listener.vastError(ERROR_NO_MEDIA_FILE);
        } else {
            clickThroughUrl = firstText(vast, "ClickThrough");
            ready = true;
            listener.vastReady();
        }
    }

    private static String firstText(Document document, String tag) {
        NodeList nodes = document.getElementsByTagName(tag);
        String text = nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
        return text.isEmpty() ? null : text;
    }

    public boolean checkFile() {
        return ready;
    }

    /**
     * Opens VASTActivity on the loaded ad; the activity reports to the listener.
     */
    public void play(Activity activity, Video.Type type, boolean autoClose, VASTPlayerListener listener) {
        VASTActivity.listener = listener;
        activity.startActivity(new Intent(activity, VASTActivity.class)
                .putExtra(VASTActivity.EXTRA_TYPE, type)
                .putExtra(VASTActivity.EXTRA_AUTO_CLOSE, autoClose)
                .putExtra(VASTActivity.EXTRA_CLICK_THROUGH, clickThroughUrl));
    }
}
