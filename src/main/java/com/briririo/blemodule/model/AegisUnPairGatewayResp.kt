package com.briririo.blemodule.model

class AegisUnPairGatewayResp : BaseModel()
