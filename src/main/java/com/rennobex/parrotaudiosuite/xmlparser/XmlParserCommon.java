/*
 * Parses XML replies and the promotional feed with one XmlPullParser, built in the constructor and
 * shared by every method. Each call rebinds that parser through setInput and walks events up to
 * END_DOCUMENT, reading only the tags it knows. Because of this, one parse must finish before the
 * next one begins. loadHeader and loadDeviceType read tag attributes from a String, while
 * getPromotional reads element text from a UTF-8 stream into a Promotional.
 */
package com.rennobex.parrotaudiosuite.xmlparser;

import android.util.Log;

import java.io.InputStream;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parser for xml answers (header, device type) and promotional data.
 */
public class XmlParserCommon {

	/** Debug. */
	private static final boolean DEBUG = false;

	/** Tag. */
	private static final String TAG = "XmlParserCommon";

	/** Attribute name or tag name, dependent on document. */
	private static final String ATTR_PATH = "path";
	private static final String ATTR_ERROR = "error";
	private static final String ATTR_STATE = "state";
	private static final String ATTR_VALUE = "value";

	/** Tag "answer" in xml response. */
	private static final String TAG_ANSWER = "answer";

	/** Tag "device_type" in xml response. */
	private static final String TAG_DEVICE_TYPE = "device_type";

	/** Parameter of parser */
	private XmlPullParser parser;

	/** Constructor. XmlPullParser for Parse data XML. */
	public XmlParserCommon() {
		XmlPullParserFactory factory;
		try {

			factory = XmlPullParserFactory.newInstance();
			// With namespace awareness on, getName returns the local tag name without any prefix.
			factory.setNamespaceAware(true);
			parser = factory.newPullParser();

		} catch (XmlPullParserException e) {
		}

	}

	/**
	 * This method used for load header data.
	 * 
	 * @param data
	 *            Is {@link String} object, contained data in xml document.
	 * 
	 * @return Object {@link MesState}.
	 */
	public MesState loadHeader(String data) {
		MesState mesState = null;
		try {
			parser.setInput(new StringReader(data));
		} catch (XmlPullParserException e) {
			Log.e(TAG, "parsing error", e);
			return mesState;
		}

		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tagname = parser.getName();
					// Uses contains, not equals, so any tag whose name includes "answer" is taken.
					// If several such tags appear, the last one builds the result.
					if (tagname.contains(TAG_ANSWER)) {
						String path = parser.getAttributeValue(null, ATTR_PATH);
						final String error = parser.getAttributeValue(null,
								ATTR_ERROR);
						boolean errorState = false;
						// A missing error attribute keeps false and a missing state keeps -1. For
						// example, <answer path="/a" error="true" state="3"> yields MesState(3,
						// "/a", true).
						if (error != null) {
							errorState = Boolean.parseBoolean(error);
						}
						int stateValue = -1;
						final String state = parser.getAttributeValue(null,
								ATTR_STATE);
						if (state != null) {
							stateValue = Integer.parseInt(state);
						}
						mesState = new MesState(stateValue, path, errorState);
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
		}

		// Errors during the walk are swallowed, so the caller gets the last MesState built before
		// the failure, or null if none was built.
		return mesState;
	}

	/**
	 * Parse xml document to get device type value.
	 * 
	 * Response example:
	 * 
	 * <pre>
	 * &lt;answer path=&quot;/api/system/device_type/get&quot; error=&quot;false&quot;&gt;
	 * &lt;device_type value=&quot;0&quot; &gt;
	 * &lt;/answer&gt;
	 * </pre>
	 * 
	 * @param data
	 *            Is {@link String} object, contained data in xml document.
	 * 
	 * @return Device type, -2 if the answer is not for the device type request.
	 */
	public int loadDeviceType(String data) {
		String path = null;
		boolean error = false;
		// Remains the result when the input cannot be set or no device_type tag is seen.
		int deviceType = -1;
		try {
			parser.setInput(new StringReader(data));
		} catch (XmlPullParserException e) {
			Log.e(TAG, "parsing error", e);
			return deviceType;
		}

		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tagname = parser.getName();

					if (tagname.contains(TAG_ANSWER)) {
						path = parser.getAttributeValue(null, ATTR_PATH);
						error = Boolean.parseBoolean(parser.getAttributeValue(
								null, ATTR_ERROR));
					} else if (tagname.contains(TAG_DEVICE_TYPE)) {
						deviceType = Integer.parseInt(parser.getAttributeValue(
								null, ATTR_VALUE));
					}

				}
				eventType = parser.next();
			}
			// When the answer is not an error, its path must match the device-type request
			// exactly. The documented reply gives 0, while the same reply with path "/api/audio/x"
			// gives -2. With error="true", the parsed or default value is returned unchanged.
			if (!error) {
				if (path == null
						|| !path.equals("/api/system/device_type/get")) {
					deviceType = -2;
				}
			}
		} catch (Exception e) {
		}

		// A failure inside the loop, such as a device_type tag without a value, skips the -2 check
		// and returns the value reached so far.
		return deviceType;
	}

	public Promotional getPromotional(InputStream data) {
		try {
			parser.setInput(data, "UTF-8");
		} catch (XmlPullParserException e) {
			return null;
		}
		// Fields whose tags are absent keep their defaults: 0, false or null.
		Promotional promotional = new Promotional();
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tagname = parser.getName();
					if (tagname.equals("time_splash")) {
						// Each known tag reads the next event and uses it only if it is text, so
						// an empty element sets nothing. The outer next() then moves past the
						// consumed event.
						if (parser.next() == XmlPullParser.TEXT) {
							promotional.setTimeSplash(Integer.parseInt(parser
									.getText()));
						}
					} else if (tagname.equals("time_promo")) {
						if (parser.next() == XmlPullParser.TEXT) {
							promotional.setTimePromo(Integer.parseInt(parser
									.getText()));
						}
					} else if (tagname.equals("freq")) {
						if (parser.next() == XmlPullParser.TEXT) {
							promotional.setFreq(Integer.parseInt(parser
									.getText()));
						}
					} else if (tagname.equals("maxNumber")) {
						if (parser.next() == XmlPullParser.TEXT) {
							promotional.setMaxNumber(Integer.parseInt(parser
									.getText()));
						}
					} else if (tagname.equals("skip")) {
						// Text "1" gives true and any other integer gives false; non-numeric text
						// fails the whole parse.
						if (parser.next() == XmlPullParser.TEXT) {
							promotional
									.setSkip(Integer.parseInt(parser.getText()) == 1);
						}
					} else if (tagname.equals("skip_if_zik")) {
						if (parser.next() == XmlPullParser.TEXT) {
							promotional
									.setSkipIfZik(Integer.parseInt(parser
											.getText()) == 1);
						}
					} else if (tagname.equals("skip_if_zikmu")) {
						if (parser.next() == XmlPullParser.TEXT) {
							promotional
									.setSkipIfZikmu(Integer.parseInt(parser
											.getText()) == 1);
						}
					} else if (tagname.equals("URL")) {
						if (parser.next() == XmlPullParser.TEXT) {
							promotional.setUrl(parser.getText());
						}
					} else if (tagname.equals("iPhoneRetina")) {
						if (parser.next() == XmlPullParser.TEXT) {
							promotional.setiPhone(parser.getText());
						}
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			// Any exception, such as non-numeric text in a timing tag, discards the partly filled
			// object and returns null.
			promotional = null;
		}
		return promotional;
	}
}
