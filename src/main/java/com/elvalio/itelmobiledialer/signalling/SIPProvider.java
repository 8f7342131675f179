/*
 * Runs a SIP user agent over UDP through the JAIN SIP API with the gov.nist implementation,
 * turning app actions into REGISTER, INVITE, BYE, CANCEL and MESSAGE requests and turning the
 * stack's callbacks into DialerService notifications. start() must run first: it picks the local
 * address and port, builds the stack and sends the first REGISTER, and until it has built
 * sipProvider the other actions send nothing. Registration state lives in registerCallId,
 * registerCSeq and registerChallenged, and one outgoing call's state lives in inviteTransaction,
 * callDialog, callNumber and callStart. Most worker tasks and all stack request, response and
 * timeout callbacks lock this object, so call state is changed by one thread at a time.
 */
package com.elvalio.itelmobiledialer.signalling;

import android.util.Log;

import com.elvalio.itelmobiledialer.service.DialerService;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.Header;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ProxyAuthenticateHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * The SIP user agent for the operator's switch (UDP): registration, calls (signalling only, with a
 * minimal SDP), MESSAGE for chats, group events and switch SMS. Everything it learns goes to the
 * DialerService. Requests go out on one worker thread; the stack calls back on its own threads.
 */
public class SIPProvider implements SipListener {
	private static final String TAG = "SIPProvider";
	/**
	 * Registration lifetime in seconds, sent as Expires and used to time the refresh.
	 */
	private static final int EXPIRES = 600;

	/**
	 * Shared by every instance and readable from outside; this class changes it only through
	 * setRegistered.
	 */
	public static boolean registered = false;
	/**
	 * Static, so features applied from a REGISTER reply stay after this provider stops and are
	 * seen by any later one.
	 */
	private static StunInfo stunInfo = new StunInfo();
	/**
	 * Counts stacks built in this process so each start gives a distinct STACK_NAME.
	 */
	private static int stackCount = 0;

	private final DialerService service;
	private final String username;
	private final String password;
	private final String host;
	private final int port;
	/**
	 * One thread, so queued actions run in the order they were asked for.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	/**
	 * Replaced after each successful REGISTER and cancelled by stop.
	 */
	private Timer refreshTimer;

	private SipStack sipStack;
	private SipProvider sipProvider;
	private AddressFactory addressFactory;
	private HeaderFactory headerFactory;
	private MessageFactory messageFactory;
	private String localIp;
	private int localPort;
	/**
	 * Kept for the life of the stack so every REGISTER, refreshes and the unregister included,
	 * shares one Call-ID, while registerCSeq rises by one per REGISTER.
	 */
	private String registerCallId;
	private long registerCSeq = 0;
	/**
	 * True after one 401 or 407 has been answered with credentials; a second challenge in a row is
	 * then treated as a failure instead of being answered again.
	 */
	private boolean registerChallenged = false;

	/**
	 * Set while an outgoing INVITE awaits its final answer; callDialog is set once it is answered
	 * with 200, and either being non-null blocks a new call.
	 */
	private ClientTransaction inviteTransaction;
	private Dialog callDialog;
	private String callNumber;
	/**
	 * Zero until the call is answered, so a call that never connected reports a duration of 0.
	 */
	private long callStart;

	public static StunInfo getStunInfo() {
		return stunInfo;
	}

	public static StunInfo a() {
		return getStunInfo();
	}

	public SIPProvider(DialerService service, String username, String password, String host, int port) {
		this.service = service;
		this.username = username;
		this.password = password;
		this.host = host;
		this.port = port;
	}

