package com.renrilin.advantage.energymonitoring

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.renrilin.advantage.myair5.R
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.model.GradientColor
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.TextStyle
import java.util.Locale

/**
 * JvmOverloads generates the constructors that layout inflation needs.
 */
class EnergyMonitoringChart @kotlin.jvm.JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BarChart(context, attrs, defStyleAttr) {



    init {
        initChart()
    }

    /**
     * Initializes the chart with basic styling and configuration.
     * This method sets up the general appearance and behavior of the chart.
     */
    private fun initChart() {
        // createFromAsset throws if the font file is missing from assets.
        val tf = Typeface.createFromAsset(context?.assets, "fonts/Roboto-Light.ttf")
        setPinchZoom(true)
        setDrawGridBackground(false)

        setDrawBarShadow(false)
        setDrawValueAboveBar(false)
        setHighlightFullBarEnabled(false)

        setExtraOffsets(0f, 5f, 20f, 10f)

        description.setEnabled(false)
        axisRight.setEnabled(false)

        xAxis.setDrawAxisLine(false)
        setNoDataTextColor(Color.DKGRAY)
        setNoDataText("No energy monitoring data available.")
        getViewPortHandler().setMaximumScaleX(3f)
        getViewPortHandler().setMaximumScaleY(3f)

        val xAxis = this.xAxis
        xAxis.setTypeface(tf)
        xAxis.setTextColor(Color.DKGRAY)
        xAxis.setTextSize(17f)
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.setDrawGridLines(false)

        // The left axis is the one the data set is bound to.
        val leftAxis = axisLeft
        leftAxis.setTypeface(tf)
        leftAxis.setGridColor(Color.LTGRAY)
        leftAxis.setTextSize(17f)
        leftAxis.setTextColor(Color.DKGRAY)
        leftAxis.setDrawAxisLine(false)

        legend.setEnabled(false)
    }

    /**
     * Configures axes specifically for displaying hourly energy monitoring data.
     * This method sets up the axes with appropriate labels and scaling for hourly data.
     */
    fun configureHourlyAxes() {
        axisRight.setEnabled(false)

        axisLeft.apply {
            // Labels the value 60 as "min." and every other value as a truncated integer.
            valueFormatter = MinuteAxisFormatter()
            setAxisMinimum(0f)
            setAxisMaximum(60f)
            setGranularity(15f)
            setLabelCount(((axisMaximum - axisMinimum) / granularity).toInt() + 1)
        }

        xAxis.apply {
            resetAxisMaximum()
            resetAxisMinimum()

            // x values 0 to 23 count back from the current hour, so 23 is the hour this formatter
            // was created in.
            valueFormatter = HourOfDayAxisFormatter()
            setGranularity(1f)
            setLabelCount(24)
        }
    }

    /**
     * Configures axes for displaying two-week energy monitoring data.
     * This method sets up the axes with appropriate labels and scaling for data spanning two weeks.
     */
    fun configureTwoWeekAxes() {
        axisLeft.apply {
            valueFormatter = HoursAxisFormatter()
            setAxisMinimum(0f)
            setAxisMaximum(24f)
            setGranularity(4f)
            setLabelCount(((axisMaximum - axisMinimum) / granularity).toInt() + 1)
        }

        xAxis.apply {
            resetAxisMaximum()
            resetAxisMinimum()

            valueFormatter = DayOfMonthAxisFormatter()
            setGranularity(1f)
            setLabelCount(14)
        }
    }

    /**
     * Configures axes for displaying weekly energy monitoring data.
     * This method sets up the axes with appropriate labels and scaling for data spanning one week.
     */
    fun configureWeeklyAxes() {
        axisLeft.apply {
            valueFormatter = DailyHoursAxisFormatter()
            setAxisMinimum(0f)
            setAxisMaximum(24f)
            setGranularity(4f)
            setLabelCount(((axisMaximum - axisMinimum) / granularity).toInt() + 1)
        }

        xAxis.apply {
            resetAxisMaximum()
            resetAxisMinimum()

            valueFormatter = DayOfWeekAxisFormatter()
            setGranularity(1f)
            setLabelCount(7)
        }

    }


