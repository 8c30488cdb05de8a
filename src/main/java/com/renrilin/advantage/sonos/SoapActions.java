/*
 * Holds SOAPAction header values for the UPnP AVTransport and RenderingControl actions, each
 * wrapped in literal double quotes as the header value requires. The fields are private and the
 * class has no methods. SonosControlService writes the same action strings inline in its @Headers
 * annotations, so an edit here does not reach those requests.
 */
package com.renrilin.advantage.sonos;

import org.jetbrains.annotations.NotNull;

public final class SoapActions
{
    @NotNull private static final String SOAP_ACTION_PLAY = "\"urn:schemas-upnp-org:service:AVTransport:1#Play\"";
    @NotNull private static final String SOAP_ACTION_STOP = "\"urn:schemas-upnp-org:service:AVTransport:1#Stop\"";
    @NotNull private static final String SOAP_ACTION_PAUSE = "\"urn:schemas-upnp-org:service:AVTransport:1#Pause\"";
    @NotNull private static final String SOAP_ACTION_NEXT = "\"urn:schemas-upnp-org:service:AVTransport:1#Next\"";
    @NotNull private static final String SOAP_ACTION_PREVIOUS = "\"urn:schemas-upnp-org:service:AVTransport:1#Previous\"";
    @NotNull private static final String SOAP_ACTION_GET_TRANSPORT_INFO = "\"urn:schemas-upnp-org:service:AVTransport:1#GetTransportInfo\"";
    @NotNull private static final String SOAP_ACTION_GET_MEDIA_INFO = "\"urn:schemas-upnp-org:service:AVTransport:1#GetMediaInfo\"";
    @NotNull private static final String SOAP_ACTION_GET_POSITION_INFO = "\"urn:schemas-upnp-org:service:AVTransport:1#GetPositionInfo\"";
    /**
     * These two name the RenderingControl service rather than AVTransport, matching the separate
     * control path the volume calls post to.
     */
    @NotNull private static final String SOAP_ACTION_GET_VOLUME = "\"urn:schemas-upnp-org:service:RenderingControl:1#GetVolume\"";
    @NotNull private static final String SOAP_ACTION_SET_VOLUME = "\"urn:schemas-upnp-org:service:RenderingControl:1#SetVolume\"";
}