	/** Starts the stack and registers. */
	public void start() {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Connecting a UDP socket sends nothing but makes the system pick the local
					// address routed towards the switch, which is then put in Via, Contact and the
					// SDP.
					DatagramSocket probe = new DatagramSocket();
					try {
						probe.connect(new InetSocketAddress(InetAddress.getByName(host), port));
						localIp = probe.getLocalAddress().getHostAddress();
					} finally {
						probe.close();
					}
					// The wildcard address can't be advertised to the switch, so loopback is used
					// in its place.
					if (localIp.equals("0.0.0.0")) {
						localIp = "127.0.0.1";
					}
					// Binding port 0 on that address lets the system choose a free port; the
					// socket is closed at once so the listening point can take the port.
					DatagramSocket free = new DatagramSocket(0, InetAddress.getByName(localIp));
					localPort = free.getLocalPort();
					free.close();

					SipFactory factory = SipFactory.getInstance();
					factory.setPathName("gov.nist");
					Properties properties = new Properties();
					properties.setProperty("javax.sip.STACK_NAME", "dialer" + (++stackCount));
					// Stack and server log output are routed to SipStackLog.
					properties.setProperty("gov.nist.javax.sip.STACK_LOGGER", SipStackLog.class.getName());
					properties.setProperty("gov.nist.javax.sip.SERVER_LOGGER", SipStackLog.class.getName());
					sipStack = factory.createSipStack(properties);
					addressFactory = factory.createAddressFactory();
					headerFactory = factory.createHeaderFactory();
					messageFactory = factory.createMessageFactory();
					ListeningPoint point = sipStack.createListeningPoint(localIp, localPort, ListeningPoint.UDP);
					sipProvider = sipStack.createSipProvider(point);
					// From here on the stack delivers requests, responses and timeouts to this
					// object on its own threads.
					sipProvider.addSipListener(SIPProvider.this);
					registerCallId = sipProvider.getNewCallId().getCallId();
					sendRegister(EXPIRES, null);
				} catch (Exception e) {
					// On any failure the service is told registration is off; if sipProvider was
					// never set, later actions send nothing.
					Log.e(TAG, "SIP stack failed to start", e);
					setRegistered(false);
				}
			}
		});
	}

	/** Registers again now (e.g. after a push woke the service). */
	public void register() {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (SIPProvider.this) {
					if (sipProvider != null) {
						// Clears the flag so this fresh REGISTER may again answer one challenge.
						registerChallenged = false;
						sendRegister(EXPIRES, null);
					}
				}
			}
		});
	}

	/** Ends a running call, unregisters and stops the stack. */
	public void stop() {
		// Cancelled before the stop task is queued so no refresh is queued behind the unregister.
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		worker.execute(new Runnable() {
			@Override
			public void run() {
				if (sipProvider == null) {
					return;
				}
				// Ends a connected call with BYE or a ringing one with CANCEL before
				// unregistering.
				hangupNow();
				synchronized (SIPProvider.this) {
					registerChallenged = false;
					// Expires 0 asks the registrar to drop this contact; its 200 is handled in
					// processResponse without scheduling a refresh.
					sendRegister(0, null);
				}
				try {
					// Gives the unregister and any BYE a short time to leave before the stack
					// stops.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					// stopping anyway
				}
				sipStack.stop();
				sipProvider = null;
			}
		});
		// Tasks already queued, the stop task included, still run; after that the executor takes
		// no new tasks.
		worker.shutdown();
		// Reported at once on the caller's thread, without waiting for the registrar's answer.
		setRegistered(false);
	}

	/**
	 * Calls a number. callOut is a paid call to the phone network rather than to the app user;
	 * push asks the switch to wake the callee's app.
	 */
	public void call(final String number, final boolean callOut, final boolean push) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (SIPProvider.this) {
					// Only one outgoing call at a time; a request while one is pending or
					// connected is dropped.
					if (sipProvider == null || inviteTransaction != null || callDialog != null) {
						return;
					}
					try {
						// Minimal SDP offer with the local address; audio port 0 offers no media
						// stream, matching the signalling-only call.
						String sdp = "v=0\r\no=" + username + " 0 0 IN IP4 " + localIp + "\r\ns=call\r\nc=IN IP4 " + localIp
								+ "\r\nt=0 0\r\nm=audio 0 RTP/AVP 0\r\n";
						Request invite = createRequest(Request.INVITE, number, headerFactory.createContentTypeHeader("application", "sdp"), sdp);
						// Extra headers for the switch, each "1" or "0".
						invite.addHeader(headerFactory.createHeader("X-Call-Out", callOut ? "1" : "0"));
						invite.addHeader(headerFactory.createHeader("X-Push", push ? "1" : "0"));
						callNumber = number;
						callStart = 0;
						inviteTransaction = sipProvider.getNewClientTransaction(invite);
						inviteTransaction.sendRequest();
					} catch (Exception e) {
						Log.e(TAG, "INVITE failed", e);
						inviteTransaction = null;
						// If the INVITE can't be built or sent, the call ends at once with status
						// 500 and zero duration.
						service.onCallEnded(number, 0, 500, null);
					}
				}
			}
		});
	}

	public void hangup() {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				hangupNow();
			}
		});
	}

	private synchronized void hangupNow() {
		try {
			if (callDialog != null) {
				Request bye = callDialog.createRequest(Request.BYE);
				callDialog.sendRequest(sipProvider.getNewClientTransaction(bye));
				// finishCall clears all call state and reports status 200 with the time since the
				// answer.
				finishCall(200);
			} else if (inviteTransaction != null) {
				// The CANCEL is built from the pending INVITE's transaction, so it targets that
				// INVITE.
				Request cancel = inviteTransaction.createCancel();
				sipProvider.getNewClientTransaction(cancel).sendRequest();
				// Only callNumber is cleared: inviteTransaction stays, so if the INVITE is still
				// answered with 200, processResponse sees the null number and sends BYE, and if it
				// ends with 487 or another failure nothing is reported a second time.
				String number = callNumber;
				callNumber = null;
				if (number != null) {
					service.onCallEnded(number, 0, Response.REQUEST_TERMINATED, null);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "hangup failed", e);
		}
	}

	/**
	 * Sends a MESSAGE. kind is "im", "sms", "group" or "presence"; the group headers are sent when
	 * groupId is not null. The id is the message's Call-ID, which the status callback names.
	 */
	public void sendMessage(final String to, final String text, final String kind, final String groupId, final String groupName,
			final String groupAction, final String members, final String id) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (sipProvider == null) {
						service.onMessageStatus(id, to, 503);
						return;
					}
					Request message = createRequest(Request.MESSAGE, to, headerFactory.createContentTypeHeader("text", "plain"), text);
					// Replaces the new Call-ID from createRequest with the caller's id, so the
					// reply or timeout carries it back to onMessageStatus.
					message.setHeader(headerFactory.createCallIdHeader(id));
					message.addHeader(headerFactory.createHeader("X-Message-Type", kind));
					if (groupId != null) {
						message.addHeader(headerFactory.createHeader("X-Group-Id", groupId));
						message.addHeader(headerFactory.createHeader("X-Group-Name", groupName));
						message.addHeader(headerFactory.createHeader("X-Group-Action", groupAction));
						message.addHeader(headerFactory.createHeader("X-Group-Members", members));
					}
					sipProvider.getNewClientTransaction(message).sendRequest();
				} catch (Exception e) {
					Log.e(TAG, "MESSAGE failed", e);
					// Building or sending failures are reported as status 500.
					service.onMessageStatus(id, to, 500);
				}
			}
		});
	}

	/**
	 * Builds an out-of-dialog request to toUser at the switch: a new Call-ID, a From tag from the
	 * nanosecond clock in hex, CSeq 1, Max-Forwards 70, and Via and Contact for the local
	 * listening point. The body, when given, is sent as UTF-8; contentType is unused when body is
	 * null.
	 */
	private Request createRequest(String method, String toUser, ContentTypeHeader contentType, String body) throws Exception {
		SipURI toUri = addressFactory.createSipURI(toUser, host + ":" + port);
		Address fromAddress = addressFactory.createAddress(addressFactory.createSipURI(username, host + ":" + port));
		FromHeader from = headerFactory.createFromHeader(fromAddress, Long.toHexString(System.nanoTime()));
		ToHeader to = headerFactory.createToHeader(addressFactory.createAddress(toUri), null);
		ArrayList<ViaHeader> vias = new ArrayList<>();
		vias.add(headerFactory.createViaHeader(localIp, localPort, ListeningPoint.UDP, null));
		CallIdHeader callId = sipProvider.getNewCallId();
		CSeqHeader cseq = headerFactory.createCSeqHeader(1L, method);
		Request request;
		if (body == null) {
			request = messageFactory.createRequest(toUri, method, callId, cseq, from, to, vias, headerFactory.createMaxForwardsHeader(70));
		} else {
			request = messageFactory.createRequest(toUri, method, callId, cseq, from, to, vias, headerFactory.createMaxForwardsHeader(70),
					contentType, body.getBytes("UTF-8"));
		}
		request.addHeader(contactHeader());
		return request;
	}

	private ContactHeader contactHeader() throws Exception {
		SipURI contactUri = addressFactory.createSipURI(username, localIp + ":" + localPort);
		return headerFactory.createContactHeader(addressFactory.createAddress(contactUri));
	}

	/**
	 * Builds a REGISTER for the own address with the shared Call-ID and the next CSeq. With a
	 * challenge it adds digest credentials: for user u, realm r and password p the response is
	 * md5(md5("u:r:p") + ":" + nonce + ":" + md5("REGISTER:" + uri)), uri being the registrar URI
	 * as text.
	 */
	private synchronized void sendRegister(int expires, Response challenge) {
		try {
			SipURI registrar = addressFactory.createSipURI(null, host + ":" + port);
			Address address = addressFactory.createAddress(addressFactory.createSipURI(username, host + ":" + port));
			ArrayList<ViaHeader> vias = new ArrayList<>();
			vias.add(headerFactory.createViaHeader(localIp, localPort, ListeningPoint.UDP, null));
			Request request = messageFactory.createRequest(registrar, Request.REGISTER,
					headerFactory.createCallIdHeader(registerCallId), headerFactory.createCSeqHeader(++registerCSeq, Request.REGISTER),
					headerFactory.createFromHeader(address, Long.toHexString(System.nanoTime())), headerFactory.createToHeader(address, null),
					vias, headerFactory.createMaxForwardsHeader(70));
			request.addHeader(contactHeader());
			request.addHeader(headerFactory.createExpiresHeader(expires));
			if (challenge != null) {
				// A 407 carries its challenge in Proxy-Authenticate and is answered in
				// Proxy-Authorization; a 401 uses WWW-Authenticate and Authorization.
				boolean proxy = challenge.getStatusCode() == Response.PROXY_AUTHENTICATION_REQUIRED;
				WWWAuthenticateHeader auth = (WWWAuthenticateHeader) challenge.getHeader(proxy ? ProxyAuthenticateHeader.NAME : WWWAuthenticateHeader.NAME);
				String uri = registrar.toString();
				String ha1 = md5(username + ":" + auth.getRealm() + ":" + password);
				String ha2 = md5("REGISTER:" + uri);
				String digest = md5(ha1 + ":" + auth.getNonce() + ":" + ha2);
				String credentials = "Digest username=\"" + username + "\", realm=\"" + auth.getRealm()
						+ "\", nonce=\"" + auth.getNonce() + "\", uri=\"" + uri + "\", response=\"" + digest + "\", algorithm=MD5";
				request.addHeader(proxy ? headerFactory.createProxyAuthorizationHeader(credentials) : headerFactory.createAuthorizationHeader(credentials));
			}
			sipProvider.getNewClientTransaction(request).sendRequest();
		} catch (Exception e) {
			Log.e(TAG, "REGISTER failed", e);
			// Any failure to build or send marks registration off.
			setRegistered(false);
		}
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 text; masking with 0xff turns a byte of -1 into 255, printed
	 * "ff", so each of the 16 bytes gives two digits.
	 */
	static String md5(String text) throws Exception {
		byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : hash) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	/**
	 * A change of state is always reported, and so is every repeated false, so each failure
	 * reaches the service even while already unregistered; a repeated true is not reported again.
	 */
	private void setRegistered(boolean state) {
		if (registered != state) {
			registered = state;
			service.onRegistrationChanged(state);
		} else if (!state) {
			service.onRegistrationChanged(false);
		}
	}

	/**
	 * Refreshes at 80% of the lifetime: 600 seconds times 800 gives 480000 ms, so 480 s. The
	 * daemon timer thread only queues register() on the worker.
	 */
	private void scheduleRefresh(int seconds) {
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		refreshTimer = new Timer("sip-refresh", true);
		refreshTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				register();
			}
		}, seconds * 800L);
	}

	private synchronized void finishCall(int status) {
		// Duration in milliseconds from the answer.
		long duration = callStart == 0 ? 0 : System.currentTimeMillis() - callStart;
		String number = callNumber;
		callDialog = null;
		inviteTransaction = null;
		callNumber = null;
		callStart = 0;
		if (number != null) {
			service.onCallEnded(number, duration, status, null);
		}
	}

	/**
	 * A header's text form is "Name: value", so the value is what follows the first colon,
	 * trimmed; "X-Rate: 5" gives "5", and a missing header gives null.
	 */
	private static String headerValue(javax.sip.message.Message message, String name) {
		Header header = message.getHeader(name);
		if (header == null) {
			return null;
		}
		String text = header.toString();
		return text.substring(text.indexOf(':') + 1).trim();
	}

	@Override
	public synchronized void processRequest(RequestEvent event) {
		Request request = event.getRequest();
		String method = request.getMethod();
		try {
			ServerTransaction transaction = event.getServerTransaction();
			// ACK has no server transaction and gets no response, so none is made for it; other
			// requests without one get a new one so they can be answered.
			if (transaction == null && !method.equals(Request.ACK)) {
				transaction = sipProvider.getNewServerTransaction(request);
			}
			String from = ((SipURI) ((FromHeader) request.getHeader(FromHeader.NAME)).getAddress().getURI()).getUser();
			if (method.equals(Request.MESSAGE)) {
				// Answered 200 before the message is handed to the service; a missing body becomes
				// an empty string.
				transaction.sendResponse(messageFactory.createResponse(Response.OK, request));
				String body = request.getRawContent() == null ? "" : new String(request.getRawContent(), "UTF-8");
				String id = ((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId();
				service.onMessageReceived(id, from, body, headerValue(request, "X-Message-Type"), headerValue(request, "X-Group-Id"),
						headerValue(request, "X-Group-Name"), headerValue(request, "X-Group-Action"), headerValue(request, "X-Group-Members"));
			} else if (method.equals(Request.BYE)) {
				transaction.sendResponse(messageFactory.createResponse(Response.OK, request));
				// Only a BYE on the current call's dialog ends it; any other is just answered.
				if (callDialog != null && callDialog.equals(event.getDialog())) {
					finishCall(200);
				}
			} else if (method.equals(Request.INVITE)) {
				// no audio on this device: the call is refused and logged as missed
				transaction.sendResponse(messageFactory.createResponse(Response.BUSY_HERE, request));
				service.onMissedCall(from);
			} else if (method.equals(Request.CANCEL)) {
				// Incoming INVITEs are refused at once, so a CANCEL has nothing left to stop and
				// is just acknowledged.
				transaction.sendResponse(messageFactory.createResponse(Response.OK, request));
			} else if (!method.equals(Request.ACK)) {
				// Any other method except ACK is answered 200.
				transaction.sendResponse(messageFactory.createResponse(Response.OK, request));
			}
		} catch (Exception e) {
			Log.e(TAG, "request " + method + " failed", e);
		}
	}

	@Override
	public synchronized void processResponse(ResponseEvent event) {
		Response response = event.getResponse();
		int status = response.getStatusCode();
		// The CSeq method tells which kind of request this response answers.
		String method = ((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getMethod();
		try {
			if (method.equals(Request.REGISTER)) {
				if ((status == Response.UNAUTHORIZED || status == Response.PROXY_AUTHENTICATION_REQUIRED) && !registerChallenged) {
					registerChallenged = true;
					javax.sip.header.ExpiresHeader expires = (javax.sip.header.ExpiresHeader) event.getClientTransaction().getRequest()
							.getHeader(javax.sip.header.ExpiresHeader.NAME);
					// Reuses the Expires of the challenged request, so a challenged unregister
					// stays an unregister.
					sendRegister(expires == null ? EXPIRES : expires.getExpires(), response);
				} else if (status == Response.OK) {
					registerChallenged = false;
					javax.sip.header.ExpiresHeader expires = (javax.sip.header.ExpiresHeader) event.getClientTransaction().getRequest()
							.getHeader(javax.sip.header.ExpiresHeader.NAME);
					// A 200 to an Expires 0 REGISTER confirms the unregister: registration goes
					// off and no refresh is scheduled.
					if (expires != null && expires.getExpires() == 0) {
						setRegistered(false);
						return;
					}
					String features = headerValue(response, "X-Features");
					if (features != null) {
						// Features sent back by the registrar update the shared StunInfo.
						stunInfo.apply(features);
					}
					setRegistered(true);
					scheduleRefresh(EXPIRES);
				} else if (status >= 300) {
					registerChallenged = false;
					setRegistered(false);
				}
			} else if (method.equals(Request.MESSAGE)) {
				// Provisional answers are ignored; the Call-ID is the id that was given to
				// sendMessage.
				if (status >= 200) {
					String id = ((CallIdHeader) response.getHeader(CallIdHeader.NAME)).getCallId();
					String to = ((SipURI) ((ToHeader) response.getHeader(ToHeader.NAME)).getAddress().getURI()).getUser();
					service.onMessageStatus(id, to, status);
				}
			} else if (method.equals(Request.INVITE)) {
				// A ringing answer after a hangup finds callNumber null and is not reported.
				if (status == Response.RINGING && callNumber != null) {
					service.onCallRinging(callNumber);
				} else if (status == Response.OK) {
					Dialog dialog = event.getDialog();
					long cseq = ((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getSeqNumber();
					// The ACK for a 2xx must carry the INVITE's CSeq number.
					dialog.sendAck(dialog.createAck(cseq));
					if (callNumber == null) {
						// hung up while ringing: end the answered call at once
						dialog.sendRequest(sipProvider.getNewClientTransaction(dialog.createRequest(Request.BYE)));
						inviteTransaction = null;
						return;
					}
					callDialog = dialog;
					inviteTransaction = null;
					callStart = System.currentTimeMillis();
					service.onCallConnected(callNumber);
				} else if (status >= 300) {
					String number = callNumber;
					inviteTransaction = null;
					callNumber = null;
					if (number != null) {
						service.onCallEnded(number, 0, status, headerValue(response, "X-Rate"));
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "response to " + method + " failed", e);
		}
	}

	@Override
	public synchronized void processTimeout(TimeoutEvent event) {
		// A timeout may belong to a client or a server transaction; the request's method chooses
		// the handling.
		Request request = event.isServerTransaction() ? event.getServerTransaction().getRequest() : event.getClientTransaction().getRequest();
		String method = request.getMethod();
		if (method.equals(Request.REGISTER)) {
			setRegistered(false);
		} else if (method.equals(Request.MESSAGE)) {
			String to = ((SipURI) ((ToHeader) request.getHeader(ToHeader.NAME)).getAddress().getURI()).getUser();
			service.onMessageStatus(((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId(), to, Response.REQUEST_TIMEOUT);
		} else if (method.equals(Request.INVITE)) {
			// Same clearing as a failed INVITE, reported as 408 with zero duration.
			String number = callNumber;
			inviteTransaction = null;
			callNumber = null;
			if (number != null) {
				service.onCallEnded(number, 0, Response.REQUEST_TIMEOUT, null);
			}
		}
	}

	@Override
	public void processIOException(IOExceptionEvent event) {
		// Only logged; failures of the requests themselves come through responses and timeouts.
		Log.e(TAG, "I/O error towards " + event.getHost() + ":" + event.getPort());
	}

	/**
	 * Nothing to do here: call state is cleared by responses, BYE, hangup and timeouts.
	 */
	@Override
	public void processTransactionTerminated(TransactionTerminatedEvent event) {
	}

	@Override
	public void processDialogTerminated(DialogTerminatedEvent event) {
	}
}
