/*
 * Shows a stacked bar chart and a text summary of runtime per mode (cool, heat, fan, dry) and of
 * energy use over the last day, week or 28 days, each compared with the window just before it.
 * onViewCreated binds the activity-scoped view model, reads the current aircon key, the energy
 * flag and the injected Clock, then refreshUsageData fills the per-window totals that the summary
 * and the chart builders read. The selected period lives in the view model, so it outlasts the
 * view, and both the period buttons and the minute ticks redraw the chart and summary for it. The
 * tick subscription is made in onViewCreated and disposed in onDestroyView.
 */
package com.renrilin.advantage.energymonitoring

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.renrilin.advantage.BaseFragment
import com.renrilin.advantage.SharedPreferencesStore
import com.renrilin.advantage.aircon.AirconFunctions
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R
import com.renrilin.advantage.systemlistener.SystemListener
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.data.BarEntry
import app.di2.subscribeObservableMain
import io.reactivex.disposables.Disposable
import org.koin.android.ext.android.getKoin
import org.koin.java.KoinJavaComponent
import java.time.Clock
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.TextStyle
import java.time.temporal.ChronoUnit
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Acts as its own click listener for the three period buttons, and onClick dispatches on the view
 * id.
 */
class FragmentEnergyMonitoring : BaseFragment(), View.OnClickListener {

    // Helper function to sum energy usage in kWh over a specified time range and units
    private fun sumEnergyKwh(now: LocalDateTime, steps: Int, unit: ChronoUnit): Double = energyDataViewModel.energySubject.value?.let { energyMonth ->
        var total = 0.0
        for (i in 0 until steps) {
            val time = when (unit) {
                ChronoUnit.HOURS -> now.minusHours(i.toLong())
                // DAYS steps snap to midnight so that each step names one whole calendar day; the
                // hour is then 0 and is not used.
                ChronoUnit.DAYS -> now.toLocalDate().minusDays(i.toLong()).atStartOfDay()
                else -> throw IllegalArgumentException("Unsupported unit")
            }
            // Day buckets are keyed by epoch day and hour buckets by hour of day, 0 to 23; a
            // missing day or hour adds nothing to the total.
            val day = time.toLocalDate().toEpochDay()
            val hour = time.hour
            val dayEnergy = energyMonth.energyDays[day]
            val hourlyEnergy = if (unit == ChronoUnit.HOURS) dayEnergy?.energyHours?.get(hour) else null
            if (unit == ChronoUnit.HOURS && hourlyEnergy != null) {
                total += hourlyEnergy.energykWh
            } else if (unit == ChronoUnit.DAYS && dayEnergy != null) {
                dayEnergy.energyHours.values.forEach { total += it.energykWh }
            }
        }
        total
    } ?: 0.0

