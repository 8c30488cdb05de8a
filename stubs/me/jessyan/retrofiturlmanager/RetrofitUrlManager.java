// Small working replacement of RetrofitUrlManager (me.jessyan, not served): the called members
// only. A request with a "Domain-Name: <name>" header is sent to the base URL put under that name.
package me.jessyan.retrofiturlmanager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class RetrofitUrlManager {
    private static final RetrofitUrlManager INSTANCE = new RetrofitUrlManager();
    private final Map<String, HttpUrl> domains = new ConcurrentHashMap<>();

    public static RetrofitUrlManager getInstance() { return INSTANCE; }

    /**
     * Both of these do nothing in this stub, unlike RetrofitUrlManager, which acts on its mode and
     * debug settings.
     */
    public void startAdvancedModel(String baseUrl) { }
    public void setDebug(boolean debug) { }

    public void putDomain(String name, String url) {
        HttpUrl u = url == null ? null : HttpUrl.parse(url);
        if (u != null) domains.put(name, u);
    }

    public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
        return builder.addInterceptor(chain -> {
            Request r = chain.request();
            String name = r.header("Domain-Name");
            HttpUrl base = name == null ? null : domains.get(name);
            if (base == null) return chain.proceed(r);
            HttpUrl url = r.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
            return chain.proceed(r.newBuilder().removeHeader("Domain-Name").url(url).build());
        });
    }
}
