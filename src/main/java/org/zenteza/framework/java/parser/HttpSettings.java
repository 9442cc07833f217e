/*
 * Holds the options for one HTTP call made by StreamUtils.getStreamFromContent, and carries
 * session state from one call to the next. After each request that method overwrites referer with
 * the final URL and replaces cookieStore. Reusing one instance therefore chains requests: the next
 * request sends the previous page as Referer and reuses its cookies.
 */
package org.zenteza.framework.java.parser;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;

/**
 * Expond Http settings
 *
 */
public class HttpSettings {
	
	/**
	 * Is cookie used during this session ?
	 */
	private boolean usingCookie;
	
	/**
	 * Is Post method used ?
	 */
	private boolean usingPost;
	
	/**
	 * Parameters to send (post body or cookies)
	 */
	private List<NameValuePair> requestParameters;

	/**
	 * Instance cookie store
	 */
	private CookieStore cookieStore;

	/**
	 * Client domain
	 */
	private String domain;

	/**
	 * Referer url for Referer http headers
	 */
	private String referer;

	/**
	 * @return the usingCookie
	 */
	public boolean isUsingCookie() {
		return usingCookie;
	}

	/**
	 * @param usingCookie the usingCookie to set
	 */
	public void setUsingCookie(boolean usingCookie) {
		this.usingCookie = usingCookie;
	}

	/**
	 * @return the usingPost
	 */
	public boolean isUsingPost() {
		return usingPost;
	}

	/**
	 * @param usingPost the usingPost to set
	 */
	public void setUsingPost(boolean usingPost) {
		this.usingPost = usingPost;
	}

	/**
	 * @return the requestParameters
	 */
	public List<NameValuePair> getRequestParameters() {
		// The same list feeds two things: the manual Cookie header when usingCookie is set, and
		// the form body of a POST.
		return requestParameters;
	}

	/**
	 * @param requestParameters the requestParameters to set
	 */
	public void setRequestParameters(List<NameValuePair> requestParameters) {
		this.requestParameters = requestParameters;
	}

	/**
	 * @param domain domain to set
	 */
	public void setDomain(String domain) {
		this.domain = domain;
	}

	/**
	 * @return domain to get
	 */
	public String getDomain() {
		return domain;
	}

	/**
	 * @param cookieStore store instance to set
	 */
	public void setCookieStore(CookieStore cookieStore) {
		this.cookieStore = cookieStore;
	}

	/**
	 * @return cookie store instance
	 */
	public CookieStore getCookieStore() {
		return cookieStore;
	}

	/**
	 * @param referer url
	 */
	public void setReferer(String referer) {
		this.referer = referer;
	}

	/**
	 * @return referer url
	 */
	public String getReferer() {
		return referer;
	}
	
	
}