    /**
     * Only inflates the layout, looks up the views and wires the clicks. The view model and data
     * are bound later in onViewCreated, so nothing that reads energyDataViewModel may be called
     * from here.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_energy_monitoring, container, false)
        chart = view.findViewById(R.id.energyChart)
        chartDateText = view.findViewById(R.id.chartDateText)
        monthButton = view.findViewById(R.id.monthButton)
        weekButton = view.findViewById(R.id.weekButton)
        dayButton = view.findViewById(R.id.dayButton)
        summaryTitleText = view.findViewById(R.id.summaryTitleText)
        runTimeText = view.findViewById(R.id.runTimeText)
        changeText = view.findViewById(R.id.changeText)
        changeDescriptionText = view.findViewById(R.id.changeDescriptionText)
        changeImageView = view.findViewById(R.id.changeImage)
        modeTitleText = view.findViewById(R.id.modeTitleText)
        coolTotalText = view.findViewById(R.id.coolTotalText)
        heatTotalText = view.findViewById(R.id.heatTotalText)
        fanTotalLayout = view.findViewById(R.id.fanTotalLayout)
        fanTotalText = view.findViewById(R.id.fanTotalText)
        dryTotalLayout = view.findViewById(R.id.dryTotalLayout)
        dryTotalText = view.findViewById(R.id.dryTotalText)
        energyText = view.findViewById(R.id.energyText)
        energyLayout = view.findViewById(R.id.energyLayout)
        averageHourText = view.findViewById(R.id.averageHourText)
        averageMinText = view.findViewById(R.id.averageMinText)
        averageLayout = view.findViewById(R.id.averageLayout)

        monthButton.setOnClickListener(this)
        weekButton.setOnClickListener(this)
        dayButton.setOnClickListener(this)

        return view
    }

    /**
     * Ends the minute subscription so that refreshes stop reaching views that no longer exist.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (!clockTick.isDisposed) {
            clockTick.dispose()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Scoped to the activity, so chartPeriod and airconId are shared at activity level and
        // kept when this view is recreated.
        energyDataViewModel = ViewModelProvider(requireActivity()).get(EnergyMonitoringViewModel::class.java)

        // Reads under a lock on the MasterStore class object, and falls back to DEFAULT_AIRCON_KEY
        // when the store has no current key.
        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            energyDataViewModel.airconId = masterStore.getCurrentAirconKey() ?: DEFAULT_AIRCON_KEY
            // This flag later decides whether the energy layout or the average layout is shown.
            supportsEnergyMonitoring = KoinJavaComponent.get<SharedPreferencesStore>(SharedPreferencesStore::class.java).isEnergyMonitoringEnabled()
        }
        // Must be set before refreshUsageData, because every window start is taken from
        // Instant.now(clock) in clock.zone.
        clock = getKoin().get()

        // Order matters: refreshUsageData initializes the lateinit usage maps that
        // updateSummaryViews reads, so it has to run first.
        refreshUsageData()
        updatePeriodButtons()
        updateSummaryViews()
        // A null easing draws without animation; the single animateY call after this animates the
        // first draw instead.
        when (energyDataViewModel.chartPeriod) {
            EnergyPeriod.MONTH -> animateChartUpdate(null) { showMonthChart() }
            EnergyPeriod.WEEK -> animateChartUpdate(null) { showWeekChart() }
            EnergyPeriod.DAY -> animateChartUpdate(null) { showDayChart() }
        }
        chart.animateY(CHART_ANIMATION_DURATION, Easing.EaseOutBack)

        systemListener = KoinJavaComponent.get(SystemListener::class.java)
        // skip(1) drops the first emission, and each later one calls refreshOnSystemChange to
        // reload the data and redraw for the current period.
        clockTick = systemListener.minuteToggleSubject.skip(1).subscribeObservableMain{
            refreshOnSystemChange(it)
        }

        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * kWh totals from sumEnergyKwh, rebuilt on each refreshUsageData call; the summary shows
     * dayEnergy to one decimal place and the other two as whole numbers.
     */
    private var dayEnergy = 0.0
    private var weekEnergy = 0.0
    private var monthEnergy = 0.0

    private var supportsEnergyMonitoring: Boolean = false

    private lateinit var energyDataViewModel: EnergyMonitoringViewModel
    private lateinit var chart: EnergyMonitoringChart
    private lateinit var chartDateText: TextView
    private lateinit var monthButton: ToggleButton
    private lateinit var weekButton: ToggleButton
    private lateinit var dayButton: ToggleButton

    private lateinit var summaryTitleText: TextView
    private lateinit var runTimeText: TextView
    private lateinit var changeText: TextView
    private lateinit var changeDescriptionText: TextView
    private lateinit var changeImageView: ImageView
    private lateinit var modeTitleText: TextView
    private lateinit var coolTotalText: TextView
    private lateinit var heatTotalText: TextView
    private lateinit var fanTotalLayout: ConstraintLayout
    private lateinit var fanTotalText: TextView
    private lateinit var dryTotalLayout: ConstraintLayout
    private lateinit var dryTotalText: TextView
    private lateinit var energyText: TextView

    private lateinit var energyLayout: ConstraintLayout

    private lateinit var averageHourText: TextView
    private lateinit var averageMinText: TextView
    private lateinit var averageLayout: ConstraintLayout

    private lateinit var systemListener: SystemListener
    private lateinit var clockTick: Disposable
    private lateinit var clock: Clock
    /**
     * Per-mode runtime maps with the keys "cool", "heat", "fan" and "dry", each value a sum of
     * minutes. The previous* maps cover the window just before the current one and feed the
     * percentage change.
     */
    private lateinit var dayUsageMap: Map<String, Float>
    private lateinit var weekUsageMap: Map<String, Float>
    private lateinit var monthUsageMap: Map<String, Float>
    private lateinit var previousDayUsageMap: Map<String, Float>
    private lateinit var previousWeekUsageMap: Map<String, Float>
    private lateinit var previousMonthUsageMap: Map<String, Float>

