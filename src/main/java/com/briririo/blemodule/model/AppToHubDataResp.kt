package com.briririo.blemodule.model

class AppToHubDataResp(var macAddress: String? = null) : BaseModel()
