package com.briririo.blemodule.model

class AegisSetHitThresholdResp : BaseModel()
