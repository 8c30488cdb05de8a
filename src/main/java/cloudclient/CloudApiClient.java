/*
 * Performs blocking HTTPS GET and POST requests and returns each response body as one string. Each
 * request method prepares its input on the calling thread, runs the connection inside a FutureTask
 * on a new Thread, then waits in get(), so the caller stays blocked until the exchange ends or an
 * 8000 ms connect or read timeout fires. Both hostname verifiers read the shared HOSTS array
 * through getHosts(). A non-200 status or a failure caught inside the task gives whatever text was
 * read, usually empty; a failure surfacing from get() gives null.
 */
package cloudclient;

import android.text.TextUtils;

import com.vise.log.ViseLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class CloudApiClient {

    /**
     * Set once by the static initializer; because it is public and not final it can be replaced,
     * and getInstance() returns whatever it holds at the time.
     */
    public static CloudApiClient INSTANCE;

    /**
     * The hostname verifiers accept a server only if its name exactly matches an entry here and its
     * certificate is issued for that name. The array is read at each handshake, so changes to it
     * apply to later connections.
     */
    public static String[] HOSTS = {
            "dev-us.service.example",
            "dev.service.example",
            "main.service.example",
            "backup.service.example",
            "legacy.service.example",
            "home.service.example",
            "app.service.example",
            "app-asia.service.example",
            "app-europe.service.example",

    };

    /**
     * Returns the array itself, not a copy, so writes through the result change which hosts later
     * handshakes accept.
     */
    public static String[] getHosts(){
        return HOSTS;
    }

    static {
        INSTANCE = new CloudApiClient();

    }
    public static CloudApiClient getInstance(){
        return INSTANCE;
    }

    /**
     * postRequest takes its JSON path only when the caller's Content-Type header equals this
     * string exactly.
     */
    public final String contentTypeJson = "application/json";
    /**
     * Content-Type sent on every POST unless the caller's headers supply their own.
     */
    public final String contentTypeForm = "application/x-www-form-urlencoded";
    public CloudApiClient() {

    }

    /**
     * Builds the full URL on the calling thread, then runs the GET and returns the body. Keys and
     * values go into the query as given, in the map's key order, so any percent-encoding must be
     * done by the caller.
     */
    public String getRequest(final String baseUrl,final Map<String, String> headers, final Map<String, String> params){
        StringBuilder response = new StringBuilder();
        final StringBuilder query = new StringBuilder();
        String p;

        if(params != null &&params.size()>0){

            query.append("?");
            Set<String> keys = params.keySet();
            int keysSize = keys.size();
            // y counts pairs written so far, so '&' goes only between pairs: {a=1, b=2} yields
            // "?a=1&b=2", while a null or empty map adds no '?' at all.
            int y = 0;

            for(String key:keys){
                y++;
                query.append(key).append("=").append(params.get(key));
                if(y < keysSize){
                    query.append("&");
                }

            }
            p = baseUrl+query.toString();
        }else {
            p = baseUrl;
        }

        final String url = p;
        FutureTask<String> future = new FutureTask<String>(new Callable<String>()
        {
            @Override
            public String call() throws Exception {
                HttpsURLConnection connection = null;
                BufferedReader bufferedReader = null;
                try {
                    URL u = new URL(url);
                    // The cast needs an https URL; an http URL yields another connection class,
                    // the ClassCastException is caught below, and the method returns an empty
                    // string.
                    connection = (HttpsURLConnection) u.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    connection.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
                    // Rejects an empty host name, any name not listed in HOSTS and a certificate
                    // not issued for the name.
                    connection.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                        public boolean verify(String s, SSLSession sslSession) {
                            ViseLog.i("verify:" + s);
                            if (TextUtils.isEmpty(s)) {
                                return false;
                            } else {
                                return Arrays.asList(getHosts()).contains(s)
                                        && HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                            }
                        }
                    });

                    // addRequestProperty keeps earlier values for a key instead of replacing them,
                    // and every header has to be set before connect(), after which changing
                    // request properties throws IllegalStateException.
                    if(headers != null  &&  headers.size()>0){
                        for(String key:headers.keySet()){
                            connection.addRequestProperty(key,headers.get(key));
                        }
                    }
                    connection.connect();

                    // Only status 200 reads the body; any other code, even another 2xx, returns an
                    // empty string.
                    if (connection.getResponseCode() == 200) {
                        InputStream in = connection.getInputStream();
                        bufferedReader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        // readLine drops line terminators, so a body "a\nb" is returned as "ab".
                        while ((line = bufferedReader.readLine()) != null) {
                            response.append(line);
                        }

                    }

                } catch (Exception e) {
                    ViseLog.e(e.getMessage());
                } finally {
                    // If close() throws here, call() fails, get() throws ExecutionException and
                    // the caller receives null instead of the text already read.
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                return response.toString();
            }
        });
        String result;

        // Starting a thread and then waiting in get() still blocks the calling thread for the
        // whole exchange.
        new Thread(future).start();
        try {
            result = future.get();

        } catch (Exception e) {
            // Interruption or a failure escaping call() ends here, so callers must handle null as
            // well as an empty string.
            e.printStackTrace();
            result = null;
        }

        return result;
    }
    /**
     * Sends a POST to url exactly as given, with a body that is either raw JSON text or
     * form-encoded pairs, and returns the body of a 200 response.
     */
    public String postRequest(final String url, final Map<String, String> headers, final Map<String, String> params) {
        StringBuilder response = new StringBuilder();

        FutureTask<String> future = new FutureTask<String>(new Callable<String>()
        {
            @Override
            public String call() throws Exception
            {
                HttpsURLConnection  connection  = null;
                BufferedReader      bufferedReader = null;
                try
                {
                    ViseLog.i("<-------PostRequset start url :"+url);
                    URL u = new URL(url);
                    connection  = (HttpsURLConnection ) u.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    // setDoOutput(true) must come before getOutputStream() below, which otherwise
                    // throws ProtocolException.
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.setInstanceFollowRedirects(true);
                    connection.setRequestProperty("Content-Type", contentTypeForm);
                    connection.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
                    connection.setHostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String s, SSLSession sslSession) {
                            ViseLog.i("verify:" + s);
                            if (TextUtils.isEmpty(s)) {
                                return false;
                            } else {
                                return Arrays.asList(getHosts()).contains(s)
                                        && HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                            }
                        }
                    });
                    // Set only by a header whose key is exactly "Content-Type"; any other spelling
                    // is still sent but leaves the form path selected.
                    String headerContentType="";
                    if(headers != null  &&  headers.size()>0){
                        ViseLog.i("request header params: "+headers.toString()+"\n");
                        Set<String> headKeys = headers.keySet();
                        for(String key : headKeys){
                            if("Content-Type".equals(key)){
                                headerContentType=headers.get(key);
                            }
                            // setRequestProperty replaces, so a caller's Content-Type overrides
                            // the form default set above.
                            connection.setRequestProperty(key, headers.get(key));
                        }
                    }

                    // Obtaining the output stream connects, so every request property must already
                    // be set by this point.
                    DataOutputStream dos = new DataOutputStream(connection.getOutputStream());

                    StringBuilder   ss         = new StringBuilder();
                    String str="";
                    // Null or empty params write nothing, and the request goes out with an empty
                    // body.
                    if(params != null  &&  params.size()>0){
                        if(contentTypeJson.equals(headerContentType)){
                            // Only the last value iterated survives, so JSON is passed as a
                            // single-entry map whose value is the whole JSON text.
                            for(String key:params.keySet()){
                                str =  params.get(key);
                            }
                            ViseLog.i("request query params: "  +str+"\n");
                            dos.write(str.getBytes("UTF-8"));
                        }else{
                            // Each pair becomes key=encodedValue followed by '&', with keys left
                            // as given: {a="x y"} becomes "a=x+y&".
                            for (String key:params.keySet()){
                                ss.append(key+"=" + URLEncoder.encode(params.get(key), "UTF-8")
                                        + "&");
                            }

                            ViseLog.i("request query params: "  +ss.toString()+"\n");
                            // writeBytes writes the low byte of each char, which is exact for the
                            // ASCII text URLEncoder produces.
                            dos.writeBytes(ss.toString());
                        }
                    }

                    dos.flush();
                    dos.close();
                    if (connection.getResponseCode() == 200)
                    {
                        InputStream in = connection.getInputStream();
                        bufferedReader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            response.append(line);
                        }
                        ViseLog.i("ResponseCode: "  +connection.getResponseCode() + " response content :"+response+"\n" );
                    }
                    else
                    {

                        ViseLog.i("ResponseCode :"+connection.getResponseCode() +" response content :"+connection.getResponseMessage()+"\n");
                    }

                    ViseLog.i("PostRequest end------->");

                }
                catch (Exception e)
                {
                    ViseLog.e(e.toString());
                }
                finally
                {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                return response.toString();
            }
        });
        new Thread(future).start();
        String str;
        try
        {
             str=future.get();

        }catch (Exception e){

            e.printStackTrace();
            str=null;
        }

        return str;


    }

}
