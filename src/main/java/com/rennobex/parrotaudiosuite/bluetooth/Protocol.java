/*
 * Builds and parses the byte packets exchanged with the headset. Every outgoing packet starts with
 * a 3-byte header from getHeaderFirst: a big-endian 2-byte total length that counts the header
 * itself, then a type byte. Text requests append the request string after that header, while
 * upload packets add a second header, the payload and a 2-byte checksum. Incoming buffers are read
 * with a 7-byte header: getXml strips it from one answer, and getInMessages walks a buffer of
 * several messages, using each one's leading length to find the next.
 */
package com.rennobex.parrotaudiosuite.bluetooth;

import android.util.Log;

import java.util.ArrayList;

/**
 * Zik protocol packet helpers.
 */
public final class Protocol {

	private static final String TAG = "Protocol";

	private static final boolean DEBUG = false;

	/* Type of data for seekpackets */

	public static final byte TYPE_MES_OPEN_SESSION = (byte) 0x00;
	public static final byte TYPE_MES_CLOSE_SESSION = (byte) 0x01;

	public static final byte TYPE_PKT_ACK = (byte) 0x11;
	public static final byte TYPE_PKT_NAK = (byte) 0X22;
	public static final byte TYPE_PKT_WAIT = (byte) 0X30;
	public static final byte TYPE_PKT_OK = (byte) 0X35;
	public static final byte TYPE_PKT_KO = (byte) 0X33;

	public static final byte TYPE_PKT_NO_CHECK = (byte) 0X3A;

	/* Type of message */
	public static final byte TYPE_MES_DATA = (byte) 0x80;

	/**
	 * For example "GET /a" is 6 bytes, so the packet is 0x00 0x09 0x80 followed by those bytes.
	 */
	public static byte[] getRequestZik(String request) {
		return generateRequest("GET " + request, TYPE_MES_DATA);
	}

	public static byte[] getRequestZik(String request, String arg) {
		// A null arg falls back to a plain GET, so SET is only sent with a value, which is
		// appended unescaped after ?arg=.
		if (arg == null) {
			return getRequestZik(request);
		} else {
			StringBuffer send = new StringBuffer();
			send.append("SET ");
			send.append(request);
			send.append("?arg=");
			send.append(arg);
			return generateRequest(send.toString(), TYPE_MES_DATA);
		}
	}

	public static byte[] getRequestZikMu(String request) {
		return generateRequest("POST " + request, TYPE_MES_DATA);
	}

	public static byte[] getRequestZikMu(String request, String arg) {
		// Unlike getRequestZik, arg goes right after ? with no name, so it must already hold the
		// full query text.
		if (arg == null) {
			return getRequestZikMu(request);
		} else {
			StringBuffer send = new StringBuffer();
			send.append("POST ");
			send.append(request);
			send.append("?");
			send.append(arg);
			return generateRequest(send.toString(), TYPE_MES_DATA);
		}
	}

	public static byte[] getSystemRequest(byte type) {
		// Header only: size 0 plus 3 gives a length field of 3, so TYPE_MES_OPEN_SESSION yields
		// 0x00 0x03 0x00.
		return Protocol.getHeaderFirst(0, type);
	}

	private static byte[] generateRequest(String request, byte type) {
		// Encoded with the platform default charset; the length field counts encoded bytes, not
		// characters.
		byte[] request_byte = request.getBytes();

		byte[] header = Protocol.getHeaderFirst(request_byte.length, type);
		byte[] packet = new byte[header.length + request_byte.length];
		System.arraycopy(header, 0, packet, 0, header.length);
		System.arraycopy(request_byte, 0, packet, header.length, request_byte.length);

		return packet;
	}

	private static byte[] getHeaderFirst(int size_value, byte type) {
		// The 3 added bytes are this header itself, so the length field equals the full packet
		// length.
		size_value += 3;

		byte[] size = Protocol.sizeIntToByte(size_value);
		byte[] type_value = new byte[1];
		type_value[0] = type;
		byte[] packet = new byte[size.length + type_value.length];
		System.arraycopy(size, 0, packet, 0, size.length);
		System.arraycopy(type_value, 0, packet, size.length, type_value.length);

		return packet;
	}

	private static byte[] sizeIntToByte(int size) {
		byte[] packet = new byte[2];
		// Big-endian, keeping only the low 16 bits: 300 becomes 0x01 0x2C, while 65536 wraps to
		// 0x00 0x00.
		packet[0] = (byte) (size >>> 8);
		packet[1] = (byte) size;
		return packet;
	}

	/* Extract the content of the answer to the command */
	public static byte[] getXml(byte[] receve, int nbbyte) {
		byte[] data;
		// An answer shorter than the 7-byte header gives null; exactly 7 bytes gives an empty
		// array.
		if (nbbyte < 7) {
			data = null;
		} else {
			data = new byte[nbbyte - 7];

			try {
				// If receve holds fewer than nbbyte bytes, the copy fails and is logged, and the
				// zero-filled array is still returned.
				System.arraycopy(receve, 7, data, 0, data.length);

			} catch (Exception e) {
				Log.e(TAG, "error", e);
			}
		}
		return data;
	}

