/*
 * Declares Retrofit calls that POST UPnP SOAP requests to a Sonos player and emit the parsed reply
 * through an RxJava Single. Transport actions go to MediaRenderer/AVTransport/Control and volume
 * actions go to MediaRenderer/RenderingControl/Control. Each call sends a text/xml content type
 * and a SOAPAction header naming the matching service and action. The no-argument default methods
 * pass mask 1 to the Defaults helpers, which build a fresh request envelope and call back into the
 * annotated method of the same name. Each action uses one model type for both its request and its
 * reply.
 */
package com.renrilin.advantage.sonos;

import com.renrilin.advantage.sonos.model.GetMediaInfo;
import com.renrilin.advantage.sonos.model.GetMediaInfoBody;
import com.renrilin.advantage.sonos.model.GetMediaInfoRequest;
import com.renrilin.advantage.sonos.model.GetPositionInfo;
import com.renrilin.advantage.sonos.model.GetPositionInfoBody;
import com.renrilin.advantage.sonos.model.GetPositionInfoRequest;
import com.renrilin.advantage.sonos.model.GetTransportInfo;
import com.renrilin.advantage.sonos.model.GetTransportInfoBody;
import com.renrilin.advantage.sonos.model.GetTransportInfoRequest;
import com.renrilin.advantage.sonos.model.GetVolume;
import com.renrilin.advantage.sonos.model.GetVolumeBody;
import com.renrilin.advantage.sonos.model.GetVolumeRequest;
import com.renrilin.advantage.sonos.model.Next;
import com.renrilin.advantage.sonos.model.NextBody;
import com.renrilin.advantage.sonos.model.NextRequest;
import com.renrilin.advantage.sonos.model.Pause;
import com.renrilin.advantage.sonos.model.PauseBody;
import com.renrilin.advantage.sonos.model.PauseRequest;
import com.renrilin.advantage.sonos.model.Play;
import com.renrilin.advantage.sonos.model.PlayBody;
import com.renrilin.advantage.sonos.model.PlayRequest;
import com.renrilin.advantage.sonos.model.Previous;
import com.renrilin.advantage.sonos.model.PreviousBody;
import com.renrilin.advantage.sonos.model.PreviousRequest;
import com.renrilin.advantage.sonos.model.SetVolume;
import com.renrilin.advantage.sonos.model.Stop;
import com.renrilin.advantage.sonos.model.StopBody;
import com.renrilin.advantage.sonos.model.StopRequest;

import io.reactivex.Single;

import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Body;

import org.jetbrains.annotations.NotNull;

/**
 * Retrofit service interface for Sonos UPnP control actions.
 */
public interface SonosControlService {

    /**
     * The quoted action URN here repeats SOAP_ACTION_PREVIOUS from SoapActions, so editing one
     * does not change the other. The body object becomes the POST payload, and the reply is read
     * back into a Previous.
     */
    @Headers({
            "Content-type: text/xml;charset=\"utf-8\"",
            "SOAPAction:\"urn:schemas-upnp-org:service:AVTransport:1#Previous\""
    })
    @POST("MediaRenderer/AVTransport/Control")
    @NotNull
    Single<Previous> previous(@Body @NotNull final Previous previous);

    /**
     * Volume requests target the RenderingControl path, and the service name in SOAPAction changes
     * with it. Pairing a RenderingControl action with the AVTransport path would send the request
     * to a different service endpoint.
     */
    @Headers({
            "Content-type: text/xml;charset=\"utf-8\"",
            "SOAPAction:\"urn:schemas-upnp-org:service:RenderingControl:1#GetVolume\""
    })
    @POST("MediaRenderer/RenderingControl/Control")
    @NotNull
    Single<GetVolume> getVolume(@Body @NotNull final GetVolume getVolume);

    /**
     * Takes an explicit Play envelope; the no-argument play() overload below builds a default one
     * through Defaults.play.
     */
    @Headers({
            "Content-type: text/xml;charset=\"utf-8\"",
            "SOAPAction:\"urn:schemas-upnp-org:service:AVTransport:1#Play\""
    })
    @POST("MediaRenderer/AVTransport/Control")
    @NotNull
    Single<Play> play(@Body @NotNull final Play play);

