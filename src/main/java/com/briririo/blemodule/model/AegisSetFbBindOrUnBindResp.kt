package com.briririo.blemodule.model

class AegisSetFbBindOrUnBindResp : BaseModel()
