/*
 * Stand-in for the Bluetooth headphone ("Zik" in the code), for the start and the tests in
 * Robolectric. It is connected over A2DP, takes the RFCOMM socket the app opens to it (through
 * ShadowHeadphoneDevice), and speaks the app's framing: it answers each GET from its own state,
 * applies each SET to it, answers what it does not know with error="true", and pushes a notify
 * when its battery changes. No firmware upload.
 */
package com.rennobex.parrotaudiosuite.stubs;

import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.PipedOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

/**
 * The headphone: its state, and one link at a time to the app.
 */
public class ZikHeadphone {

	/** The device type the headphone reports (1, a headphone). */
	private static final int DEVICE_TYPE = 1;

	/** Equalizer presets, ids 0 to 6 in this order. */
	private static final String[] PRESETS = { "Vocal", "Pop", "Club", "Punchy", "Deep", "Cristal", "User" };

	/** The presets' factory values, seven bands each. */
	private static final float[][] FACTORY = { { -3, -1, 2, 4, 3, 1, 0 }, { 2, 1, 0, -1, 0, 2, 3 },
			{ 4, 3, 1, 0, 1, 3, 4 }, { 5, 3, 0, -1, 0, 2, 3 }, { 6, 4, 2, 0, -1, -2, -3 },
			{ -2, -1, 0, 1, 3, 5, 6 }, { 0, 0, 0, 0, 0, 0, 0 } };

	/** Auto power off choices, in minutes; 0 is off. */
	private static final int[] AUTO_POWER_OFF_PRESETS = { 0, 5, 10, 15, 20, 30, 45, 60 };

	/** Ends a link. */
	private static final Object CLOSED = new Object();

	/** The headphone's state: what its getters answer and its setters change. */
	public volatile String version = "2.05";
	public volatile String friendlyName = "Headphone of Ann";
	public volatile boolean noiseCancellation = true;
	public volatile boolean specificMode = false;
	public volatile boolean soundEffect = false;
	public volatile boolean equalizer = false;
	private volatile String batteryState = "in_use";
	private volatile int batteryLevel = 80;
	public volatile String room = "concert";
	public volatile int angle = 120;
	public volatile int presetId = 0;
	public final float[][] presetValues = new float[FACTORY.length][];
	private volatile boolean factoryDefinable = false;
	private volatile boolean versionChecking = true;
	public volatile boolean ancPhoneMode = false;
	public volatile boolean autoConnection = true;
	public volatile int autoPowerOff = 15;
	public volatile boolean headDetection = true;
	private volatile String appVersion;

	/** The open link, or null. */
	private volatile Link link;

	public ZikHeadphone() {
		for (int id = 0; id < FACTORY.length; id++) {
			presetValues[id] = FACTORY[id].clone();
		}
	}

	/**
	 * Turns Bluetooth on and connects the headphone over A2DP, before the app starts. Needs
	 * ShadowHeadphoneDevice among the test's shadows.
	 */
	public ZikHeadphone install() {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("02:00:00:00:00:01");
		ShadowHeadphoneDevice shadow = Shadow.extract(device);
		shadow.setName(friendlyName);
		shadow.headphone = this;
		BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
		shadowOf(a2dp).addDevice(device, BluetoothProfile.STATE_CONNECTED);
		ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
		adapter.setEnabled(true);
		adapter.setProfileProxy(BluetoothProfile.A2DP, a2dp);
		return this;
	}

	/** Changes the battery and tells the app so with a notify. */
	public void setBattery(String state, int level) {
		batteryState = state;
		batteryLevel = level;
		link.send("<notify path=\"/api/system/battery/get\"/>");
	}

	/**
	 * Waits, at most the given time, until the app has seen the end of the link it closed and let
	 * go of it: its reading thread has ended.
	 */
	public boolean awaitLetGo(Duration time) throws InterruptedException {
		Thread reader = link.reader;
		reader.join(time.toMillis());
		return !reader.isAlive();
	}

	/** Takes the socket the app has just created to the headphone: its two streams lead here. */
	void attach(BluetoothSocket socket) {
		link = new Link();
		ShadowBluetoothSocket shadow = shadowOf(socket);
		shadow.setOutputStream(link);
		// Robolectric's socket reads from a pipe that breaks when its last writer thread ends and
		// that does not wake a blocked read on close; the app reads the headphone's own stream.
		ReflectionHelpers.setField(shadow, "inputStream", link.toApp);
	}