    /**
     * Covers the current hour slot and the 23 before it.
     */
    private fun getLast24HourUsage(): Map<String, Float> {
        val now = java.time.LocalDateTime.ofInstant(Instant.now(clock), clock.zone)
        return usageTotalsByMode(now, 24, ChronoUnit.HOURS)
    }

    /**
     * The same 24 slots moved back one day, so this window ends where the current one starts, with
     * no overlap.
     */
    private fun getPreviousDayUsage(): Map<String, Float> {
        val yesterday = java.time.LocalDateTime.ofInstant(Instant.now(clock), clock.zone).minusDays(1)
        return usageTotalsByMode(yesterday, 24, ChronoUnit.HOURS)
    }

    private fun getLast7DaysUsage(): Map<String, Float> {
        val now = java.time.LocalDateTime.ofInstant(Instant.now(clock), clock.zone)
        return usageTotalsByMode(now, 7, ChronoUnit.DAYS)
    }

    /**
     * Starts 7 days back. The current week is today plus the six days before, so the two 7-day
     * spans are adjacent.
     */
    private fun getPreviousWeekUsage(): Map<String, Float> {
        val lastWeek = java.time.LocalDateTime.ofInstant(Instant.now(clock), clock.zone).minusWeeks(1)
        return usageTotalsByMode(lastWeek, 7, ChronoUnit.DAYS)
    }

    private fun getLast28DaysUsage(): Map<String, Float> {
        val now = java.time.LocalDateTime.ofInstant(Instant.now(clock), clock.zone)
        return usageTotalsByMode(now, 28, ChronoUnit.DAYS)
    }

    /**
     * minusDays(28) keeps this window adjacent to the current 28-day one, which a calendar month
     * shift would not do.
     */
    private fun getPreviousMonthUsage(): Map<String, Float> {
        val lastMonth = java.time.LocalDateTime.ofInstant(Instant.now(clock), clock.zone).minusDays(28)
        return usageTotalsByMode(lastMonth, 28, ChronoUnit.DAYS)
    }

    /**
     * Makes the same walk as sumEnergyKwh but over usage data, keeping four per-mode sums. When
     * the usage data is null every sum stays 0, and the map still has all four keys. Example: 7
     * DAYS from a Wednesday covers that Wednesday and the six days before it, adding all hour
     * buckets of each day.
     */
    private fun usageTotalsByMode(now: LocalDateTime, steps: Int, unit: ChronoUnit): Map<String, Float>  {
        val usageMonth = energyDataViewModel.usageSubject.value
        var cool = 0f
        var heat = 0f
        var fan = 0f
        var dry = 0f
        for (i in 0 until steps) {
            val time = when (unit) {
                ChronoUnit.HOURS -> now.minusHours(i.toLong())
                ChronoUnit.DAYS -> now.toLocalDate().minusDays(i.toLong()).atStartOfDay()
                else -> throw IllegalArgumentException("Unsupported unit")
            }
            val day = time.toLocalDate().toEpochDay()
            val hour = time.hour
            val usageDay = usageMonth?.usageDays?.get(day)
            val usageHour = if (unit == ChronoUnit.HOURS) usageDay?.usageHours?.get(hour) else null
            if (unit == ChronoUnit.HOURS && usageHour != null) {
                cool += usageHour.cool
                heat += usageHour.heat
                fan += usageHour.fan
                dry += usageHour.dry
            } else if (unit == ChronoUnit.DAYS && usageDay != null) {
                usageDay.usageHours.values.forEach {
                    cool += it.cool
                    heat += it.heat
                    fan += it.fan
                    dry += it.dry
                }
            }
        }
        // These keys are the strings that updateSummaryViews looks up. A lookup with a different
        // key falls back to 0 instead of failing.
        return mapOf("cool" to cool, "heat" to heat, "fan" to fan, "dry" to dry)
    }

