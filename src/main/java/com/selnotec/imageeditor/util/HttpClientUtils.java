/*
 * Fetches server responses over one shared OkHttpClient with 5-second connect and 20-second read
 * timeouts. Each successful body is gunzipped and decrypted through CommonUtils.decryptAes, and
 * getJson also parses it into a JsonObject. Both fetch methods run synchronously on the calling
 * thread. On a non-2xx status or any exception they print the error and return null.
 */
package com.selnotec.imageeditor.util;

import com.selnotec.imageeditor.MainApplication;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClientUtils {

    public final static OkHttpClient client = new OkHttpClient.Builder().
            connectTimeout(5, TimeUnit.SECONDS).
            readTimeout(20, TimeUnit.SECONDS).
            proxySelector(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    return Collections.singletonList(Proxy.NO_PROXY);
                }

                @Override
                public void connectFailed(URI uri, SocketAddress socketAddress, IOException e) {

                }
            }).
            build();

    /**
     * Treats every body as gzip regardless of headers; a body without a gzip header makes the
     * constructor throw. Returns null only when there is no body.
     */
    public static String readGzipBody(Response response) throws IOException {
        if (response.body() != null) {
            GZIPInputStream gis = new GZIPInputStream(response.body().byteStream());
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = gis.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            byte[] byteArray = os.toByteArray();
            os.close();
            gis.close();
            return new String(byteArray, "UTF-8");
        }
        return null;
    }

    public static JsonObject getJson(final String url) {
        JsonObject json = null;
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (response.isSuccessful()) {
                String body = CommonUtils.decryptAes(MainApplication.context, readGzipBody(response));
                // An empty or non-object body makes getAsJsonObject throw, which the catch turns
                // into a null result.
                json = new JsonParser().parse(body).getAsJsonObject();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return json;
    }

    public static String getText(final String url) {
        String text = null;
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (response.isSuccessful()) {
                // A missing body gives "" rather than null here, because decryptAes maps null to
                // an empty string.
                text = CommonUtils.decryptAes(MainApplication.context, readGzipBody(response));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }
}
