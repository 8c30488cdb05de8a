package com.briririo.blemodule.model

class AegisSetTUidAndSN1Resp(var sn2: String = "") : BaseModel()
