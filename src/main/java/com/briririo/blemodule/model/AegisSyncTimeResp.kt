package com.briririo.blemodule.model

class AegisSyncTimeResp : BaseModel()
