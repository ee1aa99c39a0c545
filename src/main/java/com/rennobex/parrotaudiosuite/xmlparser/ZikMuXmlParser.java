/*
 * Turns the XML replies of an audio device into Java values. Each public load method takes one XML
 * string and points the shared pull parser at it. It then walks every event to the end of the
 * document and reads attributes from start tags whose names match, some by substring and some
 * exactly. All methods reuse the single parser field and reset its input, so calls on one instance
 * must run one after another. Text attributes that may be percent-encoded go through replacer,
 * which falls back to replacerHard when standard decoding fails. Several list loaders also read an
 * answer tag's error flag and return null when it is true.
 */
package com.rennobex.parrotaudiosuite.xmlparser;

import android.util.Log;

import com.rennobex.parrotaudiosuite.entity.EQ;
import com.rennobex.parrotaudiosuite.entity.SourcesVolume;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * No method closes or releases the parser; each call only replaces its input, so one instance can
 * be kept and reused for any number of replies.
 */
public class ZikMuXmlParser {
	/**
	 * ATTR_ constants are attribute names and TAG_ constants are element names; some pairs, such
	 * as TAG_VALUE and ATTR_VALUE or TAG_IP and ATTR_IP, hold the same string.
	 */
	private static final String ATTR_USERNAME = "username";
	private static final String ATTR_DOMAIN = "domain";
	private static final String ATTR_KEY = "key";
	private static final String ATTR_SHARE = "share";
	private static final String ATTR_SERVER = "server";
	private static final String ATTR_MOUNTED = "mounted";
	private static final String ATTR_AGE = "age";
	private static final String TAG_POSITION = "position";
	private static final String TAG_ARTWORK = "artwork";
	private static final String ATTR_TYPE = "type";
	private static final String ATTR_SOURCE = "source";
	private static final String TAG_METADATA = "metadata";
	private static final String ATTR_MODE = "mode";
	private static final String ATTR_GETTER = "getter";
	private static final String TAG_CHANGE = "change";
	private static final String TAG_PLAY = "playpause";
	private static final String TAG_ANSWER = "answer";
	private static final String TAG_CONTENT = "content";
	private static final String ATTR_CURRENT = "current";
	private static final String ATTR_UPDATE = "update";
	private static final String ATTR_VERSION = "version";
	private static final String ATTR_ERROR_MSG = "error_msg";
	private static final String ATTR_RETCODE = "retcode";
	private static final String TAG_VOLUME = "volume";
	private static final String ATTR_ARTIST = "artist";
	private static final String ATTR_TITLE = "title";
	private static final String ATTR_ALBUM = "album";
	private static final String ATTR_PATH = "path";
	private static final String TAG_FOLDER = "folder";
	private static final String TAG_SERVER = "server";
	private static final String TAG_SHARE = "share";
	private static final String ATTR_GENRE = "genre";
	private static final String ATTR_SEEK = "seek";
	private static final String ATTR_QUALITY = "quality";
	private static final String TAG_WIFI = "wifi";
	private static final String ATTR_NAME = "name";
	private static final String ATTR_ERROR = "error";
	private static final String ATTR_ENCRYPT = "encryption";
	private static final String ATTR_ENABLE = "enable";
	private static final String TAG_STATUS = "status";
	private static final String ATTR_STATUS = "status";
	private static final String TAG_IP = "ip";
	private static final String ATTR_IP = "ip";
	private static final String ATTR_SSID = "ssid";
	private static final String ATTR_DHCP = "dhcp";
	private static final String TAG_PRODUCT = "product";
	private static final String TAG_ROOM_DIM = "roomdimension";
	/**
	 * ATTR_POS has the same text as TAG_POSITION: loadTrackPosition reads it from the position
	 * tag, and loadAudioConfig reads it from the roomdimension tag.
	 */
	private static final String ATTR_POS = "position";
	private static final String TAG_PRESET = "preset";
	private static final String ATTR_ID = "id";
	private static final String ATTR_VALUE = "value";
	private static final String TAG_VALUE = "value";
	private static final String TAG_PRESETS = "presets";
	private static final String TAG_MODE = "mode";
	private static final String ATTR_SHUFFLE = "shuffle";
	private static final String ATTR_REPEAT = "repeat";
	private static final String TAG_BASS_BOOST = "bassboost";
	private static final String TAG_RAMP_UP = "rampup";
	private static final String TAG_MIXER = "mixer";
	private static final String TAG_EQUALIZER = "equalizer";
	private static final String TAG_AUDIO_EFFECTS = "audio_effects";
	private static final String TAG_AUDIO = "audio";
	private static final String TAG_CHANNEL = "channel";
	private static final String TAG_CHANNELS = "channels";
	private static final String TAG_DEEP_IDLE = "deep_idle";
	private static final String TAG_SOFTWARE = "software";
	private static final String TAG_AUTOMATIC = "automatic";
	private static final String TAG_INFO = "information";
	private static final String TAG_LIST = "list";
	private static final String TAG_ITEM = "item";
	private static final String ATTR_COUNT = "count";
	private static final String ATTR_DURATION = "duration";

	private static final String ATTR_WPS_MODE = "wpsmode";
	private static final String TAG_INTERFACE = "interface";
	private static final String ATTR_ADDRESS = "address";
	private static final String ATTR_COMPLETED = "completed";
	private static final String ATTR_UPTIME = "uptime";
	private static final String ATTR_STATE = "state";
	private static final String ATTR_FNAME = "friendlyname";
	private static final String ATTR_UDN = "udn";
	private static final String ATTR_DIM = "dimension";
	private static final String TAG_CONTROL = "control";
	private static final String ATTR_OTHER_SOURCES = "other_sources";
	private static final String ATTR_SELECTED = "selected";
	private static final String TAG_REFRESH = "refresh";
	private static final String TAG_DEVICE = "device";
	private static final String TAG_ETHERNET = "ethernet";
	private static final String TAG_CONFIG = "configuration";

	// End of interesting XML tags

	private static final String TAG = "ZikMuXmlParser";
	private static final boolean DEBUG = false;

	/**
	 * The one pull parser shared by every load method; each call re-points it with setInput, so
	 * its current position belongs to whichever call ran last.
	 */
	private XmlPullParser parser;

