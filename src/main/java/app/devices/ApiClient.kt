package app.devices

/** Where the Google Home backend lives: the same Cloud Run backend as cloud.ellazo.CameraService. */
object ApiClient {
    fun getBaseUrl() = System.getProperty("cloud.base.url") ?: "https://backendv1-6dwj2vpyhq-uc.a.run.app/"
}
