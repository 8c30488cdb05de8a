package app.session;

import com.briririo.net.BriririoHttpClient;
import com.briririo.smarthome.data.BaseTResp;
import com.briririo.smarthome.data.TokenVo;
import com.vise.log.ViseLog;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** Trades the camera ticket and the app secret for a vendor-cloud session; null when refused. */
public class TicketClient {
    interface TicketApi {
        @FormUrlEncoded
        @POST("api/user/ticketLogin")
        Call<BaseTResp<TokenVo>> login(@Field("ticket") String ticket, @Field("appSecret") String appSecret);
    }

    public TokenVo fetchToken(String ticket, String appSecret) {
        try {
            BaseTResp<TokenVo> resp = BriririoHttpClient.getInstance().create(TicketApi.class).login(ticket, appSecret).execute().body();
            return resp != null && resp.getCode() == 0 ? resp.getData() : null;
        } catch (Exception e) {
            ViseLog.e(e.toString());
            return null;
        }
    }
}