	/**
	 * One RFCOMM link. The app's writes come in through write (a PipedOutputStream, as the socket's
	 * shadow takes), and each whole request is answered at once; the app reads the headphone's
	 * messages from toApp, one whole message per read (each fits the app's 4 KiB read). Closing
	 * either side ends the link, and a read then fails as a lost link does.
	 */
	private final class Link extends PipedOutputStream {
		private final BlockingQueue<Object> messages = new LinkedBlockingQueue<Object>();
		private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
		/** The app's thread that reads the link. */
		volatile Thread reader;

		final InputStream toApp = new InputStream() {
			private ByteBuffer rest = ByteBuffer.allocate(0);

			@Override
			public int read() throws IOException {
				byte[] one = new byte[1];
				read(one, 0, 1);
				return one[0] & 0xFF;
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				reader = Thread.currentThread();
				if (!rest.hasRemaining()) {
					Object next;
					try {
						next = messages.take();
					} catch (InterruptedException e) {
						throw new InterruptedIOException();
					}
					if (next == CLOSED) {
						messages.add(CLOSED);
						throw new IOException("link closed");
					}
					rest = ByteBuffer.wrap((byte[]) next);
				}
				int n = Math.min(len, rest.remaining());
				rest.get(b, off, n);
				return n;
			}

			@Override
			public void close() {
				messages.add(CLOSED);
			}
		};

		@Override
		public synchronized void write(byte[] b, int off, int len) {
			pending.write(b, off, len);
			answerFrames();
		}

		@Override
		public void write(int b) {
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void close() {
			messages.add(CLOSED);
		}

		/**
		 * Answers each whole request frame received: [len hi][len lo][type] and the command,
		 * len counting the 3 header bytes. The open-session frame (no command) gets the same
		 * frame back.
		 */
		private void answerFrames() {
			byte[] in = pending.toByteArray();
			int at = 0;
			while (in.length - at >= 3) {
				int len = ((in[at] & 0xFF) << 8) | (in[at + 1] & 0xFF);
				if (len <= 3) {
					messages.add(Arrays.copyOfRange(in, at, at + 3));
					len = 3;
				} else if (in.length - at >= len) {
					send(answer(new String(in, at + 3, len - 3, StandardCharsets.UTF_8)));
				} else {
					break;
				}
				at += len;
			}
			pending.reset();
			pending.write(in, at, in.length - at);
		}

		/**
		 * Sends one message: a 7-byte header (total length, type 0x80, parts 0 and 0, payload
		 * length) and the XML.
		 */
		void send(String xml) {
			byte[] payload = xml.getBytes(StandardCharsets.UTF_8);
			int n = payload.length;
			byte[] frame = new byte[n + 7];
			frame[0] = (byte) ((n + 7) >> 8);
			frame[1] = (byte) (n + 7);
			frame[2] = (byte) 0x80;
			frame[5] = (byte) (n >> 8);
			frame[6] = (byte) n;
			System.arraycopy(payload, 0, frame, 7, n);
			messages.add(frame);
		}
	}

	/** The answer to one request, "GET path" or "SET path?arg=value". */
	private String answer(String request) {
		int space = request.indexOf(' ');
		String method = request.substring(0, Math.max(space, 0));
		String path = request.substring(space + 1);
		String arg = null;
		int query = path.indexOf("?arg=");
		if (query >= 0) {
			arg = path.substring(query + 5);
			path = path.substring(0, query);
		}
		String body = null;
		try {
			if (method.equals("GET")) {
				body = get(path);
			} else if (method.equals("SET") && set(path, arg)) {
				body = "";
			}
		} catch (RuntimeException e) {
			// a value it cannot take
		}
		if (body == null) {
			return "<answer path=\"" + path + "\" error=\"true\"/>";
		}
		return "<answer path=\"" + path + "\">" + body + "</answer>";
	}

