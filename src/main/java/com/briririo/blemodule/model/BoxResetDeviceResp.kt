package com.briririo.blemodule.model

class BoxResetDeviceResp : BaseModel()
