package com.briririo.smarthome.data

/** Response data of its vendor REST call; the app reads none of its fields. */
class SlLogListResp
