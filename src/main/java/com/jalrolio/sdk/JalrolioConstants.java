/*
 * Holds the SDK's fixed strings and numbers: library and platform tags, alert keys, server URL
 * prefixes, logging switches, and sentinel and status codes. The nested Key and Value classes hold
 * the short parameter names and fixed values found in '&'-joined event strings. Key names ending
 * in an underscore are prefixes that take a number, as JalrolioCurrency does with "pv.cu.m_" +
 * "3".
 */
package com.jalrolio.sdk;

final class JalrolioConstants {

	/**
	 * Same text as Value.LIBRARY_VERSION, but private, so other classes can only read the Value
	 * copy.
	 */
	private static final String LIBRARY_VERSION = "1.2.5-android";
	
	private static final String OPERATING_SYSTEM = "Android";
	
	/**
	 * Each of the six alert keys starts with the package name, which keeps them apart from
	 * unprefixed keys that share the same key space.
	 */
	protected static final String EXTRA_ALERT_TITLE_TEXT = 
			"com.jalrolio.sdk.ALERT_TITLE_TEXT";
	
	protected static final String EXTRA_ALERT_MESSAGE_TEXT = 
			"com.jalrolio.sdk.ALERT_MESSAGE_TEXT";
	
	protected static final String EXTRA_ALERT_VIEW_BUTTON_TEXT = 
			"com.jalrolio.sdk.ALERT_VIEWBUTTON_TEXT";
	
	protected static final String EXTRA_ALERT_CLOSE_BUTTON_TEXT = 
			"com.jalrolio.sdk.ALERT_CLOSE_BUTTON_TEXT";
	
	protected static final String EXTRA_ALERT_DIALOG_ICON = 
			"com.jalrolio.sdk.ALERT_DIALOG_ICON";
	
	protected static final String EXTRA_ALERT_LAUNCH_PKG_NAME = 
			"com.jalrolio.sdk.ALERT_LAUNCH_PKG_NAME";
	
	/**
	 * Ends in '?', so a query string can be appended directly; DEV_GATEWAY has the same form.
	 */
	protected static final String GATEWAY = "http://gw.metrics-service.example:81/gw?";

	protected static final String DEV_GATEWAY = "http://dev.metrics-service.example:81/gw?";
	
	/**
	 * Also ends in '?' for appended parameters, while EXT_IP_URL has none.
	 */
	protected static final String EXCHANGE_RATE_URL = "http://work.metrics-service.example/rates.php?";
	
	protected static final String EXT_IP_URL = "http://work.metrics-service.example/ip.php";
	
	/**
	 * Both switches are constant false, so they cannot be turned on at run time.
	 */
	protected static final boolean LOG_DEBUG = false;
	
	protected static final boolean LOG_ERROR = false;
	
	/**
	 * Outside the valid latitude range (-90 to 90) and longitude range (-180 to 180), so it can
	 * never be mistaken for a real coordinate.
	 */
	protected static final double LOCATION_UNAVAILABLE = 999.0;
	
	/**
	 * These match SQLite's own result codes for success (0) and generic error (1).
	 */
	protected static final int SQLITE_OK = 0;

	protected static final int SQLITE_ERROR = 1;

	protected static final int HTTP_SC_IM_A_TEAPOT = 418;
	
	/**
	 * An inner, non-static class; Java still allows these static fields because each one is a
	 * compile-time constant.
	 */
	class Key {
		
		protected static final String SESSION_REQUEST_COUNT = "s.sc";
		
		protected static final String START_SESSION_TIME = "s.s";
		
		protected static final String END_SESSION = "dv.es";
		
		protected static final String INITIAL_SESSION_TIME = "v.fs";
		
		protected static final String ANDROID_ID = "dv.aid";
		
		protected static final String MD5_ENCRYPTED_ANDROID_ID = "dv.maid";
		
		protected static final String VISITOR_ID = "v.i";
		
		protected static final String LAST_REQUEST_TIME = "v.cl";
		
		protected static final String LAST_SESSION_LAST_TIME = "v.ll";
		
		protected static final String OPERATING_SYSTEM = "dv.os";
		
		protected static final String BUILD_VERSION = "dv.ov";
		
		protected static final String HARDWARE_TYPE = "dv.ty";
		
		protected static final String BRAND = "dv.br";
		
		protected static final String MODEL = "dv.ml";
		
		protected static final String GAME_UNIFIER = "g.u";
			
		protected static final String GAME_DATASET = "g.d";
			
		protected static final String GAME_TIME = "g.t";

		protected static final String GAME_RETURN = "g.r";

		protected static final String GAME_IP_ADDRESS = "dv.ip";

		protected static final String GAME_VERSION = "dv.gv";

		protected static final String GAME_LIBRARY_VERSION = "g.i";

		protected static final String LATITUDE = "dv.la";

		protected static final String LONGITUDE = "dv.ln";
		
		protected static final String PAGE_NAME = "p.t";
		
		protected static final String TIMER_EVENT_TAG = "timerEventTag";
		
		protected static final String TIMER_EVENT_TIME = "timerEventTime";
		
		protected static final String REG_ID = "regId";
		
		protected static final String PAGE_VIEW_ATTRIBUTE = "pv.p.a_";
		
		/**
		 * Holds the same string as PAGE_VIEW_ATTRIBUTE, so both keys name one parameter.
		 */
		protected static final String PAGE_VIEW = "pv.p.a_";
		
		protected static final String CUSTOM_EVENT_TABLE = "pv.cu.t";
		
		/**
		 * JalrolioCurrency reads metric 3 as the cost and dimensions 4 and 5 as the two
		 * currencies.
		 */
		protected static final String CUSTOM_EVENT_METRIC = "pv.cu.m_";
		
		/**
		 * A number follows the underscore, giving keys such as "pv.cu.d_4".
		 */
		protected static final String CUSTOM_EVENT_DIMENSION = "pv.cu.d_";
		
		protected static final String CUSTOM_EVENT_KEY = "pv.cu.k";
		
		protected static final String SCREEN_RESOLUTION = "s.sr";
		
		protected static final String NAME = "name";
		
		protected static final String EMAIL = "email";
		
		/**
		 * Same string as PAGE_NAME, so the two keys share one parameter name.
		 */
		protected static final String TRANSACTION = "p.t";
		
		protected static final String CLEAR_NOTIFICATION = "dv.cn";
		
		protected static final String PUSH_NOTIFICATION = "dv.pn";
		
		protected static final String CHILD_SAFE = "dv.child";
	}
	
	/**
	 * Fixed values; the last two repeat the outer class's private constants.
	 */
	class Value {
		
		protected static final String START_SESSION = "Start Session";
		
		protected static final String END_SESSION = "End Session";
		
		protected static final String OPERATING_SYSTEM = "Android";
		
		protected static final String LIBRARY_VERSION = "1.2.5-android";
	}
}
