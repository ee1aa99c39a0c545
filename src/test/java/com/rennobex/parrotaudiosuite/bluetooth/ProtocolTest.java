package com.rennobex.parrotaudiosuite.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

/**
 * Frames that the headphone sends, as Protocol cuts them from one read.
 */
public class ProtocolTest {

	@Test
	public void oneReadWithTwoFramesGivesTwoMessages() {
		byte[] read = { 0, 9, (byte) 0x80, 1, 1, 0, 2, 'a', 'b', 0, 8, (byte) 0x80, 2, 2, 0, 1, 'c' };
		ArrayList<InMessage> messages = Protocol.getInMessage1(read, read.length);
		assertEquals(2, messages.size());
		assertArrayEquals(new byte[] { 'a', 'b' }, messages.get(0).getData());
		assertArrayEquals(new byte[] { 'c' }, messages.get(1).getData());
		assertEquals((byte) 2, messages.get(1).getX());
	}
}
