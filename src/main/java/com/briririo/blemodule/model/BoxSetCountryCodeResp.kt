package com.briririo.blemodule.model

class BoxSetCountryCodeResp : BaseModel()