    /**
     * Builds 24 stacked bars with x running from 0 (23 hours ago) to 23 (the current hour). Each
     * bar holds cool, heat, dry and fan in that order, and a missing hour gives a bar of zeros.
     */
    private fun buildHourlyChartData(): ArrayList<BarEntry> {
        val usageMonth = energyDataViewModel.usageSubject.value
        val now = java.time.LocalDateTime.now()
        val entries = ArrayList<BarEntry>()
        for (i in 23 downTo 0) {
            val time = now.minusHours(i.toLong())
            val day = time.toLocalDate().toEpochDay()
            val hour = time.hour
            val usageHour = usageMonth?.usageDays?.get(day)?.usageHours?.get(hour)
            val heat = usageHour?.heat ?: 0f
            val cool = usageHour?.cool ?: 0f
            val dry = usageHour?.dry ?: 0f
            val fan = usageHour?.fan ?: 0f
            // This stack order, cool, heat, dry, fan, is the same one buildMonthlyChartData uses.
            entries.add(BarEntry((23 - i).toFloat(), floatArrayOf(cool, heat, dry, fan)))
        }
        return entries
    }

    /**
     * Takes the 28 largest epoch-day keys in the usage data, sums each day's hour buckets per mode
     * and divides by 60, giving hours per mode per day. Days with no entry get no bar, so fewer
     * than 28 bars can come back; null usage gives an empty list. Each bar's x is the epoch day
     * itself, which updateChartDateText turns back into dates.
     */
    private fun buildMonthlyChartData(): List<BarEntry> {
        val usageMonth = energyDataViewModel.usageSubject.value
        val last28Days = usageMonth?.usageDays?.entries
            ?.sortedByDescending { it.key }
            ?.take(28)

        // Entries are returned oldest day first
        return last28Days?.mapIndexed { index, usageDayEntry ->
            var heat = 0f
            var cool = 0f
            var fan = 0f
            var dry = 0f

            for (hour in 0..23) {
                heat += usageDayEntry.value.usageHours[hour]?.heat ?: 0f
                cool += usageDayEntry.value.usageHours[hour]?.cool ?: 0f
                fan += usageDayEntry.value.usageHours[hour]?.fan ?: 0f
                dry += usageDayEntry.value.usageHours[hour]?.dry ?: 0f
            }
            // Example: 90 cool minutes in a day become a cool segment 1.5 high.
            BarEntry(usageDayEntry.key.toFloat(), floatArrayOf(cool / 60f, heat / 60f, dry / 60f, fan / 60f))
        }?.reversed() ?: emptyList()
    }

    /**
     * Runs on each minute tick after the first; the argument is not read.
     */
    private fun refreshOnSystemChange(useless: Boolean) {
        refreshUsageData()
        // Update chart keeping the selected period
        when (energyDataViewModel.chartPeriod) {
            EnergyPeriod.MONTH -> animateChartUpdate(null) { showMonthChart() }
            EnergyPeriod.WEEK -> animateChartUpdate(null) { showWeekChart() }
            EnergyPeriod.DAY -> animateChartUpdate(null) { showDayChart() }
        }
        updateSummaryViews()
    }

    /**
     * updateChartDateText runs after setChartData because it reads the chart's x range to find the
     * dates it prints.
     */
    private fun showMonthChart() {
        chart.configureTwoWeekAxes()
        chart.setChartData(buildMonthlyChartData())
        updateChartDateText(EnergyPeriod.MONTH)
        chart.fitScreen()
        chart.invalidate()
    }

    private fun showWeekChart() {
        chart.configureWeeklyAxes()
        // Reuses the 28-day entries and keeps the last 7, which are the seven newest days present
        // in the data because the list is in ascending order.
        val weekData = buildMonthlyChartData().takeLast(7)
        chart.setChartData(weekData)
        updateChartDateText(EnergyPeriod.WEEK)
        chart.fitScreen()
        chart.invalidate()
    }

    private fun showDayChart() {
        chart.configureHourlyAxes()
        chart.setChartData(buildHourlyChartData())
        updateChartDateText(EnergyPeriod.DAY)
        chart.fitScreen()
        chart.invalidate()
    }

    /**
     * Draws and then resyncs the toggle buttons. An animation starts only when an easing is given,
     * so callers that pass null redraw without animating.
     */
    private fun animateChartUpdate(easing: Easing.EasingFunction?, draw: () -> Unit) {
        draw()
        updatePeriodButtons()
        easing?.let { chart.animateY(CHART_ANIMATION_DURATION, it) }
    }