	/** The element(s) a getter answers with, compact, or null for a path it does not know. */
	private String get(String path) {
		switch (path) {
		case "/api/system/device_type/get":
			return "<device_type value=\"" + DEVICE_TYPE + "\"/>";
		case "/api/software/version/get":
			return "<software version=\"" + version + "\"/>";
		case "/api/software/version_checking/get":
			return "<software version_cheking=\"" + versionChecking + "\"/>";
		case "/api/bluetooth/friendlyname/get":
			return "<bluetooth friendlyname=\"" + friendlyName.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;") + "\"/>";
		case "/api/system/battery/get":
			return "<battery state=\"" + batteryState + "\" level=\"" + batteryLevel + "\"/>";
		case "/api/audio/specific_mode/enabled/get":
			return "<specific_mode enabled=\"" + specificMode + "\"/>";
		case "/api/audio/noise_cancellation/enabled/get":
			return "<noise_cancellation enabled=\"" + noiseCancellation + "\"/>";
		case "/api/audio/sound_effect/get":
			return "<sound_effect enabled=\"" + soundEffect + "\" room_size=\"" + room + "\" angle=\"" + angle + "\"/>";
		case "/api/audio/equalizer/get":
			return "<equalizer enabled=\"" + equalizer + "\" preset_id=\"" + presetId + "\" preset_value=\"" + values(presetId) + "\"/>";
		case "/api/audio/equalizer/presets_list/get": {
			StringBuilder list = new StringBuilder("<presets_list>");
			for (int id = 0; id < PRESETS.length; id++) {
				list.append("<preset id=\"" + id + "\" name=\"" + PRESETS[id] + "\" value=\"" + values(id) + "\"/>");
			}
			return list.append("</presets_list>").toString();
		}
		case "/api/audio/equalizer/modif_state/get":
			return "<equalizer modif_state=\"" + !Arrays.equals(presetValues[presetId], FACTORY[presetId]) + "\"/>";
		case "/api/system/anc_phone_mode/enabled/get":
			return "<anc_phone_mode enabled=\"" + ancPhoneMode + "\"/>";
		case "/api/system/auto_connection/enabled/get":
			return "<auto_connection enabled=\"" + autoConnection + "\"/>";
		case "/api/system/auto_power_off/presets_list/get": {
			StringBuilder list = new StringBuilder("<presets_list>");
			for (int minutes : AUTO_POWER_OFF_PRESETS) {
				list.append("<auto_power_off preset_value=\"" + minutes + "\"/>");
			}
			return list.append("</presets_list>").toString();
		}
		case "/api/system/auto_power_off/get":
			return "<auto_power_off value=\"" + autoPowerOff + "\"/>";
		case "/api/system/head_detection/enabled/get":
			return "<head_detection enabled=\"" + headDetection + "\"/>";
		default:
			return null;
		}
	}

	/** Applies a setter; false for a path it does not know. */
	private boolean set(String path, String arg) {
		switch (path) {
		case "/api/appli_version/set":
			appVersion = arg;
			break;
		case "/api/bluetooth/friendlyname/set":
			friendlyName = arg;
			break;
		case "/api/audio/specific_mode/enabled/set":
			specificMode = Boolean.parseBoolean(arg);
			break;
		case "/api/audio/noise_cancellation/enabled/set":
			noiseCancellation = Boolean.parseBoolean(arg);
			break;
		case "/api/audio/sound_effect/enabled/set":
			soundEffect = Boolean.parseBoolean(arg);
			break;
		case "/api/audio/sound_effect/room_size/set":
			room = arg;
			break;
		case "/api/audio/sound_effect/angle/set":
			angle = Integer.parseInt(arg);
			break;
		case "/api/audio/equalizer/enabled/set":
			equalizer = Boolean.parseBoolean(arg);
			break;
		case "/api/audio/equalizer/preset_id/set":
			presetId = Integer.parseInt(arg);
			break;
		case "/api/audio/equalizer/preset_value/set": {
			String[] bands = arg.split(",");
			float[] values = new float[FACTORY[0].length];
			for (int i = 0; i < values.length; i++) {
				values[i] = Float.parseFloat(bands[i]);
			}
			presetValues[presetId] = values;
			break;
		}
		case "/api/audio/equalizer/default_value/set":
			presetValues[presetId] = FACTORY[presetId].clone();
			break;
		case "/api/audio/equalizer/factory_definable/set":
			factoryDefinable = Boolean.parseBoolean(arg);
			break;
		case "/api/system/anc_phone_mode/enabled/set":
			ancPhoneMode = Boolean.parseBoolean(arg);
			break;
		case "/api/system/auto_connection/enabled/set":
			autoConnection = Boolean.parseBoolean(arg);
			break;
		case "/api/system/auto_power_off/set":
			autoPowerOff = Integer.parseInt(arg);
			break;
		case "/api/system/head_detection/enabled/set":
			headDetection = Boolean.parseBoolean(arg);
			break;
		default:
			return false;
		}
		return true;
	}

	/** A preset's seven values, comma separated. */
	private String values(int id) {
		StringBuilder text = new StringBuilder();
		for (float value : presetValues[id]) {
			text.append(text.length() == 0 ? "" : ",").append(value);
		}
		return text.toString();
	}
}
