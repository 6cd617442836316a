/*
 * Identifies a social network by a short code, with fixed instances and Custom for others. The
 * class does not override equals or hashCode, so two instances compare by reference. Custom("fb")
 * is therefore a different object from Facebook and is not equal to it.
 */
package com.eltenix.core.data.consts;

/**
 * Social networks list
 */
public class SocialNetwork {
	public final static SocialNetwork Vk = new SocialNetwork("vk");

	public final static SocialNetwork Twitter = new SocialNetwork("tw");

	public final static SocialNetwork Facebook = new SocialNetwork("fb");

	public final static SocialNetwork GooglePlus = new SocialNetwork("gp");

	public final static SocialNetwork WhatsApp = new SocialNetwork("wp");

	public final static SocialNetwork Viber = new SocialNetwork("vb");

	public final static SocialNetwork Evernote = new SocialNetwork("en");

	public final static SocialNetwork GoogleMail = new SocialNetwork("gm");

	public final static SocialNetwork LinkedIn = new SocialNetwork("in");

	public final static SocialNetwork Pinterest = new SocialNetwork("pi");

	public final static SocialNetwork Qzone = new SocialNetwork("qq");

	public final static SocialNetwork Reddit = new SocialNetwork("rt");

	public final static SocialNetwork Renren = new SocialNetwork("rr");

	public final static SocialNetwork Tumblr = new SocialNetwork("tb");

	/** @ignore */
	private String networkName;

	/**
	 * @param name
	 *            name of social network
	 */
	private SocialNetwork(String name) {
		if (name != null) {
			networkName = name;
		} else {
			// A null name becomes "", so getNetworkName never returns null.
			networkName = "";
		}
	}

	/**
	 * If user defined social network is needed
	 * 
	 * @param name
	 *            user defined title
	 */
	public static SocialNetwork Custom(String name) {

		// Each call makes a new, unshared instance, so code that compares with == against the
		// constants won't match it.
		return new SocialNetwork(name);
	}

	/** @ignore */
	public String getNetworkName() {

		return networkName;
	}
}
