package com.renrilin.advantage.dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import okhttp3.OkHttpClient;
import org.junit.Test;
import retrofit2.HttpException;
import standin.DealerApiStandIn;

/** Job: a dealer PIN brings the dealer's info (phone, logo hash) from the dealer API. */
public class DealerPinInfoTest {
    @Test
    public void dealerPinFetchesDealerInfo() throws Exception {
        try (DealerApiStandIn server = new DealerApiStandIn()) {
            server.addDealer("4321", "0255500162", new byte[] {1, 2, 3});
            server.pointAppHere();
            DealerApi api = DealerApiClientKt.DealerApi(new OkHttpClient());

            DealerInfo info = api.fetchDealerInfo(new DealerRequest("4321"), "").blockingGet();
            assertEquals("4321", info.getCode());
            assertEquals("0255500162", info.getPhoneNumber());
            assertEquals("5289df737df57326fcdd22597afb1fac", info.getLogoMd5Hash());

            // An unknown PIN is an error, not an empty dealer.
            Throwable error = api.fetchDealerInfo(new DealerRequest("9999"), "").map(i -> (Throwable) null)
                    .onErrorReturn(e -> e).blockingGet();
            assertNotNull(error);
            assertTrue(error instanceof HttpException);
        } finally {
            System.clearProperty("dealer.api.url");
        }
    }
}
