/*
 * All fields are nullable and start as null, so a key missing from the JSON leaves its field null.
 */
package com.talleto.speedx

/**
 * One route (node) as Dart sends it in JSON; Gson fills the fields by name.
 */
class RouteData {
    var id: Long? = null
    var poolId: Long? = null
    var nodeUid: String? = null
    var name: String? = null
    var inHost: String? = null
    var pingPort: Long? = null
    var speedMax: Int? = null
    var testSpeedAddress: String? = null
}
