/*
 * Holds a state's id, code and name; the no-argument constructor supplies a fixed default, which
 * findStateByCode returns when no code matches.
 */
package com.renrilin.advantage.weather

class StateInfo {

    var stateId: String
    var stateCode: String
    var stateName: String

    constructor() {
        this.stateId = "IDW14199"
        this.stateCode = "WA"
        this.stateName = "Western Australia"
    }

    constructor(stateID: String, stateCode: String, stateName: String) {
        this.stateId = stateID
        this.stateCode = stateCode
        this.stateName = stateName
    }
}
