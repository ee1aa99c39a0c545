/*
 * Plain JUnit tests, with no Android runtime, of Protocol's two static helpers. One splits a
 * single read buffer into InMessage frames. The other builds an upload packet: a header, the low
 * 16 bits of an id, the data, and two check bytes.
 */
package com.rennobex.parrotaudiosuite.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * Frames that the headphone sends, as Protocol cuts them from one read, and the firmware upload
 * packets that Protocol frames.
 */
public class ProtocolTest {

	@Test
	public void oneReadWithTwoFramesGivesTwoMessages() {
		// Two frames back to back. Each begins with a two-byte total length (9, then 8), so the
		// second frame starts at offset 9. Each has a two-byte data length (2, then 1) just before
		// its data.
		byte[] read = { 0, 9, (byte) 0x80, 1, 1, 0, 2, 'a', 'b', 0, 8, (byte) 0x80, 2, 2, 0, 1, 'c' };
		// Only the first read.length bytes are parsed.
		ArrayList<InMessage> messages = Protocol.getInMessages(read, read.length);
		assertEquals(2, messages.size());
		assertArrayEquals(new byte[] { 'a', 'b' }, messages.get(0).getData());
		assertArrayEquals(new byte[] { 'c' }, messages.get(1).getData());
		assertEquals((byte) 2, messages.get(1).getX());
	}

	/**
	 * An upload packet: total size, 0x80, 01 01, inner size, type 0, the id's low 16 bits, the
	 * data, then the OR and the XOR of the bytes from the fourth on.
	 */
	@Test
	public void uploadPacketFramesDataWithIdAndCheckBytes() {
		// Worked numbers: total 16 is the 4 data bytes plus 12; the inner size 13 is 16 minus 3;
		// 0x10102 keeps 1,2. The OR of 1,1,0,13,0,1,2,1,2,3,4 is 15, and their XOR is 10.
		assertArrayEquals(new byte[] { 0, 16, (byte) 0x80, 1, 1, 0, 13, 0, 1, 2, 1, 2, 3, 4, 15, 10 },
				Protocol.getUploadPacket(new byte[] { 1, 2, 3, 4 }, 0x10102));
		// With 990 zero data bytes the total is 1002, written as 3,234. The inner size is 999,
		// written as 3,231. Only header bytes feed the check bytes, giving an OR of 231 and an XOR
		// of 227.
		byte[] full = Protocol.getUploadPacket(new byte[990], 7);
		assertEquals(1002, full.length);
		assertArrayEquals(new byte[] { 3, (byte) 234, (byte) 0x80, 1, 1, 3, (byte) 231, 0, 0, 7 }, Arrays.copyOf(full, 10));
		assertArrayEquals(new byte[] { (byte) 231, (byte) 227 }, Arrays.copyOfRange(full, 1000, 1002));
	}
}