    /**
     * Sets the data for the chart.
     * This method updates the chart with new bar values or creates a new dataset if none exists.
     *
     * @param barValues The list of BarEntry objects to be displayed in the chart
     */
    fun setChartData(barValues: List<BarEntry>) {



        // On later calls the existing set is found by label. The label must match the one used
        // when the set is created below, or the cast throws.
        if (data != null && data.dataSetCount > 0) {
            var set = data
                .getDataSetByLabel("Unit Run Time", false) as BarDataSet

            set.setEntries(barValues)
            data.notifyDataChanged()
            notifyDataSetChanged()
        } else {
            val barDataSet = BarDataSet(barValues, "Unit Run Time")

            // Create gradient colors for cool, heat, dry and fan
            val gradientColors = ArrayList<GradientColor>()
            gradientColors.add(
                GradientColor(
                    ContextCompat.getColor(context, R.color.cool),
                    ContextCompat.getColor(context, R.color.cool_centre_gradient)
                )
            )
            gradientColors.add(
                GradientColor(
                    ContextCompat.getColor(context, R.color.heat),
                    ContextCompat.getColor(context, R.color.heat_centre_gradient)
                )
            )
            gradientColors.add(
                GradientColor(
                    ContextCompat.getColor(context, R.color.dry),
                    ContextCompat.getColor(context, R.color.dry_centre_gradient)
                )
            )
            gradientColors.add(
                GradientColor(
                    ContextCompat.getColor(context, R.color.fan),
                    ContextCompat.getColor(context, R.color.fan_centre_gradient)
                )
            )

            barDataSet.setDrawIcons(false)
            barDataSet.setColors(
                ContextCompat.getColor(context, R.color.cool),
                ContextCompat.getColor(context, R.color.heat),
                ContextCompat.getColor(context, R.color.dry),
                ContextCompat.getColor(context, R.color.fan)
            )
            barDataSet.setGradientColors(gradientColors) // Apply gradient colors to the bar set
            barDataSet.setStackLabels(arrayOf("Cooling", "Heating", "Dry", "Fan"))
            // Bound to the left axis because that axis is the one given formatters in the
            // configure methods.
            barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT)

            val barData = BarData(barDataSet)
            barData.setDrawValues(false)
            barData.setHighlightEnabled(false)

            barData.setBarWidth(0.7f)

            data = barData
        }
    }

    /**
     * Formatter for minute values on the Y-axis.
     * This formatter specifically handles the display of minute values, using "min." for 60 minutes.
     */
    class MinuteAxisFormatter : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            // Only exactly 60 gets the unit. Other values are truncated, e.g. 45.9 shows "45".
            return if (value == 60f) "min." else value.toInt().toString()
        }
    }

    /**
     * Formatter for hour of day values on the X-axis.
     * This formatter converts numeric values to formatted time strings, showing every 3 hours.
     */
    class HourOfDayAxisFormatter : ValueFormatter() {
        /**
         * Captured once, so labels stay fixed to the hour this formatter was created. A new
         * formatter comes from calling configureHourlyAxes again.
         */
        private val referenceTime = LocalDateTime.now()

        override fun getFormattedValue(value: Float): String {
            // Example: created at 14:xx, x = 23 gives hour 14 (blank), x = 21 gives 12 ("12ᵖᵐ"), x
            // = 20 gives 11 (blank).
            val currentTime = referenceTime.minusHours((23 - value.toLong()))
            val hour = currentTime.hour

            // Only show every 3 hours
            return when (hour) {
                0, 3, 6, 9, 12, 15, 18, 21 -> formatTimeString(hour)
                else -> ""
            }
        }

        private fun formatTimeString(hour: Int): String {
            val hour12 = when {
                // Hour 0 shows "12ᵃᵐ", hour 12 shows "12ᵖᵐ", and hour 15 shows "3ᵖᵐ".
                hour == 0 || hour == 12 -> 12
                else -> hour % 12
            }

            val amPm = if (hour < 12) "ᵃᵐ" else "ᵖᵐ"

            return "${hour12}${amPm}"
        }
    }

    /**
     * Formatter for hours values on the Y-axis.
     * This formatter specifically handles the display of hour values, using "hr" for 24 hours.
     */
    class HoursAxisFormatter : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            // Only exactly 24 gets the unit. Other values are truncated to an integer.
            return if (value == 24f) "hr" else value.toInt().toString()
        }
    }

    /**
     * Formatter for day of month values on the X-axis.
     * This formatter converts numeric values to day of month, used for two-week views.
     */
    class DayOfMonthAxisFormatter : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            val epochDay = value.toLong()
            // x is a day count since the epoch, so the label is that day's day of month.
            val localDate = LocalDate.ofEpochDay(epochDay)
            return localDate.dayOfMonth.toString()
        }
    }

    /**
     * Formatter specifically for daily hour values in weekly view.
     * This formatter handles the display of hour values for the weekly chart, using "hr" for 24 hours.
     */
    class DailyHoursAxisFormatter : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            return if (value == 24f) "hr" else value.toInt().toString()
        }
    }

    /**
     * Formatter for day of week values on the X-axis.
     * This formatter converts numeric values to abbreviated day names for weekly view.
     */
    class DayOfWeekAxisFormatter : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            val epochDay = value.toLong()
            val localDate = LocalDate.ofEpochDay(epochDay)
            // Always English short names such as "Mon", whatever the device locale.
            return localDate.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.ENGLISH)
        }
    }

}