    /**
     * For MONTH and WEEK the dates come from the chart's x range read as epoch days, and 1 is
     * added to the minimum before it is converted. For DAY the dates come from the wall clock.
     */
    private fun updateChartDateText(period: EnergyPeriod) {
        when (period) {
            EnergyPeriod.MONTH, EnergyPeriod.WEEK -> {
                val start = LocalDate.ofEpochDay(chart.xChartMin.toLong() + 1)
                val end = LocalDate.ofEpochDay(chart.xChartMax.toLong())

                // Month names always use Locale.ENGLISH, whatever the device locale is.
                val startText = "${formatDayWithSuffix(start.dayOfMonth)} ${start.month.getDisplayName(TextStyle.FULL, Locale.ENGLISH)}"
                val endText = "${formatDayWithSuffix(end.dayOfMonth)} ${end.month.getDisplayName(TextStyle.FULL, Locale.ENGLISH)}"
                chartDateText.text = "$startText - $endText"
            }
            // The day chart reaches back 23 hours. Only when the current hour is 23 does that
            // start fall on the same date (00:xx), so only then is a single date shown. Example:
            // at 10:30 the start is 11:30 yesterday, so two dates are shown.
            EnergyPeriod.DAY -> {
                val now = java.time.LocalDateTime.now()
                val currentHour = now.hour
                val dayAgo = now.minusHours(23).toLocalDate()
                val currentDate = now.toLocalDate()
                val startText = "${formatDayWithSuffix(dayAgo.dayOfMonth)} ${dayAgo.month.getDisplayName(TextStyle.FULL, Locale.ENGLISH)}"
                val endText = "${formatDayWithSuffix(currentDate.dayOfMonth)} ${currentDate.month.getDisplayName(TextStyle.FULL, Locale.ENGLISH)}"
                chartDateText.text = if(currentHour == 23) endText else "$startText - $endText"
            }
        }
    }

    /**
     * Adds an ordinal suffix to the day. 11 to 13 are tested first, so they take the "th" form
     * like 4 to 10 instead of following their last digit. Example: 22 ends in 2 and takes the "nd"
     * form, while 12 is caught by the first branch.
     */
    private fun formatDayWithSuffix(day: Int): String {
        val suffix = when {
            day in 11..13 -> "ᵗʰ"
            day % 10 == 1 -> "ˢᵗ"
            day % 10 == 2 -> "ⁿᵈ"
            day % 10 == 3 -> "ʳᵈ"
            else -> "ᵗʰ"
        }
        return "$day$suffix"
    }

