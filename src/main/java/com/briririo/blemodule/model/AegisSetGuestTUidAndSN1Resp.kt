package com.briririo.blemodule.model

class AegisSetGuestTUidAndSN1Resp(var sn2: String = "") : BaseModel()
