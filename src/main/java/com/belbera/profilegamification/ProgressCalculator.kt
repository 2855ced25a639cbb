package com.belbera.profilegamification

import android.animation.ObjectAnimator
import android.widget.ProgressBar
import android.widget.TextView
import com.belbera.utils.Utils

/**
 * Shows profile completion as a share of seven step flags, on a progress bar and a percent label.
 */
class ProgressCalculator(
    private val progress_bar: ProgressBar,
    private val tv_percent_completed: TextView,
) {

    // Steps completed flags
    var step1 = false
    var step2 = false
    var step3 = false
    var step4 = false
    var step5 = false
    var step6 = false
    var step7Bonus = false

    /**
     * Divisor for the step count; it equals the number of flags above, so all seven set is full
     * completion.
     */
    private val totalSteps = 7

    fun calculatePercent(): Int {
        // Count runs from 0 to 7; the bonus step counts the same as the others.
        var count = 0
        if (step1) count++
        if (step2) count++
        if (step3) count++
        if (step4) count++
        if (step5) count++
        if (step6) count++
        if (step7Bonus) count++

        return Utils.getPercentage(count, totalSteps)
    }

    fun updateProgress() {
        val percent = calculatePercent()
        // Animates the bar from its current progress to the new value over 200 ms.
        ObjectAnimator.ofInt(progress_bar, "progress", percent).setDuration(200).start()
        progress_bar.progress = percent
        tv_percent_completed.text = "$percent%"
    }
}
