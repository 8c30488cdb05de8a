package app.session;

/** Hands SessionManager the camera ticket and hears whether the vendor cloud accepted it. */
public interface TicketCallback {
    String getTicket();

    void onSuccess();

    void onFailure();
}
