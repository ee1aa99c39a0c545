/*
 * Stand-in for the Wi-Fi speaker ("Zikmu" in the code). An HTTP server on 127.0.0.1 port 80, announced
 * by mDNS (JmDNS) on 127.0.0.1 as "Web configuration on <its name>", type _http._tcp.local., port 80,
 * which is what TCPManager looks for. It holds the speaker's state, answers every getter from it in the
 * XML that ZikMuXmlParser reads, applies every set, always with status 200, and holds each
 * /api/notify?arg=N poll until a getter changes after N, then answers with the getters changed since.
 */
package com.rennobex.parrotaudiosuite.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The speaker: its state, its getters and sets, its notify counter and its two network faces.
 */
public class ZikmuSpeaker {

	/** The getters a fresh connection reads, announced to the first notify poll. */
	private static final String[] SYNC = { "/api/config/product_name/get", "/api/system/software/version/get",
			"/api/system/software/update/get", "/api/system/software/update/automatic/get",
			"/api/control/audio_effects/state/get", "/api/control/mixer/state/get", "/api/control/equalizer/state/get",
			"/api/audio/equalizer/presets_list/get", "/api/audio/equalizer/preset_id/get",
			"/api/audio/equalizer/preset_value/get", "/api/audio/mixer_channels/get", "/api/audio/channels/get",
			"/api/config/roomdimension/get", "/api/control/bassboost/get", "/api/control/rampup/get",
			"/api/control/playpause/get", "/api/control/track/metadata/get", "/api/control/volume/get",
			"/api/control/source/list/get", "/api/control/source/get", "/api/network/wifi/get",
			"/api/network/wifi/status/get", "/api/network/wifi/ip/get", "/api/network/wifi/wps/get",
			"/api/system/wifi/get", "/api/browsing/samba/config/get" };

	/** Equalizer presets: name, then the seven band values; preset 0 is the custom one. */
	private static final String[][] PRESETS = { { "Custom", "0,0,0,0,0,0,0" }, { "Flat", "0,0,0,0,0,0,0" },
			{ "Vocal", "-10,0,10,20,10,0,-10" }, { "Pop", "10,20,0,-10,0,20,10" }, { "Club", "30,20,0,0,0,20,30" },
			{ "Punchy", "40,20,0,0,0,10,20" }, { "Deep", "50,30,10,0,0,0,0" }, { "Crystal", "0,0,0,10,20,30,40" } };

	/** The mixer's six inputs, in channel order. */
	private static final String[] CHANNELS = { "analog", "spdif", "bluetooth", "upnp", "ipod", "netdrive" };

	/** The inputs: type, name, id, browsable. Only the media server (upnp) has an id and is browsed. */
	private static final String[][] SOURCES = { { "bluetooth", "", "", "0" }, { "line-in", "", "", "0" },
			{ "spdif", "", "", "0" }, { "upnp", "NAS", "3", "1" } };

	/** The media server's items: id, parent folder id (0 = its root), type, name, artist, album, dlna. */
	private static final String[][] ITEMS = { { "1", "0", "folder", "Jazz", "", "", "0" },
			{ "2", "1", "folder", "Kind of Blue (1959)", "", "", "0" },
			{ "3", "2", "track", "So What", "Miles Davis", "Kind of Blue", "1" },
			{ "4", "2", "track", "Blue in Green", "Miles Davis", "Kind of Blue", "1" },
			{ "5", "1", "track", "Take Five", "Dave Brubeck", "Time Out", "1" },
			{ "6", "0", "track", "memo.raw", "", "", "0" } };

	/** Wi-Fi networks in range: ssid, quality, encryption. */
	private static final String[][] NETWORKS = { { "Home", "80", "WPA2" }, { "Cafe", "40", "Open" } };

	private static int instances;

	/** Every request the app made (path and query), in arrival order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** The speaker's state by name. */
	public final Map<String, String> state = Collections.synchronizedMap(new HashMap<String, String>());

