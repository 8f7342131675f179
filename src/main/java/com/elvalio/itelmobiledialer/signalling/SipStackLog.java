package com.elvalio.itelmobiledialer.signalling;

import java.util.Properties;

import javax.sip.SipStack;

import gov.nist.core.ServerLogger;
import gov.nist.core.StackLogger;
import gov.nist.javax.sip.message.SIPMessage;

/**
 * The SIP stack's logger. The stack's default one needs log4j, which the app does not carry; this
 * one writes errors to System.err (which Android puts in the log) and drops the rest.
 * The stack builds it by name through its own class loader, so it uses no Android class.
 */
public class SipStackLog implements StackLogger, ServerLogger {
	private static final String TAG = "SipStack";

	public void logStackTrace() {
	}

	public void logStackTrace(int level) {
	}

	public int getLineCount() {
		return 0;
	}

	public void logException(Throwable t) {
		System.err.println(TAG + ": " + t);
	}

	public void logDebug(String message) {
	}

	public void logDebug(String message, Exception e) {
	}

	public void logTrace(String message) {
	}

	public void logFatalError(String message) {
		System.err.println(TAG + ": " + message);
	}

	public void logError(String message) {
		System.err.println(TAG + ": " + message);
	}

	public boolean isLoggingEnabled() {
		return true;
	}

	public boolean isLoggingEnabled(int level) {
		return level <= TRACE_ERROR;
	}

	public void logError(String message, Exception e) {
		System.err.println(TAG + ": " + message + " " + e);
	}

	public void logWarning(String message) {
	}

	public void logInfo(String message) {
	}

	public void disableLogging() {
	}

	public void enableLogging() {
	}

	public void setBuildTimeStamp(String timeStamp) {
	}

	public void setStackProperties(Properties properties) {
	}

	public String getLoggerName() {
		return TAG;
	}

	public void closeLogFile() {
	}

	public void logMessage(SIPMessage message, String from, String to, boolean sender, long time) {
	}

	public void logMessage(SIPMessage message, String from, String to, String status, boolean sender, long time) {
	}

	public void logMessage(SIPMessage message, String from, String to, String status, boolean sender) {
	}

	public void logException(Exception e) {
		System.err.println(TAG + ": " + e);
	}

	public void setSipStack(SipStack sipStack) {
	}
}
