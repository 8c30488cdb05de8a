package com.briririo.blemodule.model

class AegisSetParamsResp(var property: Int = 0, var content: String? = null, var result: Int = 0) : BaseModel()
