/*
 * Fetches pages over HTTP with the Apache client. doGet sends a GET and decodes the body line by
 * line in a caller-given charset, while postMethod builds a form POST through postForm and reads
 * the whole body back. Both create a fresh client per call and shut its connection manager down in
 * finally, so no connection state is shared between calls. Failures are printed and turned into an
 * empty string rather than thrown.
 */
package com.calronix.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 网络连接类
 */
public class ParserComm {

    /**
     *
     * @param url 抓取目标地址
     * @param cn 字符编码
     * @return 抓取界面返回字符串
     */
    public static String doGet(String url, String cn) {
        // Stays empty if the response has no entity or any step throws, so callers cannot tell an
        // error from an empty page.
        String result = "";
        HttpClient httpClient = null;
        HttpGet getMethod = null;

        try {
            httpClient = new DefaultHttpClient();
            getMethod = new HttpGet(url); // url是抓取目标界面
            HttpResponse hp = httpClient.execute(getMethod);
            HttpEntity entity = hp.getEntity();
            if (entity != null) {
                InputStream inputStream = entity.getContent();
                // cn names the charset of the body; an unknown name throws
                // UnsupportedEncodingException, which is caught below and gives "".
                InputStreamReader isr = new InputStreamReader(inputStream, cn);
                StringBuffer sb = new StringBuffer();
                String inputLine = "";
                BufferedReader in = new BufferedReader(isr);

                // readLine drops each line ending and a "\n" is put back after every line, so
                // "a\r\nb" comes out as "a\nb\n", with a trailing newline.
                while ((inputLine = in.readLine()) != null) {
                    sb.append(inputLine).append("\n");
                }
                result = sb.toString();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Aborting the request before shutting down the client releases the connection even
            // when the body was only partly read.
            if (getMethod != null) {
                getMethod.abort();
            }
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }

        }
        return result;
    }

    public static String postMethod(String url, String cn,
                                    Map<String, String> m) {
        String result = "";
        HttpClient client = new DefaultHttpClient();
        try {
            HttpPost post = postForm(url, m, cn);
            HttpResponse response = client.execute(post);
            HttpEntity resEntity = response.getEntity();
            if (resEntity != null) {
                // The body is decoded with the charset from the response header, or the library
                // default when none is given; cn only sets the encoding of the request form.
                result = EntityUtils.toString(resEntity);
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // As in doGet, the client made for this call is shut down, which also frees the
            // connection of a response that was not read.
            client.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * Each map entry becomes one form field, and a null map throws NullPointerException at keySet.
     * If cn is not a known charset, the error is printed and the post is returned with no body.
     */
    private static HttpPost postForm(String url, Map<String, String> params,
                                     String cn) {
        HttpPost httpost = new HttpPost(url);
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        Set<String> keySet = params.keySet();
        for (String key : keySet) {
            nvps.add(new BasicNameValuePair(key, params.get(key)));
        }
        try {
            httpost.setEntity(new UrlEncodedFormEntity(nvps, cn));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return httpost;
    }

    public static void main(String[] args) {
        // Sample fetch of a GBK page; its result is discarded.
        doGet("http://www.i7wu.cn/ebook/1/我/", "GBK");
    }
}