    /**
     * This call uses the same path as play and stop, so only the SOAPAction header and the body
     * type distinguish the action.
     */
    @Headers({
            "Content-type: text/xml;charset=\"utf-8\"",
            "SOAPAction:\"urn:schemas-upnp-org:service:AVTransport:1#Pause\""
    })
    @POST("MediaRenderer/AVTransport/Control")
    @NotNull
    Single<Pause> pause(@Body @NotNull final Pause pause);

    /**
     * The Single emits once with the parsed Stop reply, or signals an error if the HTTP call
     * fails.
     */
    @Headers({
            "Content-type: text/xml;charset=\"utf-8\"",
            "SOAPAction:\"urn:schemas-upnp-org:service:AVTransport:1#Stop\""
    })
    @POST("MediaRenderer/AVTransport/Control")
    @NotNull
    Single<Stop> stop(@Body @NotNull final Stop stop);

    /**
     * The caller still sends a GetPositionInfo envelope and reads the reply from the returned
     * object of the same type.
     */
    @Headers({
            "Content-type: text/xml;charset=\"utf-8\"",
            "SOAPAction:\"urn:schemas-upnp-org:service:AVTransport:1#GetPositionInfo\""
    })
    @POST("MediaRenderer/AVTransport/Control")
    @NotNull
    Single<GetPositionInfo> getPositionInfo(@Body @NotNull final GetPositionInfo positionInfo);

    /**
     * SetVolume has neither a no-argument overload nor a Defaults helper, so callers always build
     * the request body themselves.
     */
    @Headers({
            "Content-type: text/xml;charset=\"utf-8\"",
            "SOAPAction:\"urn:schemas-upnp-org:service:RenderingControl:1#SetVolume\""
    })
    @POST("MediaRenderer/RenderingControl/Control")
    @NotNull
    Single<SetVolume> setVolume(@Body @NotNull final SetVolume setVolume);

    /**
     * Posts over the AVTransport path; a no-argument overload below supplies a default
     * GetTransportInfoRequest envelope.
     */
    @Headers({
            "Content-type: text/xml;charset=\"utf-8\"",
            "SOAPAction:\"urn:schemas-upnp-org:service:AVTransport:1#GetTransportInfo\""
    })
    @POST("MediaRenderer/AVTransport/Control")
    @NotNull
    Single<GetTransportInfo> getTransportInfo(@Body @NotNull final GetTransportInfo transportInfo);

    /**
     * Posts to AVTransport like the other info queries; the reply is parsed into GetMediaInfo.
     */
    @Headers({
            "Content-type: text/xml;charset=\"utf-8\"",
            "SOAPAction:\"urn:schemas-upnp-org:service:AVTransport:1#GetMediaInfo\""
    })
    @POST("MediaRenderer/AVTransport/Control")
    @NotNull
    Single<GetMediaInfo> getMediaInfo(@Body @NotNull final GetMediaInfo mediaInfo);

    /**
     * Uses the AVTransport path like previous; its no-argument overload builds a NextRequest-based
     * envelope.
     */
    @Headers({
            "Content-type: text/xml;charset=\"utf-8\"",
            "SOAPAction:\"urn:schemas-upnp-org:service:AVTransport:1#Next\""
    })
    @POST("MediaRenderer/AVTransport/Control")
    @NotNull
    Single<Next> next(@Body @NotNull final Next next);

    /**
     * Each no-argument overload passes null for the request and a mask of 1. Bit 0 is therefore
     * set, so the helper discards the null and builds a new envelope on every call. The final null
     * must stay null, because any other value makes the helper throw.
     */
    default Single<Play> play() { return Defaults.play(this, null, 1, null); }
    default Single<Pause> pause() { return Defaults.pause$default(this, null, 1, null); }
    default Single<Stop> stop() { return Defaults.stop$default(this, null, 1, null); }
    default Single<Previous> previous() { return Defaults.previous$default(this, null, 1, null); }
    default Single<Next> next() { return Defaults.next$default(this, null, 1, null); }
    default Single<GetVolume> getVolume() { return Defaults.getVolume$default(this, null, 1, null); }
    default Single<GetTransportInfo> getTransportInfo() { return Defaults.getTransportInfo$default(this, null, 1, null); }
    default Single<GetPositionInfo> getPositionInfo() { return Defaults.getPositionInfo$default(this, null, 1, null); }

