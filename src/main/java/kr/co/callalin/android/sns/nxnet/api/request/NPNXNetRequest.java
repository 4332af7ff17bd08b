/*
 * Base for these API calls: a subclass sets method, form parameters and headers in onPreExec and
 * picks its reply type in makeResult. exec builds an NXHttpURLRequest with this object as
 * delegate. The delegate callbacks turn a 200 body, an error body, an empty body or an exception
 * into a result for onPostExec, which passes it to the listener if one is set. Network errors
 * instead re-run exec, up to three times.
 */
package kr.co.callalin.android.sns.nxnet.api.request;

import android.content.Context;

import com.google.gson.Gson;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;

import java.util.HashMap;

import kr.co.callalin.android.sns.nxnet.NPNexonNet;
import kr.co.callalin.android.sns.nxnet.api.result.NPNXNetErrorResult;
import kr.co.callalin.android.sns.nxnet.api.result.NPNXNetResult;
import kr.co.callalin.android.sns.nxnet.session.NPNXNetSession;
import kr.co.callalin.mdev.network.NXHttpURLRequest;
import kr.co.callalin.mdev.network.NXHttpURLRequestDelegate;
import kr.co.callalin.mdev.network.NXHttpURLRequestResult;

public abstract class NPNXNetRequest implements NXHttpURLRequestDelegate {

	protected NXHttpURLRequest urlRequest;
	/**
	 * Counts retries made from onError; it is set back to 0 once retries run out.
	 */
	public int retryConnectionCount = 0;

	protected NPNXNetRequestListener listener;

	protected HttpMethod httpMethod = HttpMethod.POST;

	protected NPNXNetRequestType requestType;
	/**
	 * Filled by onPreExec; because each retry calls onPreExec again, HashMap.put replaces the same
	 * keys rather than adding duplicates.
	 */
	protected HashMap<String, String> arguments;
	protected HashMap<String, String> headers;
	protected NPNXNetSession nxNetSession;

	protected android.content.Context context;

	public NPNXNetRequest(Context context, NPNXNetRequestType type, NPNXNetSession session) {
		requestType = type;
		arguments = new HashMap<String, String>();
		headers = new HashMap<String, String>();

		this.context = context;
		this.nxNetSession = session;
	}

	public void setListener(NPNXNetRequestListener listener) {
		this.listener = listener;
	}

	protected void addParam(String key, String value) {
		arguments.put(key, value);
	}

	protected void addHeader(String key, String value) {
		headers.put(key, value);
	}

	protected void onPostExec(NPNXNetResult result) {
		if (listener != null) {
			listener.onComplete(result);
		}
	}

	protected void setHttpMethod(HttpMethod method) {
		httpMethod = method;
	}

	/**
	 * Subclasses override this to choose their result class; Gson throws on malformed JSON, and
	 * the callers below turn that into a parse-error result.
	 */
	public NPNXNetResult makeResult(String data) {
		return new Gson().fromJson(data, NPNXNetResult.class);
	}

	public NPNXNetResult makeDefaultResult(int resultCode, String resultDescription, String extraData) {
		return new NPNXNetResult(resultCode, resultDescription, extraData);
	}

	public NPNXNetResult makeDefaultResult(int resultCode, String description) {
		return new NPNXNetResult(resultCode, description);
	}

	public abstract boolean onPreExec();