	private final Map<String, Integer> changed = new LinkedHashMap<String, Integer>();
	private final List<HttpExchange> held = new ArrayList<HttpExchange>();
	private final List<Integer> heldArgs = new ArrayList<Integer>();
	private final long started = System.currentTimeMillis();
	private int counter;
	private int wpsPresses;
	private HttpServer http;
	private Thread mdns;
	private JmDNS jmdns;

	/** Starts a speaker named name: its HTTP server at once, its mDNS announcement in the background. */
	public static ZikmuSpeaker start(String name) throws IOException {
		final ZikmuSpeaker s = new ZikmuSpeaker();
		String[] init = { "name", name, "version", "2.01.10", "update", "", "automatic", "0", "audio_effects", "1",
				"mixer", "1", "equalizer", "1", "preset_id", "0", "gains", "0,0,0,0,0,0", "dimension", "5",
				"position", "0", "bassboost", "0", "rampup", "0", "play", "false", "track", "3", "volume", "32",
				"source", "bluetooth", "server", "-1", "folder", "0", "age", "0", "current", "-1", "ssid", "Home",
				"mode", "1", "encryption", "2", "key", "", "dhcp", "1", "ip", "", "wifi", "1", "wps", "0",
				"domain", "", "username", "", "password", "", "share.Music", "0", "share.Live Concerts", "0" };
		for (int i = 0; i < init.length; i += 2) {
			s.state.put(init[i], init[i + 1]);
		}
		for (int i = 0; i < PRESETS.length; i++) {
			s.state.put("preset." + i, PRESETS[i][1]);
		}
		for (String getter : SYNC) {
			s.changed.put(getter, 0);
		}
		final InetAddress lo = InetAddress.getByName("127.0.0.1");
		s.http = HttpServer.create(new InetSocketAddress(lo, 80), 0);
		s.http.createContext("/", s::handle);
		s.http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}));
		s.http.start();
		// Each speaker has its own mDNS names, so a speaker stopped before it never hides this one.
		final int n = ++instances;
		s.mdns = new Thread(() -> {
			try {
				s.jmdns = JmDNS.create(lo, name + "-" + n);
				s.jmdns.registerService(ServiceInfo.create("_http._tcp.local.",
						"Web configuration on " + name + (n > 1 ? " (" + n + ")" : ""), 80, "path=/"));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		});
		s.mdns.start();
		return s;
	}

	/** Stops the HTTP server and drops the held polls; the mDNS goodbye and close go on in the background. */
	public void stop() {
		http.stop(0);
		synchronized (this) {
			for (HttpExchange e : held) {
				e.close();
			}
			held.clear();
		}
		Thread bye = new Thread(() -> {
			try {
				mdns.join();
				jmdns.unregisterAllServices();
				jmdns.close();
			} catch (Exception e) {
			}
		});
		bye.setDaemon(true);
		bye.start();
	}

	/** Sets a state value as the speaker itself would (a button on it, a new track...) and raises its getters. */
	public synchronized void set(String key, String value, String... getters) {
		state.put(key, value);
		change(getters);
	}

	/** The requests made so far whose path starts with prefix. */
	public List<String> requests(String prefix) {
		List<String> found = new ArrayList<String>();
		synchronized (requests) {
			for (String r : requests) {
				if (r.startsWith(prefix)) {
					found.add(r);
				}
			}
		}
		return found;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		String query = exchange.getRequestURI().getRawQuery();
		requests.add(query == null ? path : path + "?" + query);
		Map<String, String> args = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				args.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		synchronized (this) {
			if (path.equals("/api/notify")) {
				held.add(exchange);
				heldArgs.add(Integer.parseInt(args.get("arg")));
				release();
				return;
			}
			apply(path, args);
			reply(exchange, "<answer path=\"" + path + "\">" + get(path, args) + "</answer>");
		}
	}

	/** Answers the held polls that have a change after their arg, each with those changes. */
	private void release() {
		for (int i = held.size() - 1; i >= 0; i--) {
			int arg = heldArgs.get(i);
			if (counter > arg) {
				StringBuilder xml = new StringBuilder("<answer path=\"/api/notify\" state=\"" + counter + "\">");
				for (Map.Entry<String, Integer> c : changed.entrySet()) {
					if (c.getValue() > arg) {
						xml.append("<change getter=\"" + c.getKey() + "\" state=\"" + c.getValue() + "\"/>");
					}
				}
				reply(held.remove(i), xml.append("</answer>").toString());
				heldArgs.remove(i);
			}
		}
	}

	private void change(String... getters) {
		counter++;
		for (String g : getters) {
			changed.remove(g);
			changed.put(g, counter);
		}
		release();
	}

	private static void reply(HttpExchange exchange, String xml) {
		try {
			byte[] body = xml.getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/xml");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} catch (IOException e) {
			exchange.close();
		}
	}

	/** Applies a set or an action to the state and raises the getters it changes. */
	private void apply(String path, Map<String, String> a) {
		String arg = a.get("arg");
		String p = path.replaceFirst("^/api/", "");
		if (p.equals("config/product_name/set")) {
			set("name", arg, "/api/config/product_name/get");
		} else if (p.equals("config/roomdimension/set")) {
			state.put("dimension", a.get("dimension"));
			set("position", a.get("position"), "/api/config/roomdimension/get");
		} else if (p.equals("control/bassboost/set") || p.equals("control/rampup/set")) {
			set(p.split("/")[1], arg, path.replace("/set", "/get"));
		} else if (p.matches("control/(audio_effects|mixer|equalizer)/state/set")) {
			set(p.split("/")[1], arg, path.replace("/set", "/get"));
		} else if (p.equals("audio/channels/set")) {
			set("gains", arg, "/api/audio/channels/get", "/api/audio/mixer_channels/get");
		} else if (p.equals("audio/equalizer/preset_id/set")) {
			set("preset_id", arg, "/api/audio/equalizer/preset_id/get", "/api/audio/equalizer/preset_value/get");
		} else if (p.equals("audio/equalizer/preset_value/set")) {
			state.put("preset_id", "0");
			set("preset.0", arg, "/api/audio/equalizer/presets_list/get", "/api/audio/equalizer/preset_id/get",
					"/api/audio/equalizer/preset_value/get");
		} else if (p.equals("control/playpause/toggle")) {
			set("play", String.valueOf(!Boolean.parseBoolean(state.get("play"))), "/api/control/playpause/get");
		} else if (p.equals("control/track/next") || p.equals("control/track/previous")) {
			List<String> tracks = tracks();
			int i = tracks.indexOf(state.get("track")) + (p.endsWith("next") ? 1 : tracks.size() - 1);
			set("track", tracks.get(i % tracks.size()), "/api/control/track/metadata/get");
		} else if (p.matches("control/volume/(up|down|set)")) {
			int v = p.endsWith("set") ? Integer.parseInt(arg) : Integer.parseInt(state.get("volume")) + (p.endsWith("up") ? 3 : -3);
			set("volume", String.valueOf(Math.max(0, Math.min(63, v))), "/api/control/volume/get");
		} else if (p.equals("control/source/set")) {
			set("source", arg, "/api/control/source/get", "/api/control/track/metadata/get");
		} else if (p.equals("browsing/server/set")) {
			state.put("server", arg);
			browse("0");
			change("/api/browsing/server/get");
		} else if (p.equals("browsing/folder/down")) {
			browse(arg);
		} else if (p.equals("browsing/folder/up")) {
			browse(item(state.get("folder"))[1]);
		} else if (p.equals("browsing/content/set")) {
			state.put("current", arg);
			state.put("track", arg);
			state.put("source", "upnp");
			set("play", "true", "/api/browsing/content/get", "/api/control/track/metadata/get",
					"/api/control/source/get", "/api/control/playpause/get");
		} else if (p.equals("browsing/samba/share/list/scan") || p.equals("network/wifi/server/list/scan")) {
			change(path.replace("/scan", "/get"));
		} else if (p.matches("browsing/samba/share/(add|remove)")) {
			set("share." + a.get("share"), p.endsWith("add") ? "1" : "0", "/api/browsing/samba/share/list/get");
		} else if (p.equals("browsing/samba/config/set")) {
			state.put("domain", a.get("domain"));
			state.put("username", a.get("username"));
			set("password", a.get("key"), "/api/browsing/samba/config/get");
		} else if (p.equals("network/wifi/set")) {
			for (String k : new String[] { "ssid", "mode", "encryption", "key", "dhcp", "ip" }) {
				state.put(k, a.get(k));
			}
			change("/api/network/wifi/get", "/api/network/wifi/status/get");
		} else if (p.equals("network/reset")) {
			// A reset speaker is back on its default network, its own open SoloNet.
			join("SoloNet-" + state.get("name"), "0");
		} else if (p.equals("network/wifi/wps/press")) {
			// A press starts WPS and the next one aborts it. A few seconds on, the router's
			// button counts as pressed: the speaker joins the first network of its list (WPA2)
			// and WPS goes off.
			final int press = ++wpsPresses;
			set("wps", state.get("wps").equals("1") ? "0" : "1", "/api/network/wifi/wps/get");
			Thread wps = new Thread(() -> {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
				}
				synchronized (this) {
					if (press == wpsPresses && state.get("wps").equals("1")) {
						join(NETWORKS[0][0], "2");
						set("wps", "0", "/api/network/wifi/wps/get");
					}
				}
			});
			wps.setDaemon(true);
			wps.start();
		} else if (p.equals("system/wifi/set")) {
			set("wifi", a.get("enable"), "/api/system/wifi/get");
		} else if (p.equals("system/software/update/automatic/set")) {
			set("automatic", arg, "/api/system/software/update/automatic/get");
		} else if (p.equals("system/software/update/install") && state.get("update").length() > 0) {
			// The install takes a while (the app shows its own progress meanwhile); then the
			// speaker runs the new version.
			Thread install = new Thread(() -> {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
				}
				synchronized (this) {
					state.put("version", state.get("update"));
					set("update", "", "/api/system/software/version/get", "/api/system/software/update/get");
				}
			});
			install.setDaemon(true);
			install.start();
		}
	}

	/** Joins the network by its ssid and encryption code, with DHCP; it holds no key (a WPS key is the router's). */
	private void join(String ssid, String encryption) {
		state.put("ssid", ssid);
		state.put("mode", "1");
		state.put("encryption", encryption);
		state.put("key", "");
		state.put("dhcp", "1");
		change("/api/network/wifi/get", "/api/network/wifi/status/get");
	}

	/** Enters a folder of the media server: a new path and a new list age. */
	private void browse(String folder) {
		state.put("folder", folder);
		state.put("age", String.valueOf(Integer.parseInt(state.get("age")) + 1));
		change("/api/browsing/folder/path/get", "/api/browsing/content/list/state/get");
	}

	/** The answer's inner XML for a getter; empty for a set. */
	private String get(String path, Map<String, String> a) {
		switch (path.replaceFirst("^/api/", "")) {
		case "config/product_name/get":
			return "<product name=\"" + esc(state.get("name")) + "\"/>";
		case "system/device_type/get":
			return "<device_type value=\"2\"/>";
		case "system/software/version/get":
			return "<software version=\"" + state.get("version") + "\"/>";
		case "system/software/update/get":
			return "<software update=\"" + state.get("update") + "\"/>";
		case "system/software/update/automatic/get":
			return "<automatic value=\"" + state.get("automatic") + "\"/>";
		case "control/audio_effects/state/get":
		case "control/mixer/state/get":
		case "control/equalizer/state/get": {
			String what = path.split("/")[3];
			return "<" + what + " state=\"" + state.get(what) + "\"/>";
		}
		case "audio/equalizer/presets_list/get": {
			StringBuilder xml = new StringBuilder("<presets>");
			for (int i = 0; i < PRESETS.length; i++) {
				xml.append("<preset id=\"" + i + "\" name=\"" + PRESETS[i][0] + "\" value=\"" + state.get("preset." + i) + "\"/>");
			}
			return xml.append("</presets>").toString();
		}
		case "audio/equalizer/preset_id/get":
			return "<preset id=\"" + state.get("preset_id") + "\"/>";
		case "audio/equalizer/preset_value/get":
			return "<equalizer value=\"" + state.get("preset." + state.get("preset_id")) + "\"/>";
		case "audio/mixer_channels/get": {
			StringBuilder xml = new StringBuilder("<audio>");
			String[] gains = state.get("gains").split(",");
			for (int i = 0; i < CHANNELS.length; i++) {
				xml.append("<channel id=\"" + i + "\" type=\"" + CHANNELS[i] + "\" value=\"" + gains[i] + "\"/>");
			}
			return xml.append("</audio>").toString();
		}
		case "audio/channels/get":
			return "<channels value=\"" + state.get("gains") + "\"/>";
		case "config/roomdimension/get":
			return "<roomdimension dimension=\"" + state.get("dimension") + "\" position=\"" + state.get("position") + "\"/>";
		case "control/bassboost/get":
		case "control/rampup/get": {
			String what = path.split("/")[3];
			return "<" + what + " value=\"" + state.get(what) + "\"/>";
		}
		case "control/playpause/get":
			return "<playpause value=\"" + state.get("play") + "\"/>";
		case "control/track/metadata/get": {
			String[] t = item(state.get("track"));
			return "<metadata title=\"" + enc(t[3]) + "\" artist=\"" + enc(t[4]) + "\" album=\"" + enc(t[5])
					+ "\" genre=\"" + enc("Jazz") + "\" seek=\"0\"/>";
		}
		case "control/volume/get":
			return "<volume value=\"" + state.get("volume") + "\"/>";
		case "control/source/list/get": {
			StringBuilder xml = new StringBuilder();
			for (String[] s : SOURCES) {
				xml.append("<source type=\"" + s[0] + "\" name=\"" + enc(s[1]) + "\" id=\"" + s[2] + "\" browsable=\"" + s[3] + "\"/>");
			}
			return xml.toString();
		}
		case "control/source/get": {
			String id = "";
			for (String[] s : SOURCES) {
				id = s[0].equals(state.get("source")) ? s[2] : id;
			}
			return "<control id=\"" + id + "\" source=\"" + state.get("source") + "\" other_sources=\"\"/>";
		}
		case "browsing/server/get":
			return "<server id=\"" + state.get("server") + "\" name=\"" + enc(state.get("server").equals("3") ? "NAS" : "") + "\"/>";
		case "browsing/folder/path/get":
			return "<folder path=\"" + enc(folderPath(state.get("folder"))) + "\"/>";
		case "browsing/content/get":
			return "<content current=\"" + state.get("current") + "\"/>";
		case "browsing/content/list/state/get":
			return "<list age=\"" + state.get("age") + "\" count=\"" + children(state.get("folder")).size() + "\" path=\""
					+ esc(folderPath(state.get("folder"))) + "\" completed=\"true\" uptime=\""
					+ (System.currentTimeMillis() - started) / 1000 + "\"/>";
		case "browsing/content/list/get": {
			// One page holds the whole folder from the asked offset on.
			List<String[]> items = children(state.get("folder"));
			int offset = Math.min(Integer.parseInt(a.get("offset")), items.size());
			StringBuilder xml = new StringBuilder("<list offset=\"" + offset + "\" count=\"" + (items.size() - offset)
					+ "\" age=\"" + state.get("age") + "\">");
			for (String[] it : items.subList(offset, items.size())) {
				xml.append("<item id=\"" + it[0] + "\" type=\"" + it[2] + "\" name=\"" + esc(it[3]) + "\" dlna=\"" + it[6] + "\"/>");
			}
			return xml.append("</list>").toString();
		}
		case "browsing/samba/share/list/get": {
			// Its shares are the state's "share.<name>" values (1 = selected), in name order.
			StringBuilder xml = new StringBuilder();
			List<String> keys;
			synchronized (state) {
				keys = new ArrayList<String>(state.keySet());
			}
			Collections.sort(keys);
			for (String key : keys) {
				if (key.startsWith("share.")) {
					String on = state.get(key);
					xml.append("<share server=\"NAS\" share=\"" + enc(key.substring(6)) + "\" selected=\"" + on
							+ "\" mounted=\"" + on + "\" retcode=\"0\" error_msg=\"Success\"/>");
				}
			}
			return xml.toString();
		}
		case "browsing/samba/config/get":
			return "<configuration domain=\"" + enc(state.get("domain")) + "\" username=\"" + enc(state.get("username"))
					+ "\" key=\"" + enc(state.get("password")) + "\"/>";
		case "network/wifi/server/list/get": {
			StringBuilder xml = new StringBuilder();
			for (String[] n : NETWORKS) {
				xml.append("<server address=\"00:00:00:00:00:0" + n[1].charAt(0) + "\" ssid=\"" + enc(n[0]) + "\" quality=\""
						+ n[1] + "\" encryption=\"" + n[2] + "\" mode=\"Infra\"/>");
			}
			return xml.toString();
		}
		case "network/wifi/get":
			// With DHCP the speaker reports the address it was given.
			return "<information ssid=\"" + enc(state.get("ssid")) + "\" mode=\"" + state.get("mode") + "\" encryption=\""
					+ state.get("encryption") + "\" key=\"" + enc(state.get("key")) + "\" dhcp=\"" + state.get("dhcp")
					+ "\" ip=\"" + (state.get("dhcp").equals("1") ? "127.0.0.1" : state.get("ip")) + "\"/>";
		case "network/wifi/status/get":
			return "<wifi status=\"" + (state.get("ssid").length() > 0 ? 2 : 0) + "\"/>";
		case "network/wifi/ip/get":
			return "<ip value=\"127.0.0.1\"/>";
		case "network/wifi/wps/get":
			return "<information wpsmode=\"" + state.get("wps") + "\"/>";
		case "network/ethernet/status/get":
			return "<ethernet status=\"0\"/>";
		case "system/wifi/get":
			return "<wifi enable=\"" + state.get("wifi") + "\"/>";
		default:
			return "";
		}
	}

	/** The tracks the player steps through: every track the media server can play. */
	private static List<String> tracks() {
		List<String> ids = new ArrayList<String>();
		for (String[] it : ITEMS) {
			if (it[2].equals("track") && it[6].equals("1")) {
				ids.add(it[0]);
			}
		}
		return ids;
	}

	private static List<String[]> children(String folder) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] it : ITEMS) {
			if (it[1].equals(folder)) {
				list.add(it);
			}
		}
		return list;
	}

	private static String[] item(String id) {
		for (String[] it : ITEMS) {
			if (it[0].equals(id)) {
				return it;
			}
		}
		return new String[] { id, "0", "", "", "", "", "0" };
	}

	private static String folderPath(String folder) {
		return folder.equals("0") ? "/" : folderPath(item(folder)[1]).replaceFirst("/$", "") + "/" + item(folder)[3];
	}

	private static String enc(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
