/*
 * Builds the HTTP header sets for the remote services and sets timeouts on a RestTemplate. Each
 * header method starts from a fresh HttpHeaders, so repeated calls never stack duplicate
 * Authorization or token entries; basic and bearer values are formatted by Tools. The CRM bearer,
 * chat and messenger headers read their tokens at call time from shared preferences and the global
 * user, so they reflect whatever is stored when the request is built.
 */
package com.draronia.zipt.networking;

import com.draronia.zipt.ZiptApp;
import com.draronia.zipt.database.models.GlobalMe;
import com.draronia.zipt.utils.Tools;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * Network Utils for headers and stuff.
 */
public class NetworkUtils
{


	//-------------------------------------------------------------------------------------------//
	// Static Method Area																		 //
	//-------------------------------------------------------------------------------------------//


	public static HttpHeaders getDigitsTokenHeaders()
	{
		HttpHeaders headers = new HttpHeaders();
		// Uses a fixed key and secret pair, so this header does not depend on any user state.
		String basicAuth = Tools.getAuthorizationBasicHeader("YOUR_DIGITS_CONSUMER_KEY", "YOUR_DIGITS_CONSUMER_SECRET");
		headers.add("Authorization", basicAuth);
		return headers;
	}

	public static HttpHeaders getDigitsActivateHeaders(String accessToken)
	{
		HttpHeaders headers = new HttpHeaders();
		String bearer = Tools.getAuthorizationBearerHeader(accessToken);
		headers.add("Authorization", bearer);
		return headers;
	}

	public static HttpHeaders getDigitsGetCodeHeaders(String accessToken, String guestToken)
	{
		HttpHeaders headers = new HttpHeaders();
		String bearer = Tools.getAuthorizationBearerHeader(accessToken);
		headers.add("Authorization", bearer);
		// This request carries both the bearer token and the guest token, which travels in its own
		// x-guest-token header.
		headers.add("x-guest-token", guestToken);
		return headers;
	}

	public static HttpHeaders getCRMBasicAuthorizationHeaders()
	{
		HttpHeaders headers = new HttpHeaders();
		String basicAuth = Tools.getAuthorizationBasicHeader("YOUR_CRM_APP_KEY", "YOUR_CRM_APP_SECRET");
		headers.add("Authorization", basicAuth);
		return headers;
	}

	public static HttpHeaders getCRMBearerAuthorizationHeaders()
	{
		HttpHeaders headers = new HttpHeaders();
		// Looked up on every call, so a token saved after login is used by later requests without
		// rebuilding anything.
		String bearer = Tools.getAuthorizationBearerHeader(ZiptApp.getSharedPreferences().getCustomString("crm_access_token"));
		headers.add("Authorization", bearer);
		return headers;
	}

	public static HttpHeaders getChatHeaders()
	{
		HttpHeaders headers = new HttpHeaders();
		// The chat service takes the token under the header name TOKEN, whereas the messenger
		// methods send the same token as Access-Token.
		headers.add("TOKEN", GlobalMe.getMe().getChatToken());
		headers.setContentType(MediaType.APPLICATION_JSON);
		return headers;
	}

	public static HttpHeaders getMessengerHeaders()
	{
		HttpHeaders headers = new HttpHeaders();
		headers.add("Access-Token", GlobalMe.getMe().getChatToken());
		headers.setContentType(MediaType.APPLICATION_JSON);
		return headers;
	}

	public static HttpHeaders getMessengerMultiPartHeaders()
	{
		HttpHeaders headers = new HttpHeaders();
		headers.add("Access-Token", GlobalMe.getMe().getChatToken());
		headers.setContentType(MediaType.MULTIPART_FORM_DATA);
		return headers;
	}

	public static void manageTimeOuts(RestTemplate template)
	{
		// 60000 milliseconds, i.e. 60 seconds, applied to both connecting and reading.
		int timeout = 60000;
		ClientHttpRequestFactory factory = template.getRequestFactory();
		// Only these two factory types are adjusted; any other request factory keeps its own
		// timeouts.
		if (factory instanceof HttpComponentsClientHttpRequestFactory)
		{
			HttpComponentsClientHttpRequestFactory requestFactory = (HttpComponentsClientHttpRequestFactory) factory;
			requestFactory.setConnectTimeout(timeout);
			requestFactory.setReadTimeout(timeout);
		}
		else if (factory instanceof SimpleClientHttpRequestFactory)
		{
			SimpleClientHttpRequestFactory requestFactory = (SimpleClientHttpRequestFactory) factory;
			requestFactory.setConnectTimeout(timeout);
			requestFactory.setReadTimeout(timeout);
		}
	}
}
