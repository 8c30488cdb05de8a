package com.renrilin.advantage.data

/** The light group sent in setLightGroup is the one of app.model. */
typealias LightGroup = app.model.LightGroup
