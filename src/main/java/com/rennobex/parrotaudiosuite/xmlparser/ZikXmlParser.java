/*
 * Reads short XML answer and notification strings and pulls single values out of them: paths,
 * enabled flags, versions, names, battery data, equalizer and sound-effect settings, preset lists
 * and auto-power-off values. Every public load method follows the same pattern: it points the one
 * shared pull parser at its input, walks events until END_DOCUMENT, reads attributes from start
 * tags whose names match, and returns what it found. The method returns null, false, -1 or 0 when
 * the input cannot be read or nothing matched. Most methods also read an error attribute from an
 * answer tag and discard their result when it is true. Because all methods reuse one parser, each
 * call replaces the input of the previous call. getPresetList continues from wherever the parser
 * it is given is positioned.
 */
package com.rennobex.parrotaudiosuite.xmlparser;

import android.util.Log;

import com.rennobex.parrotaudiosuite.entity.EQ_Zik;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ZikXmlParser {
  
    private final static String   TAG = "ZikXmlParser";
    private final static boolean  DEBUG = false;
    /**
     * Attribute names. They are read with a null namespace, so they must appear without a prefix
     * on the matched tag.
     */
    private final static String   ATTR_PATH = "path";
    private final static String   ATTR_ENABLED = "enabled";
    private final static String   ATTR_ERROR = "error";
    private final static String   ATTR_ROOM_SIZE = "room_size";
    private final static String   ATTR_ANGLE = "angle";
    private final static String   ATTR_PRESET_VALUE = "preset_value";
    private final static String   ATTR_PRESET_ID = "preset_id";
    private final static String   ATTR_NAME = "name";
    private final static String   ATTR_ID = "id";
    private final static String   ATTR_FRIENDLY_NAME = "friendlyname";
    private final static String   ATTR_VALUE = "value";
    private final static String   ATR_VERSION = "version";
    private final static String   ATTR_NB_STORED_BYTES = "nb_stored_bytes";
    private final static String   ATTR_STATE = "state";
    private final static String   ATTR_LEVEL = "level";
    /**
     * Tag names. Most load methods match them with String.contains rather than equality, so a tag
     * such as battery_level also satisfies a check for battery. When several tags match, the last
     * one read usually wins.
     */
    private final static String   TAG_URL = "url";
    private final static String   TAG_BLUETOOTH = "bluetooth";
    private final static String   TAG_NOTIFY = "notify";
    private final static String   TAG_SOFTWARE = "software";
    private final static String   TAG_ANSWER = "answer";
    private final static String   TAG_BATTERY = "battery";
    private final static String   TAG_NOISE_CANCELLATION = "noise_cancellation";
    private final static String   TAG_SPECIFIC_MODE = "specific_mode";
    private final static String   TAG_SOUND_EFFECT = "sound_effect";
    private final static String   TAG_EQUALIZER = "equalizer";
    private final static String   TAG_PRESETS_LIST = "presets_list";
    private final static String   TAG_PRESET = "preset";
    private final static String   TAG_VERSION = "version";
	private final static String   ATTR_BATTERY_LEVEL = "battery_level";
	private final static String   ATTR_VERSION_CHECKING = "version_cheking";
	private final static String  TAG_BATTERY_LEVEL = "battery_level";

	
	private static final String TAG_AUTO_POWER_OFF = "auto_power_off";
	private static final String TAG_ANC_PHONE_MODE = "anc_phone_mode";
	private static final String TAG_AUTO_CONNECTION = "auto_connection";
	
	private static final String TAG_HEAD_DETECTION= "head_detection";
	private static final String ATTR_MODIF_STATE= "modif_state";
	
    /**
     * Created once in the constructor and reused by every load method. Each method calls setInput
     * first, which resets the parser to the start of the new input.
     */
    private XmlPullParser         parser;
    
    /**
     * Builds a namespace-aware pull parser from the default factory. If the factory throws, the
     * exception is swallowed and parser stays null.
     */
    public ZikXmlParser() {
    	try {
    		
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		parser = factory.newPullParser();
    		} catch (XmlPullParserException e) {

		}
	
    }
    /**
     * Returns the path attribute of the first tag whose name contains notify, stopping at that tag
     * without reading further. The method returns null if no such tag exists, if the input cannot
     * be set, or if parsing throws. No answer error flag is checked here.
     */
    public String  loadNotify(String input) {
        String path = null;

        try {
            parser.setInput(new StringReader(input));
        } catch (XmlPullParserException ex1) {
            return path;
        }
        
        try {
            int eventType = parser.getEventType();
            
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: {
                        break;
                    }
                    case XmlPullParser.START_TAG: {
                        String name = parser.getName();
                        // The START_TAG case has no break, so a non-matching tag falls through the
                        // empty END_TAG case into the TEXT break. That fall-through has no effect.
                        if (name.contains(TAG_NOTIFY)) {
                            path = parser.getAttributeValue(null, ATTR_PATH);
                            return path;
                        }
                    }
                    case XmlPullParser.END_TAG: {

                    }
                    case XmlPullParser.TEXT:
                        break;
                }
                eventType = parser.next();
            }

        } catch (Exception e) { 

        }

        return path;
    }
    
    
    /**
     * Returns the version attribute of the last tag whose name contains software. The result is
     * null when the answer reports error="true", when no version was found, or when parsing fails
     * before one is read.
     */
    public String  loadSowtwareVersion(String input) {
        String version = null;
        boolean error = false;

        try {
            parser.setInput(new StringReader(input));
        } catch (XmlPullParserException ex1) {
            return version;
        }
        
        try {
            int eventType = parser.getEventType();
            
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: {
                        break;
                    }
                    case XmlPullParser.START_TAG: {
                        String name = parser.getName();
                        if (name.contains(TAG_ANSWER)) {
                            // Boolean.parseBoolean is true only for the text true in any letter
                            // case. A missing attribute gives null, which parses as false, so an
                            // answer without an error attribute counts as success.
                            error = Boolean.parseBoolean(parser
                                    .getAttributeValue(null, ATTR_ERROR));
                        } else if (name.contains(TAG_SOFTWARE)) {
                            version = parser.getAttributeValue(null, ATR_VERSION);
                        }
                    }
                    case XmlPullParser.END_TAG: 
                    case XmlPullParser.TEXT:
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {

        } catch (IOException e) {
        
        } catch (Exception e) { 

        }
        
        // Any exception in the loop is swallowed, so a version read before the failure is still
        // returned unless error was set.
        if (error || (version == null))
            version = null;

        return version;
    }
    

    
    /**
     * Returns the raw enabled attribute, a string and not a parsed boolean, from the last tag
     * whose name contains any of six setting names. The result is null when the answer has
     * error="true" or when none of those tags carried the attribute.
     */
    public String    loadEnabled(String  input) {
        String enabled = null;
        boolean error = false;

        try {
            parser.setInput(new StringReader(input));
        } catch (XmlPullParserException ex1) {
            return enabled;
        }
        
        try {
            int eventType = parser.getEventType();
            
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: {
                        break;
                    }
                    case XmlPullParser.START_TAG: {
                        String name = parser.getName();
  
                        // The answer check comes first, so a tag whose name contains answer is
                        // never treated as a setting tag even if its name also holds a setting
                        // name.
                        if (name.contains(TAG_ANSWER)) {
                            error = Boolean.parseBoolean(parser
                                    .getAttributeValue(null, ATTR_ERROR));
                        } else if (name.contains(TAG_NOISE_CANCELLATION)
                                || name.contains(TAG_SPECIFIC_MODE)
                                || name.contains(TAG_SOUND_EFFECT)
                                || name.contains(TAG_EQUALIZER)
                                || name.contains(TAG_ANC_PHONE_MODE)
                                || name.contains(TAG_AUTO_CONNECTION)
                                ) {
                            enabled = parser.getAttributeValue(null, ATTR_ENABLED);
                        }
                    }
                    case XmlPullParser.END_TAG: 
                    case XmlPullParser.TEXT:
                }
                eventType = parser.next();
            }

        } catch (Exception e) { 

        }
        
        if (error || (enabled == null))
            enabled = null;

        return enabled;
    }

    
    /**
     * Builds a SoundEffect from the last tag whose name contains sound_effect but not answer. The
     * method returns null if there is no such tag. No error flag is checked.
     */
    public SoundEffect  loadSoundEffect(String  input) {
        SoundEffect soundEffect = null;
        
        try {
            parser.setInput(new StringReader(input));
        } catch (XmlPullParserException ex1) {
            return soundEffect;
        }
        
        try {
            int eventType = parser.getEventType();
            
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT: {
                    break;
                }
                case XmlPullParser.START_TAG: {
                    String name = parser.getName();

                    if (!name.contains(TAG_ANSWER) && name.contains(TAG_SOUND_EFFECT)) {
                        boolean enabled = false;
                        try {
                            // A missing or unparsable enabled attribute leaves the flag false
                            // rather than aborting the tag.
                            enabled = Boolean.parseBoolean(parser
                                    .getAttributeValue(null, ATTR_ENABLED));
                        } catch (Exception e4) { }
                        // room_size is passed through as a string and may be null.
                        String roomSize = parser.getAttributeValue(null, ATTR_ROOM_SIZE);
                        // A missing or non-numeric angle throws NumberFormatException, which ends
                        // the whole parse. The method then returns the SoundEffect from an earlier
                        // matching tag, or null.
                        int angle = Integer.parseInt(parser.getAttributeValue(null, ATTR_ANGLE));

                        soundEffect = new SoundEffect(enabled, roomSize, angle);
                    }

                }
                case XmlPullParser.END_TAG: 
                case XmlPullParser.TEXT:
                }
                eventType = parser.next();
            }
        } catch (Exception e) { 

        }
        
        return soundEffect;
    }


    /**
     * Reports success only when the answer tag's path equals checkPath and its error attribute is
     * not true. checkPath must be non-null, because equals is called on it outside the try block.
     * If several answer tags appear, the last one's path and error are used.
     */
    public boolean loadSetAnswer(String input, String checkPath) {
        boolean complited = false;
        boolean error = false;
        String path = null;
        
        try {
            parser.setInput(new StringReader(input));
        } catch (XmlPullParserException ex1) {
            return false;
        }
        
        try {
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: {
                        break;
                    }
                    case XmlPullParser.START_TAG: {
                        String name = parser.getName();
                        if (name.contains(TAG_ANSWER)) {
                            path = parser.getAttributeValue(null, ATTR_PATH);
                            error = Boolean.parseBoolean(parser
                                    .getAttributeValue(null, ATTR_ERROR));
                        }
                    }
                    case XmlPullParser.END_TAG: 
                    case XmlPullParser.TEXT:
                }
                eventType = parser.next();

            }
        } catch (Exception e) { 

        }
        
        // Example: an answer with path="a" and no error attribute, checked against "a", gives
        // true. The same answer with error="true", or one with no answer tag (path stays null),
        // gives false.
        complited = (checkPath.equals(path) && !error);
        
        return complited;
    }
    
    /**
     * Reads the current equalizer from the last tag whose name contains equalizer but not answer.
     * The tag gives an enabled flag, an integer preset_id and a comma-separated preset_value list.
     * The method returns null when no such tag parsed completely.
     */
    public EQstate loadSEQcurrent(String input) {
        EQstate  postState = null;
        // Declared outside the loop, so an equalizer tag that lacks a valid enabled attribute
        // keeps the flag from an earlier matching tag, or false.
        boolean enable = false;
        int id;
        
        try {
            parser.setInput(new StringReader(input));
        } catch (XmlPullParserException ex1) {
            return postState;
        }
        
        try {
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: {
                        break;
                    }
                    case XmlPullParser.START_TAG: {
                        String name = parser.getName();

                        if (!name.contains(TAG_ANSWER) && name.contains(TAG_EQUALIZER)) {
                            try {
                                enable = Boolean.parseBoolean(parser
                                        .getAttributeValue(null, ATTR_ENABLED));
                            } catch (Exception e) { }
                            // A missing or non-numeric preset_id throws and ends parsing, leaving
                            // postState as it was.
                            id         = Integer.parseInt(parser
                                                            .getAttributeValue(null, ATTR_PRESET_ID));
                            String valueList = parser
                                    .getAttributeValue(null, ATTR_PRESET_VALUE);
                            
                            // The array always has seven slots. Example: "1.5,-2,0" fills slots 0
                            // to 2 and leaves 3 to 6 at 0. An eighth value throws
                            // ArrayIndexOutOfBoundsException and ends parsing. A missing
                            // preset_value makes split throw the same way.
                            float[] list = new float[7];
                            int i = 0;
                            for (String value:valueList.split(",")) {
                                list[i] = Float.parseFloat(value);
                                i++;
                            }
                            
                            postState = new EQstate(enable, id, list);
                        }

                    }
                    case XmlPullParser.END_TAG: 
                    case XmlPullParser.TEXT:
                }
                eventType = parser.next();
            }

        } catch (Exception e) {

        }
        
        return postState;
    }
    
    /**
     * Returns the presets found after the first tag whose name contains presets_list. The result
     * is an empty list when there is no such tag, and null when setInput fails or the answer has
     * error="true".
     */
    public ArrayList<EQ_Zik> loadSEPresetsList(String input) {
        ArrayList<EQ_Zik> presetList = null;
        boolean error = false;
         
        try {
            parser.setInput(new StringReader(input));
        } catch (XmlPullParserException ex1) {
            return presetList;
        }

        // The list is created only after setInput succeeds, so an input that cannot be set returns
        // null and not an empty list.
        presetList = new ArrayList<EQ_Zik>();
        
        try {
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: {
                        break;
                    }
                    case XmlPullParser.START_TAG: {
                        String name = parser.getName();
                        // getPresetList reads to the end of the document, so only an answer tag
                        // that comes before presets_list can set error.
                        if (name.contains(TAG_ANSWER)) {
                               error = Boolean.parseBoolean(parser
                                    .getAttributeValue(null, ATTR_ERROR));
                        } else if (name.contains(TAG_PRESETS_LIST)) {
                            // May replace the list with null if getPresetList hits an exception.
                            // That null is returned even without an error flag.
                            presetList = getPresetList(parser);
                        }

                    }
                    case XmlPullParser.END_TAG: 
                    case XmlPullParser.TEXT:
                }
                eventType = parser.next();
            }
        } catch (Exception e) { 

        }
        
        if (error) {
            presetList = null;
        }

        return presetList;
    }
    
    
    /**
     * Starting from the parser's current event, steps past it and collects one EQ_Zik for each
     * later start tag whose name contains preset. This continues until END_DOCUMENT, so tags after
     * the list's end tag are scanned too. The caller must have positioned the parser on the
     * presets_list start tag.
     */
    public ArrayList<EQ_Zik> getPresetList(XmlPullParser parser) {
        ArrayList<EQ_Zik> list = new ArrayList<EQ_Zik>();
        
        
        try {
        int event = parser.getEventType(); 
        // advance past the presets_list tag
        event = parser.next();
        
        while (event != XmlPullParser.END_DOCUMENT) {
            
            if (event == XmlPullParser.START_TAG) {
                String tagname = parser.getName();
                // presets_list itself also contains preset, which is why the first event was
                // skipped. A nested presets_list tag would be treated as a preset and fail on its
                // missing id.
                if (tagname.contains(TAG_PRESET)) {
                    EQ_Zik preset;
                    // Seven values per preset, filled from the comma-separated value attribute.
                    // Fewer values leave trailing zeros, and more than seven throw.
                    float[] valueList = new float[7];
                    int id = Integer.parseInt(parser.getAttributeValue(
                            null, ATTR_ID));
                    String name = parser.getAttributeValue(
                            null, ATTR_NAME);
                    String valueStr = parser.getAttributeValue(
                            null, ATTR_VALUE);
                    
                    // A preset with no value attribute is skipped silently rather than failing the
                    // whole list.
                    if (valueStr != null)
                    {
                        int i = 0;
                        for (String value:valueStr.split(",")) {
                            valueList[i] = Float.parseFloat(value);
                            i++;
                        }
                        
                        preset = new EQ_Zik(id, name, valueList);
                        list.add(preset);
                    }
                }
            }

            event = parser.next();
        }
        } catch (Exception e) {
            // Any failure, such as a non-numeric id, a bad float or too many values, discards
            // every preset collected so far.
            list = null;
        }
        
        return list;
    }
        
    /**
     * Returns the friendlyname attribute of the last tag whose name contains bluetooth. The result
     * is null when the answer has error="true", when no name was found, or when setInput fails.
     */
    public String loadFriendlyName(String input) {
        String name = null;
        boolean error = false;

        try {
            parser.setInput(new StringReader(input));
        } catch (XmlPullParserException ex1) {
            return name;
        }

        try {
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Only START_TAG is handled. Every other event just advances the loop.
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: {
                        break;
                    }
                    case XmlPullParser.START_TAG: {
                        String tagname = parser.getName();

                        if (tagname.contains(TAG_ANSWER)) {
                            error = Boolean.parseBoolean(parser.getAttributeValue(null, ATTR_ERROR));
                        } else if (tagname.contains(TAG_BLUETOOTH)) {
                            name = parser.getAttributeValue(null, ATTR_FRIENDLY_NAME);


                        }

                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {

        }

        if (error || (name == null))
            name = null;

        return name;
    }
    

    
    /**
     * Reads version text and url text from child text nodes, not attributes, of an XML stream. The
     * method returns a two-element array {version, url}, and either entry may be null. Only a
     * setInput failure makes it return null instead of the array.
     */
    public String[]  loadAvailableVersion(InputStream is) {
        String[] result = null;
        int eventType;
        String name;
        String version = null;
        String url = null;
        
        try {
            // InputStreamReader without a charset decodes with the platform default, so the
            // stream's own encoding declaration is not used for decoding.
            parser.setInput(new InputStreamReader(is));
            } catch (XmlPullParserException ex1) {
                    return result;
        }

        try {
            eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: {
                        break;
                    }
                    case XmlPullParser.START_TAG: {
                        name = parser.getName();
                        // A tag whose name contains version is checked before url. For
                        // <version>1.2</version>, next() moves onto the TEXT event and getText
                        // returns 1.2 as written, including any surrounding whitespace.
                        if (name.contains(TAG_VERSION)) {
                            eventType = parser.next();
                            if (eventType == XmlPullParser.TEXT) {
                                version = parser.getText();
                            }
                        } else if (name.contains(TAG_URL)) {
                            eventType = parser.next();
                            // If the element is empty, the next event is its END_TAG and url stays
                            // null. The extra next() below then steps past that end tag.
                            if (eventType == XmlPullParser.TEXT) {
                                url = parser.getText();
                            }
                        }
     
                    }
                    case XmlPullParser.END_TAG: 
                    case XmlPullParser.TEXT:;
                }
                eventType = parser.next();
            }
        } catch (Exception ex) {
            // Failures are logged and then swallowed, so values read before the failure are still
            // returned in the array.
            Log.e(TAG, ex.getMessage(), ex);
        }

        result = new String[] { version, url };

        return result;
    }
    
    
    /**
     * Returns the nb_stored_bytes attribute of the last answer tag as an unparsed string. The
     * result is null when that answer has error="true" or lacks the attribute.
     */
    public String loadSetAnswerFirmware(String input) {
        String  size = null;
        boolean error = false;
        
        try {
            parser.setInput(new StringReader(input));
        } catch (XmlPullParserException ex1) {
            return size;
        }

        try {
            int eventType = parser.getEventType();
            
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: {
                        break;
                    }
                    case XmlPullParser.START_TAG: {
                        String name = parser.getName();
                        if (name.contains(TAG_ANSWER)) {
                            error = Boolean.parseBoolean(parser.getAttributeValue(null, ATTR_ERROR));
                            size = parser.getAttributeValue(null, ATTR_NB_STORED_BYTES);
                        }
                    }
                    case XmlPullParser.END_TAG: 

                    case XmlPullParser.TEXT:
                }
                eventType = parser.next();

            }
        } catch (Exception e) { 

        }

        if (error || (size == null))
            size = null;

        return size;
    }

    
    /**
     * Builds a BatteryState from the last tag whose name contains battery but not answer. A tag
     * named battery_level also qualifies.
     */
    public BatteryState loadBattery(String input) {
        BatteryState batteryState = null;

        try {
            parser.setInput(new StringReader(input));
        } catch (XmlPullParserException ex1) {
            return batteryState;
        }

        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: {
                        break;
                    }
                    case XmlPullParser.START_TAG: {
                        String name = parser.getName();

                        if (!name.contains(TAG_ANSWER) && name.contains(TAG_BATTERY)) {
                            String state = parser.getAttributeValue(null, ATTR_STATE);
                            // A matching tag without a state attribute makes the whole method
                            // return null at once, even if an earlier tag produced a state.
                            if (state == null) return null;

                            String strLev = parser.getAttributeValue(null, ATTR_LEVEL);
                            // level defaults to 0 when the attribute is missing or not an integer,
                            // so a state is still returned.
                            int level = 0;
                            if (strLev != null) {
                                try {
                                    level = Integer.parseInt(strLev);
                                } catch (Exception e) {}
                            }

                            batteryState = new BatteryState(state, level);
                        }

                    }
                    case XmlPullParser.END_TAG: 
                    case XmlPullParser.TEXT:
                }
                eventType = parser.next();
            }

        } catch (Exception e) { 

        }

        return batteryState;
    }
    
    
    /**
     * Returns the integer battery_level attribute of the last tag whose name contains
     * battery_level but not answer. The result is -1 when that attribute is missing or
     * non-numeric, or when no such tag exists.
     */
    public int loadBatteryLevel(String input) {
        int level = -1;
        
        try {
            parser.setInput(new StringReader(input));
        } catch (XmlPullParserException ex1) {
            return level;
        }
        
        try {
            int eventType = parser.getEventType();
 
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: {
                        break;
                    }
                    case XmlPullParser.START_TAG: {
                        String name = parser.getName();
                        
                        if (!name.contains(TAG_ANSWER) && name.contains(TAG_BATTERY_LEVEL)) {
                            String strlevel = parser.getAttributeValue(null, ATTR_BATTERY_LEVEL);
                            if (strlevel == null) level = -1;
                            else {
                                // Reset before parsing so that a bad value on a later tag
                                // overrides a good value from an earlier one with -1.
                                level = -1;
                                try {
                                    level = Integer.parseInt(strlevel);
                                } catch (Exception e) { }
                            }
                        }

                    }
                    case XmlPullParser.END_TAG: 
                    case XmlPullParser.TEXT:
                }
                
                    eventType = parser.next();
                
            }
        } catch (Exception e) { 

        }
        
        return level;
    }
    
    /**
     * Returns the version_cheking attribute of the last tag whose name contains software. It
     * starts as true and stays true if no such tag is seen or the answer has error="true".
     */
    public boolean  loadVersionChecking(String input) {
        boolean complited = true;
        boolean error = false;

        try {
            parser.setInput(new StringReader(input));
        } catch (XmlPullParserException ex1) {
            return false;
        }
        
        try {
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: {
                        break;
                    }
                    case XmlPullParser.START_TAG: {
                        String name = parser.getName();
                        if (name.contains(TAG_ANSWER)) {
                            error = Boolean.parseBoolean(parser
                                    .getAttributeValue(null, ATTR_ERROR));
                        } else if (name.contains(TAG_SOFTWARE)) {
                             // A software tag without this attribute parses as false.
                             complited = Boolean.parseBoolean(parser
                                .getAttributeValue(null, ATTR_VERSION_CHECKING));
                        }
                    }
                    case XmlPullParser.END_TAG: 
                    case XmlPullParser.TEXT:
                }
                eventType = parser.next();

            }
        } catch (Exception e) {

        }
        
        // An error answer forces true, the same as the default, so callers cannot tell an error
        // from a positive result.
        if (error)
            complited = true;
        
        return complited;
    }
    
    public int loadAutoPowerOff(String input) {
    	int autoPowerOff = 0;
    	
        try {
            parser.setInput(new StringReader(input));
        } catch (XmlPullParserException ex1) {
            return autoPowerOff;
        }
        
        try {
            int eventType = parser.getEventType();
            
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT: {
                    break;
                }
                case XmlPullParser.START_TAG: {
                    String name = parser.getName();
                    // Exact match here, unlike the substring checks elsewhere. A missing or
                    // non-numeric value throws, which ends parsing and returns the last good value
                    // or 0.
                    if (name.equals(TAG_AUTO_POWER_OFF))
                    {
                        String strValue = parser.getAttributeValue(null, ATTR_VALUE);
                        autoPowerOff= Integer.valueOf(strValue);
                    }

                }
                case XmlPullParser.END_TAG: 
                case XmlPullParser.TEXT:
                }
                eventType = parser.next();
            }

            return autoPowerOff;
        } catch (Exception e) { 

        }
        return autoPowerOff;
    }
    
    /**
     * Collects the integer preset_value of each tag named exactly auto_power_off, in document
     * order. Duplicates are kept.
     */
    public ArrayList<Integer> loadAutoPowerOffList(String input) {
    	ArrayList<Integer> autoPowerOffList = null;
        try {
            parser.setInput(new StringReader(input));
        } catch (XmlPullParserException ex1) {
            return autoPowerOffList;
        }
        
        try {
            int eventType = parser.getEventType();
            // Created inside the try, before the loop, so the size check after the catch always
            // has a list once setInput has succeeded.
            autoPowerOffList = new ArrayList<Integer>();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: {
                        break;
                    }
                    case XmlPullParser.START_TAG: {
                        String name = parser.getName();
                        if (name.equals(TAG_AUTO_POWER_OFF))
                        {
                        	String str = parser.getAttributeValue(null, ATTR_PRESET_VALUE);
                            // A missing or non-numeric value throws and stops parsing. Entries
                            // added before that tag are still returned.
                            autoPowerOffList.add(Integer.parseInt(str));
                        }
                    }
                    case XmlPullParser.END_TAG: 
                    case XmlPullParser.TEXT:
                }
                eventType = parser.next();
            }
        } catch (Exception e) { 
        }

        // An empty result is reported as null, so callers see null both for a bad input and for no
        // entries.
        if (autoPowerOffList.size() == 0) autoPowerOffList = null;
        return autoPowerOffList;
    }
    
    
    /**
     * Returns the enabled flag of the last tag named exactly head_detection. The result is false
     * when there is no such tag, when the attribute is missing or not true, or when setInput
     * fails.
     */
    public boolean loadHeadDetection(String input) {
    	boolean val = false;
        try {
            parser.setInput(new StringReader(input));
        } catch (XmlPullParserException ex1) {
            return val;
        }
        try {
            int eventType = parser.getEventType();
            
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: {
                        break;
                    }
                    case XmlPullParser.START_TAG: {
                        String name = parser.getName();
                        if (name.equals(TAG_HEAD_DETECTION))
                        {
                                val =  Boolean.parseBoolean(parser.getAttributeValue(null,  ATTR_ENABLED));
                        }
                    }
                    case XmlPullParser.END_TAG: 
                    case XmlPullParser.TEXT:
                }
                eventType = parser.next();
            }
        } catch (Exception e) { 
            // The parse error is logged at debug level, and the value read so far is returned.
            Log.d(TAG,"error parsing loadHeadDetection"+e.getMessage());
        }
    	return val;
    }
    
    /**
     * Returns the modif_state flag of the last tag named exactly equalizer. An answer tag or any
     * tag that merely contains equalizer is ignored. The result defaults to false.
     */
    public boolean loadEQModifyState(String input) {
    	boolean val = false;
        try {
            parser.setInput(new StringReader(input));
        } catch (XmlPullParserException ex1) {
            return val;
        }
        try {
            int eventType = parser.getEventType();
            
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: {
                        break;
                    }
                    case XmlPullParser.START_TAG: {
                        String name = parser.getName();
                        if (name.equals(TAG_EQUALIZER))
                        {
                                val =  Boolean.parseBoolean(parser.getAttributeValue(null,  ATTR_MODIF_STATE));
                        }
                    }
                    case XmlPullParser.END_TAG: 
                    case XmlPullParser.TEXT:
                }
                eventType = parser.next();
            }
        } catch (Exception e) { 
            Log.d(TAG,"error parsing loadEQModifyState"+e.getMessage());
        }
    	return val;
    }
}
