/*
 * Holds one server and share name pair with its selected and mounted flags, a return code and an
 * error message. Each field has a plain getter and setter, and no logic links them.
 */
package com.rennobex.parrotaudiosuite.xmlparser;

/**
 * Information about server
 */
public class Share {

	String server, share, error_msg;
	boolean selected, mounted;
	int retcode;

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getShare() {
		return share;
	}

	public void setShare(String share) {
		this.share = share;
	}

	public String getError_msg() {
		return error_msg;
	}

	public void setError_msg(String error_msg) {
		this.error_msg = error_msg;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isMounted() {
		return mounted;
	}

	public void setMounted(boolean mounted) {
		this.mounted = mounted;
	}

	public int getRetcode() {
		return retcode;
	}

	public void setRetcode(int retcode) {
		this.retcode = retcode;
	}

}
