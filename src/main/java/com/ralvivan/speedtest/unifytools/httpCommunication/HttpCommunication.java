package com.ralvivan.speedtest.unifytools.httpCommunication;

import com.ralvivan.speedtest.unifytools.utils.UnitTool;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.net.URI;
import java.util.List;

/**
 * Talks to the update server.
 */
public class HttpCommunication {

    private static final int TIMEOUT = 15 * 1000;

    /**
     * Posts the form to the URL (its host and port routed through UnitTool).
     *
     * @return the answer's body; "" when the server answers other than 200, "error" when it can't
     * be reached
     */
    public static String httpClientPost(List<BasicNameValuePair> nameValuePairs, String url) {
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build();
        // Plain HTTP only: the update server is reached over http, and the TLS factory would clash
        // with the platform's own org.apache.http.conn.ssl classes.
        Registry<ConnectionSocketFactory> schemes = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
        CloseableHttpClient client = HttpClients.custom().setDefaultRequestConfig(config)
                .setConnectionManager(new BasicHttpClientConnectionManager(schemes)).build();
        try {
            URI uri = URI.create(url);
            URI routed = new URI(uri.getScheme(), uri.getUserInfo(), UnitTool.routeHost(uri.getHost()),
                    UnitTool.routePort(uri.getHost(), uri.getPort()), uri.getPath(), uri.getQuery(), uri.getFragment());
            HttpPost post = new HttpPost(routed);
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = client.execute(post);
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return "";
            }
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "error";
        } finally {
            try {
                client.close();
            } catch (Exception ignored) {
            }
        }
    }
}
