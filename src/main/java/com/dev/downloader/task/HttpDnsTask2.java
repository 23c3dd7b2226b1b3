/*
 * Resolves one host through an HTTP DNS service only when HttpDnsModel2 has no cached addresses
 * for it. The constructor turns a full URL into its host, syncReqIfNecessary() runs a blocking GET
 * through the shared client, and onResponse() saves the returned addresses in HttpDnsModel2 and
 * DnsRecords along with the lookup time.
 */
package com.dev.downloader.task;

import android.text.TextUtils;

import com.dev.downloader.DownloadClient;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.DnsRecords;
import com.dev.downloader.model.HttpDnsModel2;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.Untitles;
import com.netease.ntunisdk.okhttp3.HttpUrl;
import com.netease.ntunisdk.okhttp3.Request;
import com.netease.ntunisdk.okhttp3.Response;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpDnsTask2
{
    private final BaseModel base;
    private final String toGetDomain;
    private final String urlPrefix;

    public HttpDnsTask2(BaseModel base, String receivedDomain)
    {
        this.base = base;
        urlPrefix = Untitles.getUrl(base, "https://httpdns.example/v2/");

        if (receivedDomain.startsWith("http://") || receivedDomain.startsWith("https://"))
        {
            HttpUrl u = HttpUrl.get(receivedDomain);
            this.toGetDomain = u.host();
        }
        else
        {
            this.toGetDomain = receivedDomain;
        }
    }

    public boolean syncReqIfNecessary()
    {
        Queue<InetAddress> inetAddresses = HttpDnsModel2.get(toGetDomain);
        // A lookup is made only for a missing or empty cache entry; a cached host returns at once.
        if (inetAddresses == null || inetAddresses.isEmpty())
        {
            try
            {
                long start = System.currentTimeMillis();
                Response resp = DownloadClient.getClient(base).newCall(request()).execute();
                onResponse(resp, start);
                resp.close();
            }
            catch (IOException e)
            {
                LogUtil.w("syncReqIfNecessary", "" + e);
                // Only an I/O failure returns false; a non-2xx reply or a reply without usable
                // addresses still returns true.
                return false;
            }
        }
        return true;
    }

    private Request request()
    {
        Request request = new Request.Builder().url(urlPrefix + "?domain=" + toGetDomain)
            .get().addHeader("AUTH-TOKEN", "YOUR_AUTH_TOKEN")
            .addHeader("AUTH-PROJECT", "YOUR_PROJECT_ID")
            .addHeader("X-NTES-PROJECT", base.projectid)
            .addHeader("X-NTES-SDK", "orbit")
            .build();
        // the auth token is kept out of the log
        LogUtil.i("HttpDnsTask2", "" + request.headers().newBuilder().removeAll("AUTH-TOKEN").build());
        return request;
    }

    private void onResponse(Response response, long start) throws IOException
    {
        if(response.isSuccessful())
        {
            String body = response.body().string();
            try
            {
                JSONObject object = new JSONObject(body);
                String respDomain = object.optString("domain");
                JSONArray array = object.optJSONArray("addrs");
                if (array != null && array.length() > 0)
                {
                    // Addresses are stored only when the list is non-empty and the reply's domain
                    // matches the requested host exactly.
                    if (TextUtils.equals(respDomain, this.toGetDomain))
                    {
                        String[] addrs = new String[array.length()];
                        for (int i = 0; i != array.length(); ++i)
                        {
                            addrs[i] = array.optString(i);
                        }
                        HttpDnsModel2.update(toGetDomain, addrs);
                        // The time stored with the record runs from just before the request was
                        // sent to after the body was parsed.
                        DnsRecords.appendHttpDns(toGetDomain, addrs, System.currentTimeMillis() - start);
                    }
                }
                response.body().close();
            }
            catch (Exception e)
            {
                // Bad JSON is printed and ignored, so the cache keeps its earlier state.
                e.printStackTrace();
            }
        }
    }
}
