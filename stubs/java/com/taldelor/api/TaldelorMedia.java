// Stand-in of the Taldelor IM SDK (in memory, in this process): a media file; url names it on the
// IM side, path is its local copy.
package com.taldelor.api;

import java.io.Serializable;

public class TaldelorMedia implements Serializable {
	String url;
	String path;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
