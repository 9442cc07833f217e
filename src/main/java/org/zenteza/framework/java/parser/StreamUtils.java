/*
 * Opens content for the parsers from three kinds of source: a URL, an inline XML/HTML string or a
 * file path. It can also fetch a URL through an Apache HttpClient configured from an HttpSettings.
 * The HttpSettings variant sets timeouts, a fixed browser User-Agent, an optional Referer and an
 * optional manual Cookie header, and sends either GET or a POST with form parameters. After the
 * request it writes the final URL and the cookie store back into the settings for the next call.
 * Each stream is wrapped in a BufferedReader, which RegexParser and XPathParser consume. The
 * caller owns and must close every stream returned.
 */
package org.zenteza.framework.java.parser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * Stream get helper
 */
public class StreamUtils {

        /**
         * Parameter "timeout" value for http requests
         */
        private static final int TIMEOUT = 10000;

        /**
         * Return url input stream or String content to process input stream
         *
         * @param content    page url, xml / html content or file path
         * @return content to read
         * @throws IOException   read error
         * @throws ParserException
         */
        public static InputStream getStreamFromContent(String content)
                        throws IOException, ParserException {

                        // The tests run in order: any string starting with "http", https included,
                        // is treated as a URL even if it contains "<". Inline content is turned
                        // into bytes with the platform default charset.
                        if (content.startsWith("http")) {

                                URL url = new URL(content);

                                URLConnection urlConnection = url.openConnection();

                                // This plain URLConnection path sets no timeouts, unlike the
                                // HttpSettings overload.
                                return urlConnection.getInputStream();

                        } else if (content.contains("<")) {
                                // content is a pure xml / html string

                        return new ByteArrayInputStream(content.getBytes());

                } else {
                        // content is an external file path
                        return new FileInputStream(new File(content));
                }
        }

        /**
         * Parse a resource file in an html page
         *
         * @param content  page url, xml / html content or file path
         * @return file content or page content
         * @throws IOException
         * @throws ParserException
         */
        public static BufferedReader getReaderFromContent(String content)
                        throws IOException, ParserException {
                InputStream stream = getStreamFromContent(content);
                return getReaderFromStream(stream);
        }

        /**
         * Return url input stream
         *
         * @param content    page url
         * @param httpSetting default http stream settings
         * @return content to read
         * @throws IOException   read error
         * @throws ParserException
         */
        public static InputStream getStreamFromContent(String content,
                        HttpSettings httpSetting) throws IOException, ParserException {
                InputStream result = null;

                List<NameValuePair> requestParams = httpSetting
                                .getRequestParameters();

                // A new client is built on every call, so cookies persist between calls only
                // through the store kept in httpSetting.
                DefaultHttpClient httpclient = new DefaultHttpClient();
                HttpContext context = new BasicHttpContext();

                // init cookie store with already logged cookie
                if (httpSetting.getCookieStore() != null) {
                        httpclient.setCookieStore(httpSetting.getCookieStore());
                }

                // Each pair is followed by "; ". The parameters a=1 and b=2 give "a=1; b=2; ",
                // with a trailing separator.
                StringBuilder cookie = new StringBuilder();
                if (httpSetting.isUsingCookie()) {
                        if (requestParams != null) {
                                for (NameValuePair keyValue : requestParams) {
                                        cookie.append(keyValue.getName()).append("=")
                                        .append(keyValue.getValue()).append("; ");
                                }
                        }
                }

                // Both the connect and the socket-read timeouts use TIMEOUT, in milliseconds.
                HttpParams params = httpclient.getParams();
                HttpConnectionParams.setConnectionTimeout(params,
                                TIMEOUT);
                HttpConnectionParams.setSoTimeout(params,
                                TIMEOUT);

                if (httpSetting.isUsingPost()) {

                        HttpPost httpPost = new HttpPost(content);

                        httpPost.setHeader(
                                  "User-Agent",
                                  "Mozilla/5.0 (Windows; U; Windows NT 6.1; "
                                          + "en-US) AppleWebKit"
                                            + "/534.10 "
                                              + "(KHTML, like Gecko) Chrome/8.0.552.237 "
                                                + "Safari/534.10");

                        if (httpSetting.getReferer() != null) {
                                httpPost
                                .setHeader("Referer", httpSetting.getReferer());
                        }

                        // handle cookie manually...
                        if (httpSetting.isUsingCookie()) {
                                // This header is sent in addition to any cookies the cookie store
                                // adds on its own.
                                httpPost.setHeader("Cookie", cookie.toString());
                        }

                        if (requestParams != null) {
                                // The body is form-url-encoded from the same parameters that also
                                // fill the Cookie header.
                                httpPost.setEntity(new UrlEncodedFormEntity(httpSetting
                                                .getRequestParameters()));
                        }

                        // Passing context lets the client record the last request and host it
                        // used, including any redirect it followed.
                        HttpResponse response = httpclient.execute(httpPost,
                                        context);
                        // The entity stream is returned unread. The connection stays tied to it
                        // until the caller finishes or closes it.
                        result = response.getEntity().getContent();

                } else {
                        HttpGet httpGet = new HttpGet(content);

                        // handle refer
                        if (httpSetting.getReferer() != null) {
                                httpGet.setHeader("Referer", httpSetting.getReferer());
                        }

                        httpGet.setHeader("User-Agent",
                                        "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-US) "
                                                + "AppleWebKit/534.10 (KHTML, like Gecko) "
                                                        + "Chrome/8.0.552.237 Safari/534.10");

                        // handle cookie manually...
                        if (httpSetting.isUsingCookie()) {
                                httpGet.setHeader("Cookie", cookie.toString());
                        }

                        HttpResponse response = httpclient.execute(httpGet, context);
                        result = response.getEntity().getContent();
                }

                // handle redirect when this happen
                HttpUriRequest currentReq = (HttpUriRequest) context
                                .getAttribute(ExecutionContext.HTTP_REQUEST);
                HttpHost currentHost = (HttpHost) context
                                .getAttribute(ExecutionContext.HTTP_TARGET_HOST);
                String currentUrl = currentHost.toURI() + currentReq.getURI();
                httpSetting.setReferer(currentUrl);
                // When a store was supplied, this is that same store, now holding any cookies the
                // response set.
                httpSetting.setCookieStore(httpclient.getCookieStore());

                return result;
        }

        /**
         * Parse a resource file in an html page
         *
         * @param content     page url
         * @param httpSetting default http stream settings
         * @return file content or page content
         * @throws IOException
         * @throws ParserException
         */
        public static BufferedReader getReaderFromContent(String content,
                        HttpSettings httpSetting) throws IOException,
                        ParserException {
                InputStream stream = getStreamFromContent(content, httpSetting);
                return getReaderFromStream(stream);
        }

        /**
         * Main gateway !
         *
         * @param stream the stream
         * @return buffered reader
         */
        public static BufferedReader getReaderFromStream(InputStream stream) {
                // Bytes are decoded with the platform default charset.
                return new BufferedReader(new InputStreamReader(stream));
        }

}