	/**
	 * Builds the namespace-aware parser once; if the factory throws, the exception is swallowed
	 * and parser stays null.
	 */
	public ZikMuXmlParser() {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			parser = factory.newPullParser();

		} catch (XmlPullParserException e) {
		}
	}

	/**
	 * Percent-decodes a device string as UTF-8, turning '+' into a space and %XX escapes into
	 * characters, so "My+Song%21" becomes "My Song!". If decoding throws, for example with the
	 * IllegalArgumentException raised for "50%" because no hex digits follow the '%', replacerHard
	 * is tried instead. A null input makes decode throw, replacerHard then fails the same way, and
	 * null comes back.
	 */
	public static String replacer(String data_to_replace) {
		String the_rep_data = data_to_replace;
		try {
			the_rep_data = URLDecoder.decode(data_to_replace, "utf-8");
		} catch (IllegalArgumentException ie) {
			the_rep_data = replacerHard(data_to_replace);
		} catch (Exception e) {
			the_rep_data = replacerHard(data_to_replace);
		}
		return the_rep_data;
	}

	// Decodes the string while keeping literal '%' and '+' characters
	private static String replacerHard(String data_to_replace) {
		// Starts from the input so that, if anything below throws (temp.length() on a null input,
		// for instance), the text is returned as it came in.
		String the_rep_data = data_to_replace;
		try {
			String temp = data_to_replace;
			StringBuffer tempBuffer = new StringBuffer();
			int dataLength = temp.length();
			// Copies character by character, writing a placeholder word for every '%' and '+', so
			// "50% +1" becomes "50<percentage> <plus>1".
			for (int incrementor = 0; incrementor < dataLength; incrementor++) {
				char charecterAt = temp.charAt(incrementor);
				if (charecterAt == '%') {
					tempBuffer.append("<percentage>");
				} else if (charecterAt == '+') {
					tempBuffer.append("<plus>");
				} else {
					tempBuffer.append(charecterAt);
				}
			}
			// With no '%' or '+' left, the decode finds no escapes to expand, and the two
			// replaceAll calls put the characters back, so "50% +1" comes out as "50% +1"; text
			// that already held a placeholder word also comes out as '%' or '+'.
			temp = URLDecoder.decode(tempBuffer.toString(), "utf-8")
					.replaceAll("<percentage>", "%").replaceAll("<plus>", "+");
			the_rep_data = temp;
		} catch (Exception e) {
		}
		return the_rep_data;
	}

	public boolean loadSetAnswer(String xml, String currentPath) {
		String attrPath = null;
		boolean err = false;
		try {
			// Every load method starts this way: setInput discards whatever document the shared
			// parser held, and if it throws the method returns its default value at once.
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return false;
		}

		int parserEvent;
		try {
			parserEvent = parser.getEventType();

			// The walk runs to END_DOCUMENT instead of stopping at the first match, so when a
			// matching tag repeats, the last one's attributes are the ones kept; every loader
			// below follows this pattern.
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:

					// contains is a substring test, so any tag name with "answer" inside it is
					// read here, not only a tag named exactly answer.
					if (parser.getName().contains(TAG_ANSWER)) {
						attrPath = parser.getAttributeValue(null, ATTR_PATH);
						// Boolean.parseBoolean treats only "true", in any letter case, as true, so
						// a missing error attribute counts as no error.
						err = Boolean.parseBoolean(parser.getAttributeValue(
								null, ATTR_ERROR));
					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		}
		// True only when the last answer tag's path equals currentPath and its error flag was not
		// "true". With no answer tag, attrPath stays null and the result is false. currentPath
		// itself must not be null, since equals is called on it outside any try.
		return currentPath.equals(attrPath) && !err;
	}

	/**
	 * Returns the id of the last tag whose name contains "preset", or -1 when none is found or
	 * setInput fails. The broad catch means a missing or non-numeric id ends the scan and returns
	 * whatever id was read before it.
	 */
	public int loadEQPresetId(String xml) {
		int id = -1;
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return id;
		}

		int parserEvent;
		try {
			parserEvent = parser.getEventType();
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:

					if (parser.getName().contains(TAG_PRESET)) {
						id = Integer.parseInt(parser.getAttributeValue(null,
								ATTR_ID));

					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (XmlPullParserException e) {
		} catch (Exception e) {
		}
		return id;
	}

	/**
	 * Reads the comma-separated value attribute of the last tag whose name contains "equalizer"
	 * into a seven-slot int array, or returns null when no such tag appears.
	 */
	public int[] loadEQcurrent(String xml) {
		int[] currentValue = null;
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return currentValue;
		}

		int parserEvent;
		try {
			parserEvent = parser.getEventType();
			String preset_value;
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:

					if (parser.getName().contains(TAG_EQUALIZER)) {
						preset_value = parser.getAttributeValue(null,
								ATTR_VALUE);
						// The array is assigned before its slots are filled, so a short list
						// leaves trailing zeros ("1,2,3" gives 1,2,3,0,0,0,0). A missing,
						// non-numeric or over-long list still returns the array as far as it was
						// filled, since the exception is caught below.
						currentValue = new int[7];

						int i = 0;
						for (String item : preset_value.split(",")) {
							currentValue[i] = Integer.parseInt(item);
							i++;
						}

					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (XmlPullParserException e) {
		} catch (Exception e) {
		}
		return currentValue;
	}

	/**
	 * Returns null if setInput fails or an answer tag says error="true", an empty list when no
	 * presets tag is seen, and otherwise the presets read by getPresetList.
	 */
	public ArrayList<EQ> loadEQPresetsList(String xml) {
		ArrayList<EQ> presetList = null;
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return presetList;
		}
		boolean error = false;
		presetList = new ArrayList<>();

		int parserEvent;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:

					String tagname = parser.getName();
					if (tagname.contains(TAG_ANSWER)) {
						error = Boolean.parseBoolean(parser.getAttributeValue(
								null, ATTR_ERROR));
					} else if (tagname.contains(TAG_PRESETS)) {
						// getPresetList consumes the rest of the document itself, so only an
						// answer tag that comes before the presets tag can set the error flag; a
						// later one is read by the helper and ignored.
						presetList = getPresetList(parser);
					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (XmlPullParserException e) {
		} catch (Exception e) {
		}
		// The error flag wins over any presets already parsed: the whole list is dropped and null
		// returned.
		if (error) {
			presetList = null;
		}
		return presetList;
	}

	/**
	 * Expects the parser on the presets start tag. It steps past that tag and turns every later
	 * tag whose name contains "preset" into an EQ built from a numeric id, a decoded name and a
	 * seven-slot band array.
	 */
	private ArrayList<EQ> getPresetList(XmlPullParser parser) {
		ArrayList<EQ> presetList = new ArrayList<EQ>();
		try {

			int parserEvent = parser.getEventType();
			// Advancing first keeps the presets start tag itself from being tested, as its name
			// also contains "preset".
			parserEvent = parser.next();
			int preset_id;
			String preset_name, preset_value;
			EQ eq;
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				if (parserEvent == XmlPullParser.START_TAG) {
					if (parser.getName().contains(TAG_PRESET)) {
						int[] valueList = new int[7];
						preset_id = Integer.parseInt(parser.getAttributeValue(
								null, ATTR_ID));
						preset_name = replacer(parser.getAttributeValue(null,
								ATTR_NAME));
						preset_value = parser.getAttributeValue(null,
								ATTR_VALUE);
						// A preset without a value attribute is skipped entirely; one with values
						// fills the slots in order, zero-padding short lists such as "4,5" into
						// 4,5,0,0,0,0,0.
						if (preset_value != null) {
							int i = 0;
							for (String item : preset_value.split(",")) {
								valueList[i] = Integer.parseInt(item);
								i++;
							}
							eq = new EQ(preset_id, preset_name, valueList);
							presetList.add(eq);
						}

					}

				}

				parserEvent = parser.next();
			}

		} catch (XmlPullParserException e) {

		} catch (Exception e) {
		}

		// An exception, such as a non-numeric id or more than seven values, ends the walk, and the
		// presets gathered up to that point are returned.
		return presetList;
	}

	/**
	 * Same shape as loadEQPresetsList: null on setInput failure or answer error="true", otherwise
	 * the channels found after the first tag whose name contains "audio". A tag such as
	 * audio_effects also passes that substring test.
	 */
	public ArrayList<SourcesVolume> loadSourcesVolume(String xml) {
		ArrayList<SourcesVolume> volumeList = null;
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return volumeList;
		}
		boolean error = false;
		volumeList = new ArrayList<>();

		int parserEvent;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				String tagname = null;
				switch (parserEvent) {
				case XmlPullParser.START_TAG:

					tagname = parser.getName();
					if (tagname.contains(TAG_ANSWER)) {
						error = Boolean.parseBoolean(parser.getAttributeValue(
								null, ATTR_ERROR));
					} else if (tagname.contains(TAG_AUDIO)) {
						// Like getPresetList, getSourcesList reads to the end of the document, so
						// an answer tag must come before this tag for its error flag to count.
						volumeList = getSourcesList(parser);
					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (XmlPullParserException e) {
		} catch (Exception e) {
		}
		if (error) {
			volumeList = null;
		}
		return volumeList;
	}

	/**
	 * Steps past the current tag, then turns every tag whose name contains "channel" into a
	 * SourcesVolume from its numeric id, decoded type and numeric value. A tag named channels also
	 * passes the test. Any parse failure stops the walk and keeps the channels read so far.
	 */
	private ArrayList<SourcesVolume> getSourcesList(XmlPullParser parser) {
		ArrayList<SourcesVolume> volumeList = new ArrayList<SourcesVolume>();
		try {

			int parserEvent = parser.getEventType();
			parserEvent = parser.next();
			int channel_id, channel_volume;
			String channel_type;
			SourcesVolume channel;
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				if (parserEvent == XmlPullParser.START_TAG) {
					if (parser.getName().contains(TAG_CHANNEL)) {
						channel_id = Integer.parseInt(parser.getAttributeValue(
								null, ATTR_ID));
						channel_type = replacer(parser.getAttributeValue(null,
								ATTR_TYPE));
						channel_volume = Integer.parseInt(parser.getAttributeValue(
								null, ATTR_VALUE));
						channel = new SourcesVolume(channel_id, channel_type, channel_volume);
						volumeList.add(channel);

					}

				}

				parserEvent = parser.next();
			}

		} catch (XmlPullParserException e) {

		} catch (Exception e) {
		}

		return volumeList;
	}

	/**
	 * Like loadEQcurrent but with a six-slot array, filled from the value attribute of the last
	 * tag whose name contains "channels"; the same zero-padding and partial-fill rules apply.
	 */
	public int[] loadSourcesCurrent(String xml) {
		int[] currentValue = null;
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return currentValue;
		}

		int parserEvent;
		try {
			parserEvent = parser.getEventType();
			String channels_value;
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:

					if (parser.getName().contains(TAG_CHANNELS)) {
						channels_value = parser.getAttributeValue(null,
								ATTR_VALUE);
						currentValue = new int[6];

						int i = 0;
						for (String item : channels_value.split(",")) {
							currentValue[i] = Integer.parseInt(item);
							i++;
						}

					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (XmlPullParserException e) {
		} catch (Exception e) {
		}
		return currentValue;
	}

	/**
	 * Collects one MesState per tag named exactly "change", from its numeric state and its getter
	 * attribute, always passing false as the third argument. Returns null only when setInput
	 * fails; a bad state value stops the walk and keeps the entries read so far.
	 */
	public ArrayList<MesState> loadNotifyList(String xml) {
		ArrayList<MesState> stateList = null;
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return stateList;
		}
		stateList = new ArrayList<MesState>();

		int parserEvent;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {

				case XmlPullParser.START_TAG:

					String tagName = parser.getName();
					if (tagName.equals(TAG_CHANGE)) {
						int state = Integer.parseInt(parser.getAttributeValue(
								null, ATTR_STATE));
						String path = parser.getAttributeValue(null, ATTR_GETTER);
						stateList.add(new MesState(state, path, false));

					}

					break;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {
		}
		return stateList;
	}

	/**
	 * Lists the sources from tags named exactly "source". Unlike most loaders it never returns
	 * null: a setInput failure gives an empty list.
	 */
	public ArrayList<Source> loadSourcesList(String xml) {
		ArrayList<Source> sourcestList = new ArrayList<Source>();
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return sourcestList;
		}

		int parserEvent;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {

				case XmlPullParser.START_TAG:

					String tagName = parser.getName();
					if (tagName.equals(ATTR_SOURCE)) {
						String type = replacer(parser.getAttributeValue(null,
								ATTR_TYPE));
						String name = replacer(parser.getAttributeValue(null,
								ATTR_NAME));
						String id = replacer(parser.getAttributeValue(null,
								ATTR_ID));
						boolean browsable = false;
						// browsable must be numeric: only 1 marks a source browsable, and a
						// missing or non-numeric value throws, ending the walk with the sources
						// already listed.
						int brows = Integer.valueOf(parser.getAttributeValue(
								null, "browsable"));
						if (brows == 1) {
							browsable = true;
						}
						// An id that decodes to an empty string maps to -1, so such a source is
						// still listed.
						int idInt = -1;
						if (id.length() != 0) {
							idInt = Integer.valueOf(id);
						}

						sourcestList.add(new Source(type, name, idInt,
								browsable));
					}

					break;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {
		}
		return sourcestList;
	}

	/**
	 * Returns the raw version attribute of the last tag whose name contains "software", or null
	 * when there is none; the value is not URL-decoded.
	 */
	public String loadVersionNum(String xml) {
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return null;
		}
		int parserEvent;
		String state = null;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:

					if (parser.getName().contains(TAG_SOFTWARE)) {
						state = parser.getAttributeValue(null, ATTR_VERSION);

					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		}
		return state;
	}

	/**
	 * Same lookup as loadVersionNum but reading the update attribute of the software tag.
	 */
	public String loadVersionUpdateNum(String xml) {
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return null;
		}
		int parserEvent;
		String state = null;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:

					if (parser.getName().contains(TAG_SOFTWARE)) {

						state = parser.getAttributeValue(null, ATTR_UPDATE);

					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		}
		return state;
	}

	/**
	 * True only when the last tag whose name contains "automatic" has value 1. Only the two parser
	 * exceptions are caught, so a missing or non-numeric value lets NumberFormatException reach
	 * the caller.
	 */
	public boolean loadUpdateEnabled(String xml) {
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return false;
		}

		int parserEvent;
		int state = 0;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:

					if (parser.getName().contains(TAG_AUTOMATIC)) {
						state = Integer.parseInt(parser.getAttributeValue(null,
								ATTR_VALUE));

					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		}
		return state == 1;
	}

	/**
	 * Same rule as loadUpdateEnabled, reading the enable attribute of tags whose names contain
	 * "wifi": 1 gives true, any other number false.
	 */
	public boolean loadWifiEnabled(String xml) {
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return false;
		}

		int parserEvent;
		int state = 0;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:

					if (parser.getName().contains(TAG_WIFI)) {
						state = Integer.parseInt(parser.getAttributeValue(null,
								ATTR_ENABLE));

					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		}
		return state == 1;
	}

	/**
	 * Same rule again, for the enable attribute of tags whose names contain "deep_idle".
	 */
	public boolean loadDeepIdleEnabled(String xml) {
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return false;
		}

		int parserEvent;
		int state = 0;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:

					if (parser.getName().contains(TAG_DEEP_IDLE)) {
						state = Integer.parseInt(parser.getAttributeValue(null,
								ATTR_ENABLE));

					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		}
		return state == 1;
	}

	/**
	 * Builds one Share per tag named exactly "share". server, share and error_msg are URL-decoded,
	 * selected and mounted become true only for 1, and retcode is kept as a number.
	 */
	public ArrayList<Share> loadListSambaShares(String xml) {
		ArrayList<Share> sambaList = null;
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return sambaList;
		}
		boolean error = false;
		sambaList = new ArrayList<>();

		int parserEvent;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				String tagname = null;
				switch (parserEvent) {
				case XmlPullParser.START_TAG:

					tagname = parser.getName();
					if (tagname.contains(TAG_ANSWER)) {
						error = Boolean.parseBoolean(parser.getAttributeValue(
								null, ATTR_ERROR));
					} else if (tagname.equals(TAG_SHARE)) {
						Share share = new Share();
						int val;
						String strVal;
						strVal = parser.getAttributeValue(null, ATTR_SERVER);
						share.setServer(replacer(strVal));
						strVal = parser.getAttributeValue(null, ATTR_SHARE);
						share.setShare(replacer(strVal));
						// These three integers must be present; a missing or non-numeric one
						// throws, is logged below, and ends the walk with the shares already
						// added.
						val = Integer.parseInt(parser.getAttributeValue(null,
								ATTR_SELECTED));
						share.setSelected(val == 1);
						val = Integer.parseInt(parser.getAttributeValue(null,
								ATTR_MOUNTED));
						share.setMounted(val == 1);
						val = Integer.parseInt(parser.getAttributeValue(null,
								ATTR_RETCODE));
						share.setRetcode(val);
						strVal = parser.getAttributeValue(null, ATTR_ERROR_MSG);
						share.setError_msg(replacer(strVal));
						sambaList.add(share);
					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (XmlPullParserException e) {
			Log.e("share", e.getMessage());
		} catch (IOException e) {
			Log.e("share", e.getMessage());
		} catch (Exception e) {
			Log.e("share", e.getMessage());
		}
		// An error flag from an answer tag replaces even a partly filled list with null.
		if (error) {
			sambaList = null;
		}
		return sambaList;
	}

	/**
	 * Returns a Config from the last tag whose name contains "configuration", with domain,
	 * username and key URL-decoded, or null when no such tag exists. Failures are logged, and any
	 * Config already built is still returned.
	 */
	public Config loadSambaConfig(String xml) {
		Config config = null;
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return config;
		}
		int parserEvent;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				String tagname = null;
				switch (parserEvent) {
				case XmlPullParser.START_TAG:

					tagname = parser.getName();
					if (tagname.contains(TAG_CONFIG)) {
						config = new Config();
						String sVal;
						sVal = parser.getAttributeValue(null, ATTR_DOMAIN);
						config.setDomain(replacer(sVal));
						sVal = parser.getAttributeValue(null, ATTR_USERNAME);
						config.setUsername(replacer(sVal));
						sVal = parser.getAttributeValue(null, ATTR_KEY);
						config.setKey(replacer(sVal));
					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (XmlPullParserException e) {
			Log.e(TAG, e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return config;
	}

	/**
	 * Builds a UPnPServer from every tag whose name contains "server", so a servers tag is tested
	 * too, using a numeric id, decoded udn and friendlyname, and selected true for 1. Only parser
	 * exceptions are caught, so a missing or non-numeric id or selected value reaches the caller
	 * as NumberFormatException.
	 */
	public ArrayList<UPnPServer> loadListUPnPServers(String xml) {
		ArrayList<UPnPServer> uPnPList = null;
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return uPnPList;
		}
		boolean error = false;
		uPnPList = new ArrayList<UPnPServer>();

		int parserEvent;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				String tagname = null;
				switch (parserEvent) {

				case XmlPullParser.START_TAG:

					tagname = parser.getName();
					if (tagname.contains(TAG_ANSWER)) {
						error = Boolean.parseBoolean(parser.getAttributeValue(
								null, ATTR_ERROR));
					} else if (tagname.contains(TAG_SERVER)) {
						UPnPServer upnp = new UPnPServer();
						int val;
						String strVal;
						upnp.setId(Integer.parseInt(parser.getAttributeValue(
								null, ATTR_ID)));
						strVal = parser.getAttributeValue(null, ATTR_UDN);
						upnp.setUdn(replacer(strVal));
						strVal = parser.getAttributeValue(null, ATTR_FNAME);
						upnp.setFriendlyname(replacer(strVal));
						val = Integer.parseInt(parser.getAttributeValue(null,
								ATTR_SELECTED));
						upnp.setSelected(val == 1);
						uPnPList.add(upnp);
					}

					break;
				}
				parserEvent = parser.next();
			}

		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		}

		if (error) {
			uPnPList = null;
		}
		return uPnPList;
	}

	/**
	 * Returns the numeric value of the last tag whose name contains "refresh", or 0. A non-numeric
	 * value throws NumberFormatException to the caller, because only parser exceptions are caught.
	 */
	public int loadRefreshTimer(String xml) {
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return 0;
		}
		int parserEvent;
		int state = 0;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:

					if (parser.getName().contains(TAG_REFRESH)) {
						state = Integer.parseInt(parser.getAttributeValue(null,
								ATTR_VALUE));

					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		}
		return state;
	}

	/**
	 * Lists the tags named exactly "device" as Device objects with a numeric id and a decoded
	 * name; null on setInput failure or answer error="true".
	 */
	public ArrayList<Device> loadBlueToothDevice(String xml) {
		ArrayList<Device> deviceList = null;
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return deviceList;
		}
		boolean error = false;
		deviceList = new ArrayList<>();

		int parserEvent;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				String tagname = null;
				switch (parserEvent) {

				case XmlPullParser.START_TAG:

					tagname = parser.getName();
					if (tagname.contains(TAG_ANSWER)) {
						error = Boolean.parseBoolean(parser.getAttributeValue(
								null, ATTR_ERROR));
					} else if (tagname.equals(TAG_DEVICE)) {
						Device device = new Device();
						String strVal;
						device.setId_device(Integer.parseInt(parser
								.getAttributeValue(null, ATTR_ID)));
						strVal = parser.getAttributeValue(null, ATTR_NAME);
						device.setName_device(replacer(strVal));

						deviceList.add(device);
					}

					break;
				}
				parserEvent = parser.next();
			}

		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		}

		if (error) {
			deviceList = null;
		}
		return deviceList;
	}

	/**
	 * True when the last tag whose name contains "status" has value 1; any tag with that substring
	 * is read, wherever it sits in the document.
	 */
	public boolean loadBToothVis(String xml) {
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return false;
		}
		int parserEvent;
		int state = 0;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {

				case XmlPullParser.START_TAG:

					if (parser.getName().contains(TAG_STATUS)) {
						state = Integer.parseInt(parser.getAttributeValue(null,
								ATTR_VALUE));
					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		}
		return state == 1;
	}

	/**
	 * Builds NetSettings from the last tag whose name contains "information", taking dhcp as a
	 * number and ip as raw text; null when the tag is absent.
	 */
	public NetSettings loadEthernetSettings(String xml) {
		NetSettings settings = null;
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return settings;
		}
		int parserEvent;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {

				case XmlPullParser.START_TAG:

					if (parser.getName().contains(TAG_INFO)) {
						settings = new NetSettings();
						settings.setDhcp(Integer.parseInt(parser
								.getAttributeValue(null, ATTR_DHCP)));
						settings.setIp(parser.getAttributeValue(null, ATTR_IP));
					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		}
		return settings;
	}

	/**
	 * Returns the raw value attribute of the last tag whose name contains "ip"; because this is a
	 * substring test, any tag with "ip" inside its name is read as well.
	 */
	public String loadDchpIpClient(String xml) {
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return null;
		}
		int parserEvent;
		String ip = null;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:

					if (parser.getName().contains(TAG_IP)) {
						ip = parser.getAttributeValue(null, ATTR_VALUE);

					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		}
		return ip;
	}

	/**
	 * Turns every tag named exactly "value" into a Mode with a numeric id and a decoded name; null
	 * on setInput failure or when an answer tag carries error="true".
	 */
	public ArrayList<Mode> loadWifiModes(String xml) {
		ArrayList<Mode> modeList = null;
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return modeList;
		}
		boolean error = false;
		modeList = new ArrayList<Mode>();

		int parserEvent;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				String tagname = null;
				switch (parserEvent) {

				case XmlPullParser.START_TAG:

					tagname = parser.getName();
					if (tagname.contains(TAG_ANSWER)) {
						error = Boolean.parseBoolean(parser.getAttributeValue(
								null, ATTR_ERROR));
					} else if (tagname.equals(TAG_VALUE)) {
						Mode mode = new Mode();
						String strVal;
						mode.setId(Integer.parseInt(parser
								.getAttributeValue(null, ATTR_ID)));
						strVal = parser.getAttributeValue(null, ATTR_NAME);
						mode.setName(replacer(strVal));

						modeList.add(mode);
					}

					break;
				}
				parserEvent = parser.next();
			}

		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		}

		if (error) {
			modeList = null;
		}
		return modeList;
	}

	/**
	 * Builds a Network from every tag whose name contains "server": ssid is URL-decoded, quality
	 * is parsed as a number, and address, encryption and mode are stored as raw text.
	 */
	public ArrayList<Network> loadWifiNetworks(String xml) {
		ArrayList<Network> list = null;
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return list;
		}
		boolean error = false;
		list = new ArrayList<>();

		int parserEvent;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				String tagname = null;
				switch (parserEvent) {

				case XmlPullParser.START_TAG:

					tagname = parser.getName();
					if (tagname.contains(TAG_ANSWER)) {
						error = Boolean.parseBoolean(parser.getAttributeValue(
								null, ATTR_ERROR));
					} else if (tagname.contains(TAG_SERVER)) {
						Network net = new Network();
						String strVal;
						strVal = parser.getAttributeValue(null, ATTR_ADDRESS);
						net.setAddress(strVal);
						String ssid = parser.getAttributeValue(null, ATTR_SSID);
						net.setSsid(replacer(ssid));
						net.setQuality(Integer.parseInt(parser
								.getAttributeValue(null, ATTR_QUALITY)));
						strVal = parser.getAttributeValue(null, ATTR_ENCRYPT);
						net.setEncryption(strVal);
						strVal = parser.getAttributeValue(null, ATTR_MODE);
						net.setMode(strVal);
						// The test uses the raw ssid attribute, so a network whose ssid attribute
						// is empty is parsed but not added. A missing ssid makes length() throw,
						// and the broad catch then ends the walk with the list built so far.
						if (ssid.length() != 0) {
							list.add(net);
						}

					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (Exception e) {
		}

		if (error) {
			list = null;
		}
		return list;
	}

	/**
	 * True only when the last tag named exactly "information" has wpsmode 1; a missing or
	 * non-numeric wpsmode is swallowed, leaving the state read before it.
	 */
	public boolean loadWPS(String xml) {
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return false;
		}
		int state = 0;
		try {
			int parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {

				if (parserEvent == XmlPullParser.START_TAG) {

					if (parser.getName().equals(TAG_INFO)) {
						state = Integer.parseInt(parser.getAttributeValue(null,
								ATTR_WPS_MODE));
					}
				}
				parserEvent = parser.next();
			}

		} catch (Exception e) {
		}

		return state == 1;
	}

	/**
	 * Fills a WifiSettings from the last tag whose name contains "information". ssid and key are
	 * URL-decoded, mode, encryption and dhcp must be numbers, and ip is raw. If a number fails to
	 * parse, the object built so far is returned with the later fields unset.
	 */
	public WifiSettings loadWifiSettings(String xml) {
		WifiSettings set = null;
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return set;
		}
		int parserEvent;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				String strVal;
				switch (parserEvent) {

				case XmlPullParser.START_TAG:

					if (parser.getName().contains(TAG_INFO)) {
						set = new WifiSettings();
						strVal = parser.getAttributeValue(null, ATTR_SSID);
						set.setSsid(replacer(strVal));
						set.setMode(Integer.parseInt(parser.getAttributeValue(
								null, ATTR_MODE)));
						set.setEncryption(Integer.parseInt(parser
								.getAttributeValue(null, ATTR_ENCRYPT)));
						strVal = parser.getAttributeValue(null, ATTR_KEY);
						set.setKey(replacer(strVal));
						set.setDhcp(Integer.parseInt(parser.getAttributeValue(
								null, ATTR_DHCP)));
						set.setIp(parser.getAttributeValue(null, ATTR_IP));
					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (Exception e) {
		}

		return set;
	}

	/**
	 * Returns the raw ip and decoded name of the last tag named exactly "interface", or null when
	 * there is none.
	 */
	public NetInterface loadNetInterFace(String xml) {
		NetInterface ni = null;
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return ni;
		}
		int parserEvent;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				String strVal;
				switch (parserEvent) {

				case XmlPullParser.START_TAG:

					if (parser.getName().equals(TAG_INTERFACE)) {
						ni = new NetInterface();
						ni.setIp(parser.getAttributeValue(null, ATTR_IP));
						strVal = parser.getAttributeValue(null, ATTR_NAME);
						ni.setName(replacer(strVal));
					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (Exception e) {
		}

		return ni;
	}

	/**
	 * Reads the value attribute of the last tag whose name contains "playpause"; only "true", in
	 * any letter case, gives true.
	 */
	public boolean loadPlayPauseState(String xml) {
		boolean state = false;
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return state;
		}

		int parserEvent;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {

				case XmlPullParser.START_TAG:
					if (parser.getName().contains(TAG_PLAY)) {
						String att_state = parser.getAttributeValue(null,
								ATTR_VALUE);
						state = Boolean.parseBoolean(att_state);
					}

					break;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {
		}
		return state;
	}

	/**
	 * Builds TrackMetadata from the last tag named exactly "metadata", decoding title, artist,
	 * album and genre; seek is true only for 1.
	 */
	public TrackMetadata loadTrackData(String xml) {
		TrackMetadata td = null;
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return td;
		}
		int parserEvent;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				String temp;
				switch (parserEvent) {

				case XmlPullParser.START_TAG:

					if (parser.getName().equals(TAG_METADATA)) {
						td = new TrackMetadata();
						temp = parser.getAttributeValue(null, ATTR_TITLE);
						td.setTitle(replacer(temp));
						temp = parser.getAttributeValue(null, ATTR_ARTIST);
						td.setArtist(replacer(temp));
						temp = parser.getAttributeValue(null, ATTR_ALBUM);
						td.setAlbum(replacer(temp));
						temp = parser.getAttributeValue(null, ATTR_GENRE);
						td.setGenre(replacer(temp));
						// The text fields are set before seek is parsed, so a missing or
						// non-numeric seek still returns the metadata, with seek not set.
						int val = Integer.parseInt(parser.getAttributeValue(
								null, ATTR_SEEK));
						td.setSeek(val == 1);
					}

					break;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {
		}
		return td;
	}

	/**
	 * Returns the decoded name attribute of the last tag whose name contains "artwork", or null.
	 */
	public String loadArtworkName(String xml) {
		String artwork = null;
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return artwork;
		}
		int parserEvent;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {

				case XmlPullParser.START_TAG:

					if (parser.getName().contains(TAG_ARTWORK)) {
						String name = parser.getAttributeValue(null, ATTR_NAME);
						artwork = replacer(name);
					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (Exception e) {
		}

		return artwork;
	}

	/**
	 * Copies value, position and duration from the last tag named exactly "position" as raw
	 * strings; none of them is parsed as a number here.
	 */
	public TrackPosition loadTrackPosition(String xml) {
		TrackPosition tp = null;
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return tp;
		}
		int parserEvent;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {

				case XmlPullParser.START_TAG:

					if (parser.getName().equals(TAG_POSITION)) {
						tp = new TrackPosition();
						tp.setValue(parser.getAttributeValue(null, ATTR_VALUE));
						tp.setPosition(parser.getAttributeValue(null, ATTR_POS));
						tp.setDuration(parser.getAttributeValue(null,
								ATTR_DURATION));
					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (Exception e) {
		}

		return tp;
	}

	/**
	 * Returns the raw repeat attribute of the last tag whose name contains "mode"; a later such
	 * tag without repeat sets the result back to null.
	 */
	public String loadRepeatMode(String xml) {
		String repeat = null;
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return repeat;
		}
		int parserEvent;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {

				case XmlPullParser.START_TAG:

					if (parser.getName().contains(TAG_MODE)) {
						repeat = (parser.getAttributeValue(null, ATTR_REPEAT));
					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (Exception e) {
		}

		return repeat;
	}

	/**
	 * Same as loadRepeatMode but for the shuffle attribute, with the same last-tag-wins and
	 * null-on-absence behaviour.
	 */
	public String loadShuffleMode(String xml) {
		String shuffle = null;
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return shuffle;
		}
		int parserEvent;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {

				case XmlPullParser.START_TAG:

					if (parser.getName().contains(TAG_MODE)) {
						shuffle = (parser.getAttributeValue(null, ATTR_SHUFFLE));
					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (Exception e) {
		}

		return shuffle;
	}

	/**
	 * Builds an ActiveSource from the last tag named exactly "control": its id, its source text
	 * and its other_sources list. Unlike most loaders, any exception turns the result into null
	 * rather than a half-filled object.
	 */
	public ActiveSource loadActiveSources(String xml) {
		ActiveSource src = null;
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return src;
		}
		int parserEvent;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				String value;
				switch (parserEvent) {

				case XmlPullParser.START_TAG:
					if (parser.getName().equals(TAG_CONTROL)) {
						src = new ActiveSource();
						String sId = parser.getAttributeValue(null, ATTR_ID);
						int id = -1;
						// An id that is absent or empty becomes -1 instead of failing to parse.
						if (sId != null && sId.length() > 0) {
							id = Integer.parseInt(parser.getAttributeValue(
									null, ATTR_ID));
						}
						src.setId(id);
						src.setSource(parser.getAttributeValue(null, ATTR_SOURCE));
						value = parser.getAttributeValue(null,
								ATTR_OTHER_SOURCES);
						// A comma list becomes its parts, so "usb,line" gives two entries; a value
						// with no comma becomes a one-entry array; with no attribute, the other
						// sources are left unset.
						if (value != null) {
							if (value.contains(",")) {
								String[] otherSources = value.split(",");
								src.setOtherSources(otherSources);
							} else {
								src.setOtherSources(new String[] { value });
							}

						}

					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (Exception e) {
			src = null;
		}

		return src;
	}

	/**
	 * Lists tags named exactly "server" as Server objects with a numeric id and decoded name and
	 * type. Returns null on setInput failure or answer error="true"; a parse failure ends the walk
	 * with the servers read so far.
	 */
	public ArrayList<Server> loadServers(String xml) {
		ArrayList<Server> list = null;
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return list;
		}
		boolean error = false;
		list = new ArrayList<Server>();
		int parserEvent;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				String tagname = null;
				switch (parserEvent) {

				case XmlPullParser.START_TAG:
					tagname = parser.getName();
					if (tagname.contains(TAG_ANSWER)) {
						error = Boolean.parseBoolean(parser.getAttributeValue(
								null, ATTR_ERROR));
					} else if (tagname.equals(TAG_SERVER)) {

						Server srv = new Server();
						String val;
						srv.setId(Integer.parseInt(parser.getAttributeValue(
								null, ATTR_ID)));
						val = parser.getAttributeValue(null, ATTR_NAME);
						srv.setName(replacer(val));
						val = parser.getAttributeValue(null, ATTR_TYPE);
						srv.setType(replacer(val));
						list.add(srv);
					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (Exception e) {
		}

		if (error) {
			list = null;
		}
		return list;
	}

	/**
	 * Returns the last tag named exactly "server" as a Server carrying its id and name, or null
	 * when there is no such tag.
	 */
	public Server loadSelectedServer(String xml) {
		Server srv = null;
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return srv;
		}
		int parserEvent;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				String val;
				switch (parserEvent) {

				case XmlPullParser.START_TAG:

					if (parser.getName().equals(TAG_SERVER)) {
						srv = new Server();
						srv.setId(Integer.parseInt(parser.getAttributeValue(
								null, ATTR_ID)));
						val = parser.getAttributeValue(null, ATTR_NAME);
						// After URL decoding, each literal four-character sequence of a backslash
						// followed by 040 becomes a space. A missing name makes replacer return
						// null, so the replace call throws; the catch swallows it and the Server
						// keeps only its id.
						String ser_name = replacer(val).replace("\\040", " ");
						srv.setName(ser_name);
					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (Exception e) {
		}

		return srv;
	}

	/**
	 * Returns the decoded path attribute of the last tag whose name contains "folder", or null.
	 */
	public String loadFolderPath(String xml) {
		String folder = null;
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return folder;
		}
		int parserEvent;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {

				case XmlPullParser.START_TAG:
					if (parser.getName().contains(TAG_FOLDER)) {
						String path = parser.getAttributeValue(null, ATTR_PATH);
						folder = replacer(path);
					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (Exception e) {
		}

		return folder;

	}

	/**
	 * Reads a browse page: the tag named "list" supplies offset, count and age, and each tag named
	 * "item" becomes an Item with a numeric id, raw type and name, and dlna true for 1.
	 */
	public ContentList loadContentList(String xml) {
		ContentList contentList = null;
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return contentList;
		}
		contentList = new ContentList();
		// Items collect in a local list that is attached only after the whole document is read, so
		// when any attribute fails to parse, the catch logs it and the method returns null instead
		// of a partial page.
		ArrayList<Item> list = new ArrayList<>();

		try {
			int parserEvent = parser.getEventType();
			Item item;
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				String tagname = null;
				if (parserEvent == XmlPullParser.START_TAG) {
					tagname = parser.getName();
					if (tagname.equals(TAG_LIST)) {
						contentList.setOffset(Integer.parseInt(parser
								.getAttributeValue(null, "offset")));
						contentList.setCount(Integer.parseInt(parser
								.getAttributeValue(null, ATTR_COUNT)));
						contentList.setAge(Integer.parseInt(parser
								.getAttributeValue(null, ATTR_AGE)));

					} else if (tagname.equals(TAG_ITEM)) {
						item = new Item();
						String val;
						item.setId(Integer.parseInt(parser.getAttributeValue(
								null, ATTR_ID)));
						val = parser.getAttributeValue(null, ATTR_TYPE);
						item.setType(val);
						val = parser.getAttributeValue(null, ATTR_NAME);
						item.setName(val);
						int dlnaI = Integer.valueOf(parser.getAttributeValue(
								null, "dlna"));
						item.setDlna(dlnaI == 1);
						list.add(item);

					}
				}
				parserEvent = parser.next();
			}
			contentList.setItemFolder(list);
		} catch (Exception e) {
			Log.e(TAG, "pars error loadContentList()", e);
			contentList = null;
		}

		return contentList;
	}

	/**
	 * Builds ContentState from the last tag named exactly "list": age, count and uptime must be
	 * numbers, path is raw, and completed is true only for "true". A parse failure keeps the
	 * object with the fields already set.
	 */
	public ContentState loadContentState(String xml) {
		ContentState ci = null;
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return ci;
		}
		int parserEvent;
		try {
			parserEvent = parser.getEventType();
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					if (parser.getName().equals(TAG_LIST)) {
						ci = new ContentState();
						ci.setAge(Integer.parseInt(parser.getAttributeValue(
								null, ATTR_AGE)));
						ci.setCount(Integer.parseInt(parser.getAttributeValue(
								null, ATTR_COUNT)));
						ci.setPath(parser.getAttributeValue(null, ATTR_PATH));
						ci.setCompleted(Boolean.parseBoolean(parser.getAttributeValue(
								null, ATTR_COMPLETED)));
						ci.setUptime(Integer.parseInt(parser.getAttributeValue(
								null, ATTR_UPTIME)));
					}
					break;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {
		}
		return ci;
	}

	/**
	 * Returns the numeric current attribute of the last tag whose name contains "content", or -1
	 * when none is found; a parse failure keeps the id read before it.
	 */
	public int loadIdItem(String xml) {
		int id = -1;
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return id;
		}
		int parserEvent;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					if (parser.getName().contains(TAG_CONTENT)) {
						id = Integer.parseInt(parser.getAttributeValue(null,
								ATTR_CURRENT));
					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (Exception e) {
		}
		return id;
	}

	/**
	 * Returns the raw name attribute of the last tag whose name contains "product", or null.
	 */
	public String loadProductName(String xml) {
		String product = null;
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return product;
		}
		int parserEvent;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					if (parser.getName().contains(TAG_PRODUCT)) {
						product = parser.getAttributeValue(null, ATTR_NAME);
					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (Exception e) {
		}
		return product;
	}

	/**
	 * Builds AudioConfig from the last tag named exactly "roomdimension", reading dimension and
	 * position as numbers; null when the tag is absent.
	 */
	public AudioConfig loadAudioConfig(String xml) {
		AudioConfig ac = null;
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return ac;
		}
		int parserEvent;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {

				switch (parserEvent) {

				case XmlPullParser.START_TAG:

					if (parser.getName().equals(TAG_ROOM_DIM)) {
						ac = new AudioConfig();
						ac.setId_roomdimension(Integer.parseInt(parser
								.getAttributeValue(null, ATTR_DIM)));
						ac.setPosition(Integer.parseInt(parser
								.getAttributeValue(null, ATTR_POS)));
					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (Exception e) {
		}

		return ac;
	}

	/**
	 * Lists tags named exactly "value" as SpeakerPos entries with a numeric id and a raw,
	 * undecoded name; null on setInput failure or answer error="true".
	 */
	public ArrayList<SpeakerPos> loadSpeakerPos(String xml) {
		ArrayList<SpeakerPos> list = null;
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return list;
		}
		list = new ArrayList<SpeakerPos>();
		boolean error = false;
		int parserEvent;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				String tagname = null;
				switch (parserEvent) {

				case XmlPullParser.START_TAG:
					tagname = parser.getName();
					if (tagname.contains(TAG_ANSWER)) {
						error = Boolean.parseBoolean(parser.getAttributeValue(
								null, ATTR_ERROR));
					} else if (tagname.equals(TAG_VALUE)) {
						SpeakerPos sp = new SpeakerPos();
						sp.setId(Integer.parseInt(parser.getAttributeValue(
								null, ATTR_ID)));
						sp.setName(parser.getAttributeValue(null, ATTR_NAME));

						list.add(sp);
					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (Exception e) {
		}

		if (error) {
			list = null;
		}
		return list;
	}

	/**
	 * Returns the numeric value of the last tag whose name contains "volume", or -1 when there is
	 * none; the Integer from valueOf is unboxed into the int.
	 */
	public int loadSpeakerVolume(String xml) {
		int volume = -1;
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return volume;
		}
		int parserEvent;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {

				switch (parserEvent) {

				case XmlPullParser.START_TAG:

					if (parser.getName().contains(TAG_VOLUME)) {
						volume = Integer.valueOf(parser.getAttributeValue(null,
								ATTR_VALUE));
					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (Exception e) {
		}

		return volume;
	}

	/**
	 * True only when the last tag whose name contains "bassboost" has value 1; failures are
	 * swallowed and leave the earlier state.
	 */
	public boolean loadBassBoostEnabled(String xml) {
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return false;
		}

		int parserEvent;
		int state = 0;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:

					if (parser.getName().contains(TAG_BASS_BOOST)) {
						state = Integer.parseInt(parser.getAttributeValue(null,
								ATTR_VALUE));

					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (Exception e) {
		}
		return state == 1;
	}

	/**
	 * Same rule for the value attribute of tags whose names contain "rampup".
	 */
	public boolean loadRampUpEnabled(String xml) {
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return false;
		}

		int parserEvent;
		int state = 0;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:

					if (parser.getName().contains(TAG_RAMP_UP)) {
						state = Integer.parseInt(parser.getAttributeValue(null,
								ATTR_VALUE));

					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (Exception e) {
		}
		return state == 1;
	}

	/**
	 * Unlike the flags above, this one reads the state attribute, of tags whose names contain
	 * "mixer"; only 1 gives true.
	 */
	public boolean loadMixer(String xml) {
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return false;
		}

		int parserEvent;
		int state = 0;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:

					if (parser.getName().contains(TAG_MIXER)) {
						state = Integer.parseInt(parser.getAttributeValue(null,
								ATTR_STATE));

					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (Exception e) {
		}
		return state == 1;
	}

	/**
	 * Reads the equalizer on/off flag from the state attribute, whereas loadEQcurrent reads the
	 * value attribute of the same kind of tag.
	 */
	public boolean loadEQ(String xml) {
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return false;
		}

		int parserEvent;
		int state = 0;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:

					if (parser.getName().contains(TAG_EQUALIZER)) {
						state = Integer.parseInt(parser.getAttributeValue(null,
								ATTR_STATE));

					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (Exception e) {
		}
		return state == 1;
	}

	/**
	 * Same state-attribute rule for tags whose names contain "audio_effects"; only 1 gives true.
	 */
	public boolean loadAudioEffects(String xml) {
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return false;
		}

		int parserEvent;
		int state = 0;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:

					if (parser.getName().contains(TAG_AUDIO_EFFECTS)) {
						state = Integer.parseInt(parser.getAttributeValue(null,
								ATTR_STATE));

					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (Exception e) {
		}
		return state == 1;
	}

	/**
	 * Returns the numeric status of the last tag named exactly "wifi", or 0 when it is absent; a
	 * parse failure is logged and the last good value is returned.
	 */
	public int loadWiFiStatus(String xml) {
		int currentState = 0;
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return currentState;
		}
		int parserEvent;

		try {
			parserEvent = parser.getEventType();
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {

				case XmlPullParser.START_TAG:
					if (parser.getName().equals(TAG_WIFI)) {
						String att_state = parser.getAttributeValue(null,
								ATTR_STATUS);
						currentState = Integer.parseInt(att_state);
					}

					break;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {
			Log.e(TAG, "error in loadWiFiStatus()", e);
		}

		return currentState;
	}

	/**
	 * Same substring lookup on "ip" as loadDchpIpClient, but this version catches every exception,
	 * not only parser errors.
	 */
	public String loadWiIp(String xml) {
		String ip = null;
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return ip;
		}
		int parserEvent;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					if (parser.getName().contains(TAG_IP)) {
						ip = parser.getAttributeValue(null, ATTR_VALUE);
					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (Exception e) {
		}
		return ip;
	}

	/**
	 * Returns the numeric status of the last tag whose name contains "ethernet", or 0; parse
	 * failures are logged and the earlier value is kept.
	 */
	public int loadEthernetStatus(String xml) {
		int status = 0;
		try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			return status;
		}
		int parserEvent;
		try {
			parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					if (parser.getName().contains(TAG_ETHERNET)) {
						status = Integer.parseInt(parser.getAttributeValue(null,
								ATTR_STATUS));
					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (Exception e) {
			Log.e(TAG, "parsing error: ", e);
		}
		return status;
	}

}
