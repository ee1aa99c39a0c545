/*
 * Mutable holder that a reader fills through its setters and consumers read back; it does no
 * parsing or checking of its own, and getData returns the stored array itself, so changes to that
 * array show through.
 */
package com.rennobex.parrotaudiosuite.bluetooth;

/**
 * One message received over RFCOMM: header values and payload.
 */
public class InMessage {

	int zzFirst;
	byte type;
	byte x;
	byte y;
	int zz;
	/**
	 * Null until setData is called; the array is kept by reference, not copied.
	 */
	byte[] data;

	public int getZzFirst() {
		return zzFirst;
	}

	public void setZzFirst(int zzFirst) {
		this.zzFirst = zzFirst;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public byte getX() {
		return x;
	}

	public void setX(byte x) {
		this.x = x;
	}

	public byte getY() {
		return y;
	}

	public void setY(byte y) {
		this.y = y;
	}

	public void setZz(int zz) {
		this.zz = zz;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

}
