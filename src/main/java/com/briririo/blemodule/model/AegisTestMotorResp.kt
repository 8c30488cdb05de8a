package com.briririo.blemodule.model

class AegisTestMotorResp : BaseModel()