    /**
     * Helpers that fill in the default request body when bit 0 of the mask is set.
     */
    final class Defaults {
        /**
         * Traced for play(): obj is null, so nothing is thrown, and i = 1 gives 1 & 1 = 1. The
         * null argument is then replaced by new Play(new PlayBody(new PlayRequest(), null)), and
         * play(Play) sends the POST. With i = 0, the caller's Play, even a null one, is passed
         * through unchanged.
         */
        public static Single play(SonosControlService sonosControlService, Play play, int i, Object obj) {
            // A non-null trailing argument rejects the call with UnsupportedOperationException
            // before any request is built.
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: play");
            }
            // Only bit 0 is tested, so odd masks such as 1 or 3 build the default envelope, while
            // even masks keep the argument.
            if ((i & 1) != 0) {
                                play = new Play(new PlayBody(new PlayRequest(), null));
            }
            return sonosControlService.play(play);
        }

        /**
         * Follows the same steps as play: reject a non-null trailing argument, build the default
         * envelope when bit 0 is set, then delegate to pause(Pause).
         */
        public static Single pause$default(SonosControlService sonosControlService, Pause pause, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: pause");
            }
            if ((i & 1) != 0) {
                pause = new Pause(new PauseBody(new PauseRequest(), null));
            }
            return sonosControlService.pause(pause);
        }

        /**
         * A new StopBody and StopRequest are built on every call with bit 0 set, so no envelope
         * object is shared between requests.
         */
        public static Single stop$default(SonosControlService sonosControlService, Stop stop, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: stop");
            }
            if ((i & 1) != 0) {
                stop = new Stop(new StopBody(new StopRequest(), null));
            }
            return sonosControlService.stop(stop);
        }

        public static Single previous$default(SonosControlService sonosControlService, Previous previous, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: previous");
            }
            if ((i & 1) != 0) {
                previous = new Previous(new PreviousBody(new PreviousRequest(), null));
            }
            return sonosControlService.previous(previous);
        }

        /**
         * Returns a raw Single; the no-argument next() overload assigns it to Single<Next> through
         * an unchecked conversion.
         */
        public static Single next$default(SonosControlService sonosControlService, Next next, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: next");
            }
            if ((i & 1) != 0) {
                next = new Next(new NextBody(new NextRequest(), null));
            }
            return sonosControlService.next(next);
        }

        /**
         * Builds its default from GetVolumeRequest and delegates to getVolume(GetVolume), so the
         * request reaches the RenderingControl path rather than AVTransport.
         */
        public static Single getVolume$default(SonosControlService sonosControlService, GetVolume getVolume, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getVolume");
            }
            if ((i & 1) != 0) {
                getVolume = new GetVolume(new GetVolumeBody(new GetVolumeRequest(), null));
            }
            return sonosControlService.getVolume(getVolume);
        }

        public static Single getTransportInfo$default(SonosControlService sonosControlService, GetTransportInfo getTransportInfo, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getTransportInfo");
            }
            if ((i & 1) != 0) {
                getTransportInfo = new GetTransportInfo(new GetTransportInfoBody(new GetTransportInfoRequest(), null));
            }
            return sonosControlService.getTransportInfo(getTransportInfo);
        }

        /**
         * No no-argument interface method calls this helper; call it directly with mask 1 to send
         * the default GetMediaInfo envelope.
         */
        public static Single getMediaInfo$default(SonosControlService sonosControlService, GetMediaInfo getMediaInfo, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getMediaInfo");
            }
            if ((i & 1) != 0) {
                getMediaInfo = new GetMediaInfo(new GetMediaInfoBody(new GetMediaInfoRequest(), null));
            }
            return sonosControlService.getMediaInfo(getMediaInfo);
        }

        /**
         * Its default envelope wraps a new GetPositionInfoRequest, and when bit 0 is set the
         * incoming argument is ignored entirely.
         */
        public static Single getPositionInfo$default(SonosControlService sonosControlService, GetPositionInfo getPositionInfo, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getPositionInfo");
            }
            if ((i & 1) != 0) {
                getPositionInfo = new GetPositionInfo(new GetPositionInfoBody(new GetPositionInfoRequest(), null));
            }
            return sonosControlService.getPositionInfo(getPositionInfo);
        }
    }
}
