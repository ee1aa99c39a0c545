/*
 * Stand-in for the Bluetooth headphone ("Zik" in the code), for the start and the tests in
 * Robolectric. It is connected over A2DP, takes the RFCOMM socket the app opens to it (through
 * ShadowHeadphoneDevice), and speaks the app's framing: it answers each GET from its own state,
 * applies each SET to it, answers what it does not know with error="true", and pushes a notify
 * when its battery changes. It takes a firmware upload (after the download_size SET), checks each
 * packet and the whole image, and installs it by restarting: it drops the link and its A2DP
 * connection and comes back with the new version.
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
import java.util.zip.CRC32;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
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

	/** Replies to upload packets: resend from the id given, image refused, image taken. */
	private static final int NAK = 0x22, KO = 0x33, OK = 0x35;

	/** How long an upload packet takes on the link, the image check, the install, a restart (ms). */
	private static final long PACKET_MS = 10, CHECK_MS = 200, INSTALL_MS = 300, RESTART_MS = 300;

	/** How a firmware image of this headphone begins; its last 4 bytes are the CRC32 of the rest. */
	private static final String FIRMWARE = "ZIK FIRMWARE ";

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

	/**
	 * After an installed update: whether it restarts (else it hangs, link kept, until its battery
	 * is removed), and whether it then comes back.
	 */
	public volatile boolean restartsAfterUpdate = true;
	public volatile boolean comesBack = true;
	/** The id of an upload packet that the link garbles once on its way in, or -1. */
	public volatile int garbledPacket = -1;

	/** The upload under way (null when none): its size, the image so far, the next packet id. */
	private ByteArrayOutputStream upload;
	private int uploadSize;
	private int nextPacket;
	/** Whether a NAK has asked for nextPacket again and the resend has not come yet. */
	private boolean resendAsked;

	/** Its device and the A2DP connection it is on. */
	private BluetoothDevice device;
	private BluetoothA2dp a2dp;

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
		device = ShadowBluetoothDevice.newInstance("02:00:00:00:00:01");
		ShadowHeadphoneDevice shadow = Shadow.extract(device);
		shadow.setName(friendlyName);
		shadow.headphone = this;
		a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
		shadowOf(a2dp).addDevice(device, BluetoothProfile.STATE_CONNECTED);
		ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
		adapter.setEnabled(true);
		adapter.setProfileProxy(BluetoothProfile.A2DP, a2dp);
		return this;
	}

	/**
	 * A firmware image of this headphone for the given version: its first line, filler, and the
	 * CRC32 of all that in its last 4 bytes.
	 */
	public static byte[] firmware(String version, int size) {
		byte[] image = new byte[size];
		byte[] head = (FIRMWARE + version + "\n").getBytes(StandardCharsets.UTF_8);
		System.arraycopy(head, 0, image, 0, head.length);
		for (int i = head.length; i < size - 4; i++) {
			image[i] = (byte) (i * 31 + 7);
		}
		CRC32 crc = new CRC32();
		crc.update(image, 0, size - 4);
		ByteBuffer.wrap(image, size - 4, 4).putInt((int) crc.getValue());
		return image;
	}

	/**
	 * Restarts, as after an update: drops the link and its A2DP connection, and comes back a moment
	 * later (unless comesBack is off), which the app hears from the A2DP connected broadcast.
	 */
	public void restart() {
		link.close();
		connectA2dp(false);
		new Thread(() -> {
			pause(RESTART_MS);
			if (comesBack) {
				connectA2dp(true);
			}
		}).start();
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
				} else if (in.length - at >= len && upload != null) {
					take(Arrays.copyOfRange(in, at, at + len));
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

		/**
		 * Replies to the upload: [00 0C][0x80][01 01][00 09][flag][id][or][xor], the check bytes
		 * as in the packets.
		 */
		void reply(int flag, int id) {
			byte[] frame = { 0, 12, (byte) 0x80, 1, 1, 0, 9, (byte) flag, (byte) (id >> 8), (byte) id, 0, 0 };
			for (int i = 3; i < 10; i++) {
				frame[10] |= frame[i];
				frame[11] ^= frame[i];
			}
			messages.add(frame);
		}
	}

	/**
	 * Takes one upload packet, [L][0x80][01 01][n+9][00][id][n bytes][or][xor], at the link's pace.
	 * Wrong check bytes (OR and XOR of the bytes from the fourth on) or an id other than the next
	 * drop it; the first drop asks with a NAK for the next id again. The whole image is checked,
	 * then answered with OK and installed, or with KO when it is no firmware of this headphone.
	 */
	private void take(byte[] packet) {
		pause(PACKET_MS);
		int n = packet.length;
		int id = ((packet[8] & 0xFF) << 8) | (packet[9] & 0xFF);
		if (id == garbledPacket) {
			garbledPacket = -1;
			packet[10] ^= 0x55;
		}
		byte or = 0, xor = 0;
		for (int i = 3; i < n - 2; i++) {
			or |= packet[i];
			xor ^= packet[i];
		}
		if (or != packet[n - 2] || xor != packet[n - 1] || id != nextPacket) {
			if (!resendAsked) {
				resendAsked = true;
				link.reply(NAK, nextPacket);
			}
			return;
		}
		resendAsked = false;
		upload.write(packet, 10, n - 12);
		nextPacket++;
		if (upload.size() >= uploadSize) {
			byte[] image = upload.toByteArray();
			upload = null;
			install(image.length == uploadSize ? versionOf(image) : null);
		}
	}

	/** The version a whole image installs, or null when it is no firmware of this headphone. */
	private static String versionOf(byte[] image) {
		CRC32 crc = new CRC32();
		crc.update(image, 0, image.length - 4);
		String head = new String(image, 0, Math.min(image.length, 40), StandardCharsets.ISO_8859_1);
		if ((int) crc.getValue() != ByteBuffer.wrap(image, image.length - 4, 4).getInt() || !head.startsWith(FIRMWARE)
				|| head.indexOf('\n') < 0) {
			return null;
		}
		return head.substring(FIRMWARE.length(), head.indexOf('\n'));
	}

	/** Answers a checked image: KO for none (it stays as it was), else OK, then installs it. */
	private void install(String update) {
		new Thread(() -> {
			pause(CHECK_MS);
			if (update == null) {
				link.reply(KO, nextPacket - 1);
				return;
			}
			link.reply(OK, nextPacket - 1);
			if (restartsAfterUpdate) {
				pause(INSTALL_MS);
				version = update;
				restart();
			}
		}).start();
	}

	/** Connects or disconnects it over A2DP, and tells the app with the broadcast the system sends. */
	private void connectA2dp(boolean connected) {
		int state = connected ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED;
		shadowOf(a2dp).addDevice(device, state);
		Intent changed = new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
				.putExtra(BluetoothProfile.EXTRA_STATE, state).putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE,
						connected ? BluetoothProfile.STATE_DISCONNECTED : BluetoothProfile.STATE_CONNECTED);
		new Handler(Looper.getMainLooper()).post(() -> RuntimeEnvironment.getApplication().sendBroadcast(changed));
	}

	/** Lets the given time pass on this thread; an interrupt meanwhile is kept for later. */
	private static void pause(long ms) {
		long end = System.currentTimeMillis() + ms;
		boolean interrupted = false;
		for (long left = ms; left > 0; left = end - System.currentTimeMillis()) {
			try {
				Thread.sleep(left);
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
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
		if (method.equals("SET") && path.equals("/api/software/download_size/set")) {
			return download(Integer.parseInt(arg));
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

	/** Makes ready for an upload of the given size: it keeps nothing of an earlier one. */
	private String download(int size) {
		upload = new ByteArrayOutputStream();
		uploadSize = size;
		nextPacket = 0;
		resendAsked = false;
		return "<answer path=\"/api/software/download_size/set\" nb_stored_bytes=\"0\"/>";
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
