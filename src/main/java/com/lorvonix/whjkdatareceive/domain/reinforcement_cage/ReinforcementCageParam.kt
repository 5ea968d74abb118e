/*
 * Holds the header values of one reinforcement cage test, all defaulting to empty or zero so an
 * instance exists before they are filled in.
 */
package com.lorvonix.whjkdatareceive.domain.reinforcement_cage

data class ReinforcementCageParam(
    var projectName: String = "",
    var stakeName: String = "",
    var dateStr: String = "",
    var stakeDepth: Float =0F,
    var sampleDistance: Float = 0F,
    var reinforcementCageLength: Float = 0F
)
