package app.connectivity

/** Result of the internet reachability probe. */
enum class ConnectionState {
    Connected,
    NotConnected
}
