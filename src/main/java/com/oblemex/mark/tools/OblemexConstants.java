/*
 * Holds the app's server URLs as constants. serverUrl can send requests for the numbered-host
 * servers to another host named by a system property.
 */
package com.oblemex.mark.tools;

/**
 * The addresses of the app's servers.
 */
public class OblemexConstants {

	/** The log-in page and the account calls behind it. */
	public static final String LOGIN_URL = "http://wx.app.example/userapply/login.php";
	public static final String LOGIN_URL_API = "http://wx.app.example/userapply/userLogin.php";
	public static final String REGIST_URL_API = "http://wx.app.example/userapply/userRegist.php";
	public static final String UPDATE_PASSWORD_API = "http://wx.app.example/userapply/updatePassword.php";

	/** The verification page, and the phone info that follows it; the caller appends the IMEI. */
	public static final String REGISTER_API_URL = "http://wx.app.example/verification/verification.php";
	public static final String GET_PHONE_INFO_API_URL = "http://wx.app.example/verification/getPhoneInfo.php?imei=";

	/** Progress of the kept repair orders. */
	public static final String CHECK_ORDER = "http://wx.repairshop.example/wapapp/checkOrder.php";

	/** Set (e.g. -Doblemex.server.host=127.0.0.1), the fixed 203.0.113.x servers are asked at that host instead. */
	public static final String SERVER_HOST_SETTING = "oblemex.server.host";

	/** The url with its fixed 203.0.113.x host replaced by the SERVER_HOST_SETTING host when that is set. */
	public static String serverUrl(String url) {
		String host = System.getProperty(SERVER_HOST_SETTING);
		// Only the first match is replaced. \d+ takes the whole last number, so a port or path
		// after it stays. With the property unset, or a host that does not match the pattern, the
		// url comes back unchanged.
		return host == null ? url : url.replaceFirst("//203\\.0\\.113\\.\\d+", "//" + host);
	}
}
