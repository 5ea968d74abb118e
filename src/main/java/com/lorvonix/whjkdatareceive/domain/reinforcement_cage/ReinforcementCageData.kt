/*
 * Holds one reinforcement cage reading: a depth and its magnetic induction value.
 */
package com.lorvonix.whjkdatareceive.domain.reinforcement_cage

data class ReinforcementCageData(
    var deep: Float = 0F,
    var magneticInduction: Short = 0
)
