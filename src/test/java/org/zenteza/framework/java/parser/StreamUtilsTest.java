/*
 * Checks StreamUtils against an HTTP server in this process on a free local port. Content can be
 * inline HTML, a file path or a URL. HttpSettings shapes a request through its referer,
 * cookie-sent parameters and POST form body, and afterwards holds the final URL and the cookies
 * received.
 */
package org.zenteza.framework.java.parser;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class StreamUtilsTest {

    private static HttpServer server;
    private static String site;

    /** A server that sets a cookie on /login, redirects it to /echo, and echoes requests there. */
    @BeforeClass
    public static void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/login", exchange -> {
            exchange.getResponseHeaders().add("Set-Cookie", "session=42; Path=/");
            exchange.getResponseHeaders().add("Location", "/echo");
            // A 302 with length -1 sends no body, only the cookie and the redirect to /echo.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.createContext("/echo", exchange -> {
            // Echoes one line: method, Referer header list, Cookie header list, body. A missing
            // header gives null and prints as "null", and a present one prints in brackets.
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().get("Referer")
                    + " " + exchange.getRequestHeaders().get("Cookie") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        site = "http://localhost:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stop() {
        // A delay of 0 stops the server at once, after all tests.
        server.stop(0);
    }

    @Test
    public void readsInlineHtmlAFileAndAUrl() throws Exception {
        assertEquals("<p>inline</p>", StreamUtils.getReaderFromContent("<p>inline</p>").readLine());
        File file = File.createTempFile("page", ".html");
        Files.writeString(file.toPath(), "from a file\n");
        assertEquals("from a file", StreamUtils.getReaderFromContent(file.getPath()).readLine());
        // With no settings, a GET sends neither header and no body, so the line ends with the
        // space before the empty body.
        assertEquals("GET null null ", StreamUtils.getReaderFromContent(site + "/echo").readLine());
    }

    @Test
    public void getSendsRefererAndCookieThenKeepsTheFinalUrlAndCookies() throws Exception {
        HttpSettings settings = new HttpSettings();
        settings.setReferer("http://localhost/start");
        settings.setUsingCookie(true);
        settings.setRequestParameters(Arrays.asList(new BasicNameValuePair("a", "1"), new BasicNameValuePair("b", "2")));
        // With usingCookie on, the request parameters go out as one Cookie header, "a=1; b=2;",
        // and the referer goes out as set.
        assertEquals("GET [http://localhost/start] [a=1; b=2;] ",
                StreamUtils.getReaderFromContent(site + "/echo", settings).readLine());

        // With usingCookie off, the only cookie that reaches /echo is the session cookie set by
        // the 302.
        settings.setUsingCookie(false);
        InputStream page = StreamUtils.getStreamFromContent(site + "/login", settings);
        assertEquals("GET [" + site + "/echo] [session=42] ", StreamUtils.getReaderFromStream(page).readLine());
        assertEquals(site + "/echo", settings.getReferer());
        // The cookie received from /login is kept in the settings' cookie store.
        Cookie cookie = settings.getCookieStore().getCookies().get(0);
        assertEquals("session=42", cookie.getName() + "=" + cookie.getValue());
    }

    @Test
    public void postSendsTheFormParameters() throws Exception {
        HttpSettings settings = new HttpSettings();
        settings.setUsingPost(true);
        settings.setRequestParameters(Arrays.asList(new BasicNameValuePair("user", "me"), new BasicNameValuePair("code", "a b")));
        // POST sends the parameters as a form body, with the space encoded as '+', and no referer
        // or cookie.
        assertEquals("POST null null user=me&code=a+b", StreamUtils.getReaderFromContent(site + "/echo", settings).readLine());
    }
}