	/**
	 * Get command for uploading file
	 * 
	 * @param data
	 *            - file data
	 * @param id
	 *            - packet id
	 * @return the packet with header, data and checksum
	 */
	public static byte[] getUploadPacket(byte[] data, int id) {

		// HEADER CORE 1
		// 2bytes zzfirst
		// 1byte type
		// 1byte Xseq_id
		// 1byte ACK seq_id
		byte[] header = getHeaderFirst(data.length + 9, TYPE_MES_DATA);
		// Passing data.length + 9 above makes the outer length data.length + 12, the full size: 3
		// header bytes, these 2, 2 length, 1 type, 2 id, the data and 2 checksum bytes.
		byte[] id1 = { 0x1, 0x1 };

		// HEADER CORE 2
		// 2bytes zz
		// 1byte type of message
		// 2bytes id
		byte[] type = new byte[1];
		// The message type byte keeps the 0 it gets at array creation, and the id is written as 2
		// big-endian bytes, so ids above 65535 wrap.
		byte[] id_value = sizeIntToByte(id);
		// This inner length, data.length + 9, counts every byte after the 3-byte outer header, the
		// checksum included.
		byte[] zz_message = sizeIntToByte(data.length + 9);

		// The last 2 bytes stay zero until the checksum is written.
		byte[] message = new byte[data.length + 12];
		System.arraycopy(header, 0, message, 0, header.length);// header
		System.arraycopy(id1, 0, message, header.length, id1.length);// header
																		// seq_id_checked
		System.arraycopy(zz_message, 0, message, header.length + id1.length, zz_message.length);// Data size for message
		System.arraycopy(type, 0, message, header.length + id1.length + zz_message.length, type.length);// Type
		System.arraycopy(id_value, 0, message, header.length + id1.length + zz_message.length + type.length, id_value.length);// id
		System.arraycopy(data, 0, message, header.length + id1.length + zz_message.length + type.length + id_value.length, data.length);// Data

		// CRC

		byte crcNumeric1 = 0;
		byte crcNumeric2 = 0;
		// Starts after the outer header and also covers the still-zero checksum slots, which leave
		// OR and XOR unchanged. For data {0x05} and id 1, bytes 3 to 10 are 01 01 00 0A 00 00 01
		// 05, giving 0x0F and 0x0E.
		for (int i = 3; i < message.length; i++) {
			crcNumeric1 = (byte) (message[i] | crcNumeric1);
			crcNumeric2 = (byte) (message[i] ^ crcNumeric2);
		}
		byte[] crc = { crcNumeric1, crcNumeric2 };
		// Because header.length is 3, this offset equals message.length - 2.
		System.arraycopy(crc, 0, message, (3 + id1.length + zz_message.length + type.length + id_value.length + data.length), crc.length);// crc

		return message;
	}

	public static void printHeaderCore1(byte[] header) {

		// HEADER CORE 1
		// 2bytes zzfirst
		// 1byte type
		// 1byte Xseq_id
		// 1byte ACK seq_id
		byte[] header_core1 = new byte[7];
		System.arraycopy(header, 0, header_core1, 0, header_core1.length);

	}

	// Split a received data packet into messages
	public static ArrayList<InMessage> getInMessages(byte[] receve, int nbbyte) {
		// An empty read gives null, while a non-empty buffer too short for any message gives an
		// empty list.
		if (nbbyte == 0) {
			return null;
		}
		byte[] dataIn = new byte[nbbyte];
		// Copying only the nbbyte valid bytes keeps dataIn.length equal to the unread remainder
		// throughout the loop.
		System.arraycopy(receve, 0, dataIn, 0, dataIn.length);
		ArrayList<InMessage> listMessage = new ArrayList<InMessage>();
		// In one data packet can be many messages.
		while (true) {

			if (dataIn.length < 7) {
				break;
			}

			InMessage inMessage = new InMessage();

			// HEADER CORE 1
			// 2bytes zzfirst
			// 1byte type
			// 1byte Xseq_id
			// 1byte ACK seq_id
			int zz_first = ((dataIn[0] & 0xFF) << 8) | (dataIn[1] & 0xFF);
			// A length below the header size cannot move past this message; a length of 0 would
			// otherwise slice the same buffer forever.
			if (zz_first < 7) {
				break;
			}

			inMessage.setZzFirst(zz_first);

			byte type_seqID_sended = dataIn[2];
			inMessage.setType(type_seqID_sended);
			byte type_seqID_checked = dataIn[3];
			inMessage.setX(type_seqID_checked);
			byte type_ack_seq_id_self = dataIn[4];
			inMessage.setY(type_ack_seq_id_self);

			// 2bytes zz
			int zz_message = ((dataIn[5] & 0xFF) << 8) | (dataIn[6] & 0xFF);
			// The inner length is stored but not used for slicing; only zz_first decides where
			// this message ends.
			inMessage.setZz(zz_message);

			if (dataIn.length >= 7) {

				byte[] data;
				// A message cut off at the buffer end keeps only the bytes present rather than
				// overrunning the copy.
				if (dataIn.length >= zz_first) {
					data = new byte[zz_first - 7];
				} else {
					data = new byte[dataIn.length - 7];
				}

				System.arraycopy(dataIn, 7, data, 0, data.length);
				inMessage.setData(data);
			}

			listMessage.add(inMessage);

			// Example: a 20-byte buffer whose first message declares 12 yields 5 data bytes and
			// leaves 8; if that remainder declares 8, it yields 1 data byte and the loop stops.
			if (inMessage.getZzFirst() >= dataIn.length) {
				break;
			} else {
				byte[] similarMessage = new byte[dataIn.length - inMessage.getZzFirst()];
				System.arraycopy(dataIn, inMessage.getZzFirst(), similarMessage, 0, similarMessage.length);
				dataIn = similarMessage;
			}
		}
		return listMessage;
	}

}
