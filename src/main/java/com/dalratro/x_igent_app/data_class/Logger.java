/*
 * Holds one log record for a contact name and phone from ContactBaseModel. On top of that it
 * stores an email, a session, a timestamp, a panic status, a log type, a location fix with
 * accuracy and provider, an address, a test flag, a confirmation value and a read flag. The three
 * groups of int constants are grouped by prefix, but no setter checks against them, so any int can
 * be stored. An instance is built either from every value at once or by copying another Logger
 * field by field.
 */
package com.dalratro.x_igent_app.data_class;

public class Logger extends ContactBaseModel {
	/**
	 * Log type codes start at 1, so a logType of 0 matches none of them.
	 */
	public static final int LOG_TYPE_PANIC_WHITELIST = 1;
	public static final int LOG_TYPE_PANIC_SELF = 2;
	public static final int LOG_TYPE_PANIC_COLLABORATION = 3;

	/**
	 * Status codes form a contiguous block from 0 to 4.
	 */
	public static final int LOG_STATUS_EMERGE_SEND = 0;
	public static final int LOG_STATUS_HANDLE_SEND = 1;
	public static final int LOG_STATUS_EMERGE_RECEIVE = 2;
	public static final int LOG_STATUS_HANDLE_RECEIVE = 3;
	public static final int LOG_STATUS_VERIFIED = 4;

	/**
	 * Confirmation codes run from 0 to 2, and 0 is the initial value of the confirmed field.
	 */
	public static final int LOG_CONFIRM_NONE = 0;
	public static final int LOG_CONFIRM_NO = 1;
	public static final int LOG_CONFIRM_YES = 2;

	private String email;
	private long session;
	private long dateTime;
	private int panicStatus;
	private int logType;
	private double latitude;
	private double longitude;
	private String address;
	private boolean test;
	private float accuracy;
	private String provider;
	/**
	 * The LOG_CONFIRM_NONE initializer is always replaced, because both constructors assign
	 * confirmed from their argument or from the source.
	 */
	private int confirmed = LOG_CONFIRM_NONE;
	private boolean read;

	/**
	 * Every value is read through the source's getters, so the source must not be null. String
	 * fields end up sharing the same String objects as the source.
	 */
	public Logger(Logger logger) {
		super(logger.getName(), logger.getPhone());
		this.name = logger.getName();
		this.email = logger.getEmail();
		this.panicStatus = logger.getPanicStatus();
		this.dateTime = logger.getDateTime();
		this.session = logger.getSession();
		this.latitude = logger.getLatitude();
		this.longitude = logger.getLongitude();
		this.address = logger.getAddress();
		this.logType = logger.getLogType();
		this.test = logger.getTest();
		this.accuracy = logger.getAccuracy();
		this.provider = logger.getProvider();
		this.confirmed = logger.getConfirmed();
		this.read = logger.getRead();
	}

	/**
	 * The argument order differs from the field order. It goes name, email, phone, then panic
	 * status and location before address, and dateTime before session, so adjacent longs or
	 * doubles can be swapped without a compile error.
	 */
	public Logger(String name, String email, String phoneNumber, int panicStatus, double latitude, double longitude,
			String address, long dateTime, long session, int logType, boolean test, float accuracy, String provider,
			int confirmed, boolean read) {
		super(name, phoneNumber);
		this.email = email;
		this.panicStatus = panicStatus;
		this.dateTime = dateTime;
		this.session = session;
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
		this.logType = logType;
		this.test = test;
		this.accuracy = accuracy;
		this.provider = provider;
		this.confirmed = confirmed;
		this.read = read;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPanicStatus(int panicStatus) {
		this.panicStatus = panicStatus;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}

	public void setSession(long session) {
		this.session = session;
	}

	/**
	 * The argument is a boxed Double that is unboxed into the primitive field, so passing null
	 * throws NullPointerException.
	 */
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	/**
	 * The same unboxing applies here: a null argument throws NullPointerException.
	 */
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public void setLogType(int logType) {
		this.logType = logType;
	}

	public void setTest(boolean test) {
		this.test = test;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public void setConfirmed(int confirmed) {
		this.confirmed = confirmed;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getEmail() {
		return this.email;
	}

	public int getPanicStatus() {
		return this.panicStatus;
	}

	public long getDateTime() {
		return this.dateTime;
	}

	public long getSession() {
		return this.session;
	}

	public double getLatitude() {
		return this.latitude;
	}

	public double getLongitude() {
		return this.longitude;
	}

	public int getLogType() {
		return this.logType;
	}

	public boolean getTest() {
		return this.test;
	}

	public float getAccuracy() {
		return this.accuracy;
	}

	public String getProvider() {
		return this.provider;
	}

	public int getConfirmed() {
		return this.confirmed;
	}

	public boolean getRead() {
		return this.read;
	}

	public String getAddress() {
		return this.address;
	}
}