	/**
	 * Each call starts a new thread, so all of exec, including onPreExec, runs off the calling
	 * thread.
	 */
	public void execAsync() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				exec();
			}
		}).start();
	}

	public void exec() {
		// Returning false vetoes the call: nothing is sent and no result reaches the listener.
		if (onPreExec() == false) {
			return;
		}
		urlRequest = new NXHttpURLRequest(httpMethod.name(), this, requestType.getURL(), requestType.getCode());

		// Only POST requests get the form-encoded content type from here.
		if (httpMethod.equals(HttpMethod.POST)) {
			urlRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
		}

		urlRequest.setHeader("charset", "urf-8");

		if (headers != null && headers.size() > 0) {
			for (String key : headers.keySet()) {
				String value = headers.get(key);
				urlRequest.setHeader(key, value);
			}
		}

		if (arguments != null && arguments.size() > 0) {
			for (String key : arguments.keySet()) {
				String value = arguments.get(key);
				urlRequest.addParameter(key, value);
			}

		}
		urlRequest.exec();
	}

	private void processSuccess(NXHttpURLRequestResult result) {
		NPNXNetResult result_ = null;
		byte[] responseData = result.bytes;
		// A body that fails to parse becomes PARSE_ERR2, with the exception text as extra data and
		// the request code as tag.
		if (responseData != null && responseData.length != 0) {
			try {

				String data = new String(responseData);
				ToyLog.d("result.resultString=" + data);

				result_ = makeResult(data);

			} catch (Exception e) {
				result_ = makeDefaultResult(NXToyErrorCode.PARSE_ERR2.getCode(), "", e.toString());
				result_.requestTag = requestType.getCode();
			}
		} else {
			// empty response body
			result_ = makeDefaultResult(0, "", "");
		}

		onPostExec(result_);

	}

	private void processFail(NXHttpURLRequestResult result) {

		byte[] responseData = result.bytes;
		NPNXNetResult result_ = null;
		if (responseData != null && responseData.length != 0) {
			try {

				String data = new String(responseData);
				ToyLog.d("result.resultString=" + data);

				// Tries the error shape first. When it has an error object, its code is mapped
				// through NPNexonNet.getNXNetErrorCode and its message fills both description and
				// extra data; otherwise the body is parsed as the normal reply type.
				NPNXNetErrorResult errorResult = new Gson().fromJson(data, NPNXNetErrorResult.class);

				if (errorResult.error != null) {
					result_ = makeDefaultResult(NPNexonNet.getNXNetErrorCode(errorResult.error.code),
							errorResult.error.message, errorResult.error.message);
				} else {
					result_ = makeResult(data);
				}

			} catch (Exception e) {
				result_ = makeDefaultResult(NXToyErrorCode.PARSE_ERR2.getCode(), "", e.toString());
				result_.requestTag = requestType.getCode();
			}
		} else {

			// With no body, for example a 503, the result is INVALID_NETWORK with the description
			// "HTTP STATUS 503".
			result_ = makeDefaultResult(NXToyErrorCode.INVALID_NETWORK.getCode(), "HTTP STATUS " + result.httpStatus, "");
		}

		onPostExec(result_);
	}

	@Override
	public void onComplete(NXHttpURLRequestResult result) {
		// Only status 200 counts as success; any other status, other 2xx codes included, takes the
		// error-body path.
		if (result.httpStatus == 200) {
			processSuccess(result);
		} else {
			processFail(result);
		}
	}

	@Override
	public void onDataReceive(byte[] bytes, int recvSize, int amounts) {
		// no action
	}

	@Override
	public void onError(Exception e) {
		int errorCode = 0;
		// Classifies by the exception message text; a null message is treated as empty.
		String message = e.getMessage() != null ? e.getMessage() : "";
		// Matching is by substring of the message text, so a message naming none of these types
		// falls through to INVALID_NETWORK.
		if (message.contains("TimeoutException")) {
			errorCode = NXToyErrorCode.NETWORK_TIMEOUT.getCode();
		} else if (message.contains("UnknownHostException")) {
			errorCode = NXToyErrorCode.NETWORK_UNAVAILABLE.getCode();
		} else if (message.contains("ConnectException") || message.contains("SSLException")) {
			errorCode = NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode();
		} else {
			errorCode = NXToyErrorCode.INVALID_NETWORK.getCode();
		}

		NXToyErrorCode errorCodeEnum = NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(errorCode);

		// Each of the four codes chosen above is listed here, so any error is retried while fewer
		// than three retries have been made.
		switch (errorCodeEnum) {
		case INVALID_NETWORK:
		case NETWORK_CANCELED:
		case NETWORK_CONNECTION_LOST:
		case NETWORK_TIMEOUT:
		case NETWORK_UNAVAILABLE:
			// retry
			if (retryConnectionCount < 3) {
				// With the count at 0, 1 and 2, exec runs again, three retries in all; the fourth
				// failure falls through to default.
				retryConnectionCount++;
				exec();
				break;
			}
			// go default
		default:
			// Reached directly for other codes, or by fall-through once retries run out; the
			// result carries the exception text as its description and the request code as its
			// tag.
			retryConnectionCount = 0;
			NPNXNetResult result = makeDefaultResult(errorCode, e.toString(), "");

			result.requestTag = requestType.getCode();
			onPostExec(result);
		}
	}
}
