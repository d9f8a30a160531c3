/*
 * Tests ParserComm's HTTP helpers against a JDK HttpServer on a free loopback port. The root path
 * echoes the request body, so postMethod's result is exactly the form it sent, and /nothing
 * answers 204 with no body. The form is a LinkedHashMap so its fields keep their order in the
 * encoded body.
 */
package com.calronix.util;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class ParserCommTest {

    @Test
    public void postMethodSendsTheFormInTheGivenEncodingAndReturnsTheReply() throws Exception {
        HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        echo.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // In this server a length of 0 means a chunked reply, so the echo sends the exact
            // length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        echo.createContext("/nothing", exchange -> {
            // A length of -1 means the reply has no body at all.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        echo.start();
        try {
            Map<String, String> form = new LinkedHashMap<String, String>();
            form.put("q", "三国");
            form.put("p", "1");
            String url = "http://127.0.0.1:" + echo.getAddress().getPort() + "/";
            // The same two fields are percent-encoded from UTF-8 bytes here and from GBK bytes on
            // the next line, so the charset argument decides how the form is encoded.
            assertEquals("q=%E4%B8%89%E5%9B%BD&p=1", ParserComm.postMethod(url, "UTF-8", form));
            assertEquals("q=%C8%FD%B9%FA&p=1", ParserComm.postMethod(url, "GBK", form));
            // a reply without a body gives ""
            assertEquals("", ParserComm.postMethod(url + "nothing", "UTF-8", form));
        } finally {
            // stop(0) closes the server without waiting for open exchanges to finish.
            echo.stop(0);
        }
    }

    @Test
    public void doGetGivesAnEmptyStringWhenTheSiteCannotBeReached() {
        // Port 1 on loopback normally refuses the connection, and doGet returns "" instead of
        // throwing.
        assertEquals("", ParserComm.doGet("http://127.0.0.1:1/", "UTF-8"));
    }
}