    /**
     * Fills the summary for the selected period from the maps built by refreshUsageData, so it
     * must not run before that. Each branch follows one pattern: total runtime hours, the
     * percentage change against the previous window, per-mode hours that add up to the total, and
     * either energy or average daily runtime.
     */
    private fun updateSummaryViews() {
        var twoOrMoreModes = true
        when (energyDataViewModel.chartPeriod) {
            EnergyPeriod.MONTH -> {
                // totalRuntimeMinutes sums all four modes. Dividing by 60 turns minutes into hours.
                val totalRuntimeMinutes = monthUsageMap.values.sum()
                val totalRuntimeHours = (totalRuntimeMinutes / 60.0).roundToInt()
                runTimeText.text = "$totalRuntimeHours"
                val previousTotalRun = previousMonthUsageMap.values.sum()
                // A previous total of 0 gives 0% instead of a division by zero, and the
                // description then says there is no previous data. Example: 600 minutes now
                // against 400 before gives (600 - 400) / 400 * 100 = 50.
                val percentageChange = if (previousTotalRun == 0f) {
                    0f
                } else {
                    ((totalRuntimeMinutes - previousTotalRun) / previousTotalRun) * 100
                }
                // The clamp limits only the number shown, to ±1000. The sign tests below still use
                // the unclamped value.
                val clampedPercentage = percentageChange.coerceIn(-1000f, 1000f)
                changeText.text = when {
                    percentageChange > 0f -> getString(R.string.percentage_increase, clampedPercentage.roundToInt())
                    percentageChange < 0f -> getString(R.string.percentage_decrease, abs(clampedPercentage.roundToInt()))
                    else -> getString(R.string.percentage_no_change)
                }

                // A zero change with previous data uses the increase wording, and the arrow below
                // also points up for zero.
                changeDescriptionText.text = when {
                    previousTotalRun == 0f -> getString(R.string.no_previous_data_month_string)
                    percentageChange > 0f -> getString(R.string.increase_vs_previous_month_string)
                    percentageChange < 0f -> getString(R.string.decrease_vs_previous_month_string)
                    else -> getString(R.string.increase_vs_previous_month_string)
                }
                when {
                    percentageChange >= 0f -> changeImageView.setImageResource(R.drawable.arrow_up_grey_v2)
                    percentageChange < 0f -> changeImageView.setImageResource(R.drawable.arrow_down_grey_v2)
                }

                modeTitleText.text = getString(R.string.mode_title_month_string)
                val coolHours = (monthUsageMap["cool"] ?: 0f) / 60.0
                val heatHours = (monthUsageMap["heat"] ?: 0f) / 60.0
                val fanHours = (monthUsageMap["fan"] ?: 0f) / 60.0
                val dryHours = (monthUsageMap["dry"] ?: 0f) / 60.0
                val hours = listOf(coolHours, heatHours, fanHours, dryHours)
                // Each mode is rounded on its own first, so the four values can add up to a
                // different number than the rounded total shown above them.
                val roundedHours = hours.map { it.roundToInt() }.toMutableList()

                // Give the rounding difference to the modes with the largest remainders
                var diff = totalRuntimeHours - roundedHours.sum()
                val remainders = hours.mapIndexed { index, value -> value - roundedHours[index] }
                val sortedIndices = remainders.indices.sortedByDescending { remainders[it] }
                for (i in 0 until diff) {
                    roundedHours[sortedIndices[i]]++
                }

                // The list order is cool, heat, fan, dry, so index 2 is fan and index 3 is dry.
                coolTotalText.text = roundedHours[0].toString()
                heatTotalText.text = roundedHours[1].toString()
                fanTotalText.text = roundedHours[2].toString()
                dryTotalText.text = roundedHours[3].toString()

                // Month energy is shown with no decimals.
                energyText.text = String.format(Locale.getDefault(), "%.0f", monthEnergy)

                // The average runtime per day over 28 days, split into whole hours and minutes.
                // Example: 3000 minutes is 50 h, and 50 / 28 = 1.7857, so the result is 1 hour and
                // 0.7857 * 60 ≈ 47 minutes.
                val totalRuntimeHoursDouble = totalRuntimeMinutes / 60.0
                val wholeHours = (totalRuntimeHoursDouble / 28).toInt()
                val decimalPart = totalRuntimeHoursDouble / 28 - wholeHours
                val minutes = (decimalPart * 60).roundToInt()

                averageHourText.text = "$wholeHours"
                averageMinText.text = "$minutes"
            }

            // The same steps as the month branch, using the week maps and weekEnergy, with an
            // average over 7 days.
            EnergyPeriod.WEEK -> {
                val totalRuntimeMinutes = weekUsageMap.values.sum()
                val totalRuntimeHours = (totalRuntimeMinutes / 60.0).roundToInt()
                runTimeText.text = "$totalRuntimeHours"

                val previousTotalRun = previousWeekUsageMap.values.sum()
                val percentageChange = if (previousTotalRun == 0f) {
                    0f
                } else {
                    ((totalRuntimeMinutes - previousTotalRun) / previousTotalRun) * 100
                }
                val clampedPercentage = percentageChange.coerceIn(-1000f, 1000f)
                changeText.text = when {
                    percentageChange > 0f -> getString(R.string.percentage_increase, clampedPercentage.roundToInt())
                    percentageChange < 0f -> getString(R.string.percentage_decrease, abs(clampedPercentage.roundToInt()))
                    else -> getString(R.string.percentage_no_change)
                }
                changeDescriptionText.text = when {
                    previousTotalRun == 0f -> getString(R.string.no_previous_data_week_string)
                    percentageChange > 0f -> getString(R.string.increase_vs_previous_week_string)
                    percentageChange < 0f -> getString(R.string.decrease_vs_previous_week_string)
                    else -> getString(R.string.increase_vs_previous_week_string)
                }
                when {
                    percentageChange >= 0f -> changeImageView.setImageResource(R.drawable.arrow_up_grey_v2)
                    percentageChange < 0f -> changeImageView.setImageResource(R.drawable.arrow_down_grey_v2)
                }

                modeTitleText.text = getString(R.string.mode_title_week_string)
                val coolHours = (weekUsageMap["cool"] ?: 0f) / 60.0
                val heatHours = (weekUsageMap["heat"] ?: 0f) / 60.0
                val fanHours = (weekUsageMap["fan"] ?: 0f) / 60.0
                val dryHours = (weekUsageMap["dry"] ?: 0f) / 60.0
                val hours = listOf(coolHours, heatHours, fanHours, dryHours)
                val roundedHours = hours.map { it.roundToInt() }.toMutableList()

                // Give the rounding difference to the modes with the largest remainders
                var diff = totalRuntimeHours - roundedHours.sum()
                val remainders = hours.mapIndexed { index, value -> value - roundedHours[index] }
                val sortedIndices = remainders.indices.sortedByDescending { remainders[it] }

                for (i in 0 until diff) {
                    roundedHours[sortedIndices[i]]++
                }

                coolTotalText.text = roundedHours[0].toString()
                heatTotalText.text = roundedHours[1].toString()
                fanTotalText.text = roundedHours[2].toString()
                dryTotalText.text = roundedHours[3].toString()

                energyText.text = String.format(Locale.getDefault(), "%.0f", weekEnergy)

                val totalRuntimeHoursDouble = totalRuntimeMinutes / 60.0
                val wholeHours = (totalRuntimeHoursDouble / 7).toInt()
                val decimalPart = totalRuntimeHoursDouble / 7 - wholeHours
                val minutes = (decimalPart * 60).roundToInt()

                averageHourText.text = "$wholeHours"
                averageMinText.text = "$minutes"
            }

            // This branch sets no average; the average layout is always hidden for DAY below.
            EnergyPeriod.DAY -> {
                val totalRuntimeMinutes = dayUsageMap.values.sum()
                val totalRuntimeHours = (totalRuntimeMinutes / 60.0).roundToInt()
                runTimeText.text = "$totalRuntimeHours"

                val previousTotalRun = previousDayUsageMap.values.sum()
                val percentageChange = if (previousTotalRun == 0f) {
                    0f
                } else {
                    ((totalRuntimeMinutes - previousTotalRun) / previousTotalRun) * 100
                }
                val clampedPercentage = percentageChange.coerceIn(-1000f, 1000f)
                changeText.text = when {
                    percentageChange > 0f -> getString(R.string.percentage_increase, clampedPercentage.roundToInt())
                    percentageChange < 0f -> getString(R.string.percentage_decrease, abs(clampedPercentage.roundToInt()))
                    else -> getString(R.string.percentage_no_change)
                }
                changeDescriptionText.text = when {
                    previousTotalRun == 0f -> getString(R.string.no_previous_data_day_string)
                    percentageChange > 0f -> getString(R.string.increase_vs_previous_day_string)
                    percentageChange < 0f -> getString(R.string.decrease_vs_previous_day_string)
                    else -> getString(R.string.increase_vs_previous_day_string)
                }
                when {
                    percentageChange >= 0f -> changeImageView.setImageResource(R.drawable.arrow_up_grey_v2)
                    percentageChange < 0f -> changeImageView.setImageResource(R.drawable.arrow_down_grey_v2)
                }

                modeTitleText.text = getString(R.string.mode_title_day_string)
                val coolHours = (dayUsageMap["cool"] ?: 0f) / 60.0
                val heatHours = (dayUsageMap["heat"] ?: 0f) / 60.0
                val fanHours = (dayUsageMap["fan"] ?: 0f) / 60.0
                val dryHours = (dayUsageMap["dry"] ?: 0f) / 60.0

                val hours = listOf(coolHours, heatHours, fanHours, dryHours)
                val roundedHours = hours.map { it.roundToInt() }.toMutableList()

                // Give the rounding difference to the modes with the largest remainders
                var diff = totalRuntimeHours - roundedHours.sum()
                val remainders = hours.mapIndexed { index, value -> value - roundedHours[index] }
                val sortedIndices = remainders.indices.sortedByDescending { remainders[it] }

                for (i in 0 until diff) {
                    roundedHours[sortedIndices[i]]++
                }

                coolTotalText.text = roundedHours[0].toString()
                heatTotalText.text = roundedHours[1].toString()
                fanTotalText.text = roundedHours[2].toString()
                dryTotalText.text = roundedHours[3].toString()

                // Day energy is shown to one decimal place.
                energyText.text = String.format(Locale.getDefault(), "%.1f", dayEnergy)
            }
        }

        // The dry row shows when dry mode is available or when any of the three windows has dry
        // runtime, so past dry use stays visible even if the check reports dry as unavailable.
        val hasDryUsage = (monthUsageMap["dry"] ?: 0f) != 0f ||
                (weekUsageMap["dry"] ?: 0f) != 0f ||
                (dayUsageMap["dry"] ?: 0f) != 0f
        twoOrMoreModes = AirconFunctions.isDryModeAvailable() || hasDryUsage
        dryTotalLayout.visibility = if (twoOrMoreModes) View.VISIBLE else View.GONE

        // With energy monitoring, the kWh layout replaces the average. Without it, the average
        // shows for week and month only, and DAY shows neither.
        if(supportsEnergyMonitoring) {
            energyLayout.visibility = View.VISIBLE
            averageLayout.visibility = View.GONE
        }else{
            if(energyDataViewModel.chartPeriod.equals(EnergyPeriod.DAY)) {
                averageLayout.visibility = View.GONE
                energyLayout.visibility = View.GONE
            }else{
                averageLayout.visibility = View.VISIBLE
                energyLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Each branch stores the period in the view model first, because the chart builders,
     * updatePeriodButtons and updateSummaryViews all read chartPeriod. The data is not refreshed
     * here; the maps from the last refresh are reused.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.monthButton -> {
                energyDataViewModel.chartPeriod = EnergyPeriod.MONTH
                animateChartUpdate(Easing.EaseOutBack) { showMonthChart() }
                updatePeriodButtons()
                updateSummaryViews()
            }
            R.id.weekButton -> {
                energyDataViewModel.chartPeriod = EnergyPeriod.WEEK
                animateChartUpdate(Easing.EaseOutBack) { showWeekChart() }
                updatePeriodButtons()
                updateSummaryViews()
            }
            R.id.dayButton -> {
                energyDataViewModel.chartPeriod = EnergyPeriod.DAY
                animateChartUpdate(Easing.EaseOutBack) { showDayChart() }
                updatePeriodButtons()
                updateSummaryViews()
            }
        }
    }

    /**
     * Leaves exactly one toggle checked, the one matching chartPeriod. This also undoes the
     * unchecking that a tap on the already selected button would cause.
     */
    private fun updatePeriodButtons() {
        monthButton.isChecked = energyDataViewModel.chartPeriod == EnergyPeriod.MONTH
        weekButton.isChecked = energyDataViewModel.chartPeriod == EnergyPeriod.WEEK
        dayButton.isChecked = energyDataViewModel.chartPeriod == EnergyPeriod.DAY
    }

    /**
     * Asks the view model to update usage and energy, then rebuilds all six usage maps and all
     * three energy totals whatever the selected period, so a period switch needs no recomputation.
     */
    private fun refreshUsageData() {
        energyDataViewModel.updateUsage()
        energyDataViewModel.updateEnergy()
        val now = java.time.LocalDateTime.ofInstant(Instant.now(clock), clock.zone)

        monthUsageMap = getLast28DaysUsage()
        previousMonthUsageMap = getPreviousMonthUsage()
        monthEnergy = sumEnergyKwh(now, 30, ChronoUnit.DAYS)

        weekUsageMap = getLast7DaysUsage()
        previousWeekUsageMap = getPreviousWeekUsage()
        weekEnergy = sumEnergyKwh(now, 7, ChronoUnit.DAYS)

        dayUsageMap = getLast24HourUsage()
        previousDayUsageMap = getPreviousDayUsage()
        // With 24 HOURS steps this covers the current hour bucket and the 23 before it.
        dayEnergy = sumEnergyKwh(now, 24, ChronoUnit.HOURS)
    }

    /**
     * The window shown by the chart and the summary, kept in the view model as chartPeriod.
     */
    enum class EnergyPeriod { MONTH, WEEK, DAY }

    companion object {
        /**
         * Used as airconId when the store has no current aircon key.
         */
        const val DEFAULT_AIRCON_KEY = "ac1"
        const val MONTHS_IN_YEAR = 12
        const val MAX_CHART_VALUE = 31.6
        /**
         * The animateY duration in milliseconds, used both for the first draw and for period
         * switches.
         */
        private const val CHART_ANIMATION_DURATION = 1200
    }
}
