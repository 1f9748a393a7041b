/*
 * Holds a summary log entry for a contact name and phone. It adds an email, a log type, a session
 * id, a timestamp, a read flag, a confirmation value and an amount. LoggerGeneralLatestComparator
 * sorts these entries by the timestamp.
 */
package com.dalratro.x_igent_app.data_class;

public class LoggerGeneral extends ContactBaseModel {

	private String email;
	private int logType;
	private long sessionId;
	private long dateTime;
	private boolean read;
	private int confirmation;
	/**
	 * amount has package-private access, unlike the other fields, so other classes in data_class
	 * can read or change it without the accessors.
	 */
	int amount;

	/**
	 * Email comes first here, ahead of name and phone, which are handed to the ContactBaseModel
	 * constructor. The int amount comes before the two longs, dateTime then sessionId.
	 */
	public LoggerGeneral(String email, String name, String phone, int amount, long dateTime, long sessionId,
			int logType, int confirmation, boolean read) {

		super(name, phone);

		this.email = email;
		this.amount = amount;
		this.dateTime = dateTime;
		this.sessionId = sessionId;
		this.logType = logType;
		this.confirmation = confirmation;
		this.read = read;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String strEmail) {
		this.email = strEmail;
	}

	public int getLogType() {
		return logType;
	}

	public void setLogType(int logType) {
		this.logType = logType;
	}

	public int getAmount() {
		return amount;
	}

	public int getConfirmation() {
		return this.confirmation;
	}

	public void setAmount(int iAmount) {
		this.amount = iAmount;
	}

	public long getDateTime() {
		return dateTime;
	}

	public long getSessionId() {
		return this.sessionId;
	}

	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}

	public void setConfirmation(int confirmation) {
		this.confirmation = confirmation;
	}

	public boolean getRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
