package com.acme.client;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A trip found by the trip search, shown by {@link TripPanel}.
 */
public class Trip implements IsSerializable {
	private String image;
	private String yahooId;
	private String summary;
	private int duration;
	private String url;

	/**
	 * GWT RPC needs a constructor without arguments to rebuild the trip on the client.
	 */
	public Trip() {
	}

	/**
	 * Four of the arguments are Strings, so a swapped order still compiles; TripServiceImpl passes
	 * them in this order.
	 */
	public Trip(String image, String yahooId, String summary, int duration, String url) {
		this.image = image;
		this.yahooId = yahooId;
		this.summary = summary;
		this.duration = duration;
		this.url = url;
	}

	/** @return the URL of the trip's image */
	public String getImage() {
		return image;
	}

	/** @return the id of the trip's author */
	public String getYahooId() {
		return yahooId;
	}

	public String getSummary() {
		return summary;
	}

	/** @return the length of the trip in days */
	public int getDuration() {
		return duration;
	}

	/** @return the URL of the trip's full description */
	public String getUrl() {
		return url;
	}
}
