package com.briririo.blemodule.model

class AegisSetRoleResp(var role: Int = 0) : BaseModel()
