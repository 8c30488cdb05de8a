/*
 * Shows the logged history of one zone as a line chart: set and measured temperature on the left
 * axis (20–30 °C) and motor percentage on the right (0–100 %), plotted against milliseconds since
 * the first logged record. onCreateView builds the views, fills the spinner with zone ids derived
 * from master data, draws selectedZoneId, configures the axes, then subscribes to the logger's
 * zonesSubject so each new list replots selectedZoneId. Choosing a spinner item replots that zone
 * and makes it the one later emissions redraw. Tapping a point shows its seconds and value, and
 * the buttons scroll to either end or go back.
 */
package com.renrilin.advantage.zonelogger

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.di2.subscribeObservableMain
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.BaseFragment
import com.renrilin.advantage.NetworkAwareActivity
import com.renrilin.advantage.myair5.R
import com.renrilin.advantage.uart.DataRepository
import com.renrilin.advantage.zonelogger.model.ZoneModel
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.ColorTemplate
import io.reactivex.disposables.Disposable
import org.koin.java.KoinJavaComponent

class ZoneLogFragment : BaseFragment(), OnChartValueSelectedListener, View.OnClickListener {

    private lateinit var chart: LineChart
    private lateinit var zoneSpinner: Spinner
    private lateinit var coordsTextView: TextView
    private lateinit var startButton: Button
    private lateinit var endButton: Button
    private lateinit var backButton: Button
    private lateinit var font: Typeface
    /**
     * Zone drawn before the spinner reports a selection; it has the same format as the ids
     * setupZoneSpinner builds.
     */
    private var selectedZoneId: String = "ac1_z01"

    /**
     * Resolved from Koin when the fragment is constructed; only its zonesSubject is read here.
     */
    private val zoneDataLogger: ZoneDataLogger = KoinJavaComponent.get(ZoneDataLogger::class.java)
    /**
     * Held so that onCreateView and onDestroy can dispose it.
     */
    private lateinit var subscription: Disposable

    /**
     * Ignores the emitted list and replots selectedZoneId from zonesSubject's latest value;
     * invalidate is needed because plotZone only updates the data.
     */
    private fun onZoneDataUpdated(zones: List<ZoneModel>) {
        // Refresh chart when new data arrives
        plotZone(selectedZoneId)
        chart.invalidate()
    }

    /**
     * Builds three series from every logged record whose id equals zoneId. Each x is the record's
     * time minus the timestamp of the first record in the whole list, not of this zone. For
     * example, a first record at 1,000,000 ms and a match at 1,090,000 ms give x = 90,000,
     * labelled "90s". A null or empty list gives empty series with origin 0.
     */
    private fun plotZone(zoneId: String) {
        val setTempEntries = mutableListOf<Entry>()
        val measuredTempEntries = mutableListOf<Entry>()
        val motorPercentEntries = mutableListOf<Entry>()

        val zones = zoneDataLogger.zonesSubject.value
        val firstTimestamp = zones?.firstOrNull()?.timeStampEpochMillis ?: 0L

        zones?.forEach { zone ->
            if (zone.zoneID == zoneId) {
                setTempEntries.add(
                    Entry(
                        (zone.timeStampEpochMillis - firstTimestamp).toFloat(),
                        zone.setTemp
                    )
                )
                measuredTempEntries.add(
                    Entry(
                        (zone.timeStampEpochMillis - firstTimestamp).toFloat(),
                        zone.measuredTemp
                    )
                )
                motorPercentEntries.add(
                    Entry(
                        (zone.timeStampEpochMillis - firstTimestamp).toFloat(),
                        zone.motorPercent.toFloat()
                    )
                )
            }
        }

        // Once data exists it holds the three labelled sets created below, even if they started
        // empty, so later calls swap entries in place. These labels must match the ones below
        // exactly, because the lookup is case-sensitive and the cast needs a set to be found.
        if (chart.data != null && chart.data.dataSetCount > 0) {
            val setSet = chart.data.getDataSetByLabel("Set Temperature", false) as LineDataSet
            val measSet = chart.data.getDataSetByLabel("Measured Temperature", false) as LineDataSet
            val motorSet = chart.data.getDataSetByLabel("Motor Percentage", false) as LineDataSet
            setSet.setEntries(setTempEntries)
            measSet.setEntries(measuredTempEntries)
            motorSet.setEntries(motorPercentEntries)
            // Both calls are needed: the first recomputes the data's min and max, the second makes
            // the chart recalculate its axes; the caller still has to invalidate.
            chart.data.notifyDataChanged()
            chart.notifyDataSetChanged()
        } else {
            // First draw: the temperature sets go on the left axis and motor percentage on the
            // right, so the two scale independently.
            val setTempSet = LineDataSet(setTempEntries, "Set Temperature").apply {
                setAxisDependency(YAxis.AxisDependency.LEFT)
                setColor(Color.rgb(232, 89, 79))
                setCircleColor(Color.WHITE)
                setCircleRadius(3f)
                setFillAlpha(65)
                setFillColor(ColorTemplate.colorWithAlpha(Color.RED, 200))
                setDrawCircleHole(false)
            }
            val measuredTempSet = LineDataSet(measuredTempEntries, "Measured Temperature").apply {
                setAxisDependency(YAxis.AxisDependency.LEFT)
                setColor(Color.rgb(91, 114, 245))
                setCircleColor(Color.WHITE)
                setCircleRadius(3f)
                setFillAlpha(65)
                setFillColor(ColorTemplate.colorWithAlpha(Color.BLUE, 200))
                setDrawCircleHole(false)
            }
            val motorPercentSet = LineDataSet(motorPercentEntries, "Motor Percentage").apply {
                setAxisDependency(YAxis.AxisDependency.RIGHT)
                setColor(Color.rgb(105, 230, 99))
                setCircleColor(Color.WHITE)
                setCircleRadius(3f)
                setFillAlpha(65)
                setFillColor(ColorTemplate.colorWithAlpha(Color.GREEN, 200))
                setDrawCircleHole(false)
            }
            val data = LineData(setTempSet, measuredTempSet, motorPercentSet)
            data.setHighlightEnabled(true)
            // Per-point value labels are off; a tapped point's values appear through
            // onValueSelected instead.
            data.setDrawValues(false)
            chart.data = data
        }
    }

    /**
     * Reads the zone counts under a lock on the DataRepository class and numbers zones from 1 per
     * aircon, two digits wide. For example, 3 ac1 zones and 2 ac2 zones give ac1_z01, ac1_z02,
     * ac1_z03, ac2_z01 and ac2_z02, where i = 3 maps to 3 - 3 + 1 = 1. A missing aircon counts as
     * 0 zones, and with no zones at all the spinner is empty.
     */
    private fun setupZoneSpinner() {
        val (ac1ZoneCount, ac2ZoneCount) = synchronized(DataRepository::class.java) {
            val masterData = DataRepository.getMasterData(requireContext())
            Pair(
                masterData.aircons["ac1"]?.info?.noOfZones ?: 0,
                masterData.aircons["ac2"]?.info?.noOfZones ?: 0
            )
        }
        val zoneIds = Array(ac1ZoneCount + ac2ZoneCount) { i ->
            if (i < ac1ZoneCount) {
                "ac1_z${(i + 1).toString().padStart(2, '0')}"
            } else {
                "ac2_z${(i - ac1ZoneCount + 1).toString().padStart(2, '0')}"
            }
        }
        val spinnerAdapter = ZoneSpinnerAdapter(zoneIds, requireContext())
        zoneSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Plots the picked zone, stores it so that later emissions redraw the same zone, then
            // scrolls to the newest point.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                val zoneId = parent?.getItemAtPosition(pos).toString()
                onZoneSelected(zoneId)
                setSelectedZoneId(zoneId)
                getChart().moveViewToX(getChart().xChartMax)
                getChart().invalidate()
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        zoneSpinner.adapter = spinnerAdapter
    }

    private fun getChart(): LineChart {
        return chart
    }

    private fun onZoneSelected(zoneId: String) {
        plotZone(zoneId)
    }

    private fun setSelectedZoneId(zoneId: String) {
        selectedZoneId = zoneId
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_zone_log, container, false)
        chart = rootView.findViewById(R.id.zoneChart)
        zoneSpinner = rootView.findViewById(R.id.zoneSpinner)
        coordsTextView = rootView.findViewById(R.id.coordsTextView)
        startButton = rootView.findViewById(R.id.startButton)
        endButton = rootView.findViewById(R.id.endButton)
        backButton = rootView.findViewById(R.id.btnBack)
        // Loaded on each view creation and shared by the legend and all three axes.
        font = Typeface.createFromAsset(requireContext().assets, "fonts/Roboto-Light.ttf")

        chart.description.setEnabled(false)
        chart.setPinchZoom(false)
        chart.setDrawGridBackground(false)
        chart.setNoDataTextColor(Color.DKGRAY)
        chart.setNoDataText("No zone log data available.")
        chart.setExtraOffsets(0f, 0f, 0f, 10f)
        chart.setOnChartValueSelectedListener(this)

        startButton.setOnClickListener(this)
        endButton.setOnClickListener(this)
        backButton.setOnClickListener(this)

        // plotZone runs before the axis setup so the chart already holds data when
        // setVisibleXRangeMaximum is called below, as MPAndroidChart expects visible-range calls
        // after data is set.
        setupZoneSpinner()
        plotZone(selectedZoneId)

        // Legend
        val legend = chart.legend
        legend.setTypeface(font)
        legend.setTextSize(14f)
        legend.setTextColor(Color.DKGRAY)
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER)
        legend.setXEntrySpace(15f)
        legend.setFormSize(10f)

        // X-Axis
        val xAxis = chart.xAxis
        // Axis values are milliseconds; TimeAxisFormatter shows them as whole seconds.
        xAxis.setValueFormatter(TimeAxisFormatter())
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.setDrawGridLines(false)
        xAxis.setTypeface(font)
        xAxis.setGridColor(Color.LTGRAY)
        xAxis.setTextSize(14f)
        xAxis.setTextColor(Color.DKGRAY)
        xAxis.setGranularity(60f)

        // Left Y-Axis (Temperature)
        val leftAxis = chart.axisLeft
        leftAxis.setValueFormatter(TemperatureAxisFormatter())
        leftAxis.setAxisMaximum(30f)
        leftAxis.setAxisMinimum(20f)
        leftAxis.setGranularity(2.5f)
        // Five labels: (30 - 20) / 2.5 = 4 intervals plus one, at 20, 22.5, 25, 27.5 and 30.
        val labelCount = ((leftAxis.axisMaximum - leftAxis.axisMinimum) / leftAxis.granularity).toInt() + 1
        leftAxis.setLabelCount(labelCount)
        leftAxis.setTypeface(font)
        leftAxis.setGridColor(Color.LTGRAY)
        leftAxis.setTextSize(14f)
        leftAxis.setTextColor(Color.DKGRAY)
        leftAxis.setDrawAxisLine(false)

        // Right Y-Axis (Motor Percentage)
        val rightAxis = chart.axisRight
        rightAxis.setValueFormatter(PercentAxisFormatter())
        rightAxis.setAxisMaximum(100f)
        rightAxis.setAxisMinimum(0f)
        rightAxis.setGranularity(25f)
        // (100 - 0) / 25 + 1 = 5 labels: 0, 25, 50, 75 and 100 %.
        val rightLabelCount = ((rightAxis.axisMaximum - rightAxis.axisMinimum) / rightAxis.granularity).toInt() + 1
        rightAxis.setLabelCount(rightLabelCount)
        rightAxis.setTypeface(font)
        rightAxis.setGridColor(Color.LTGRAY)
        rightAxis.setTextSize(14f)
        rightAxis.setTextColor(Color.DKGRAY)
        rightAxis.setDrawAxisLine(false)

        // 3,600,000 ms, so at most one hour of records is visible and the rest is reached by
        // scrolling; the view then starts at the newest point.
        chart.setVisibleXRangeMaximum(3600000f)
        chart.moveViewToX(chart.xChartMax)
        chart.invalidate()

        // Subscribed last, because each emission replots into the chart configured above. Disposed
        // in onDestroy.
        if (::subscription.isInitialized) subscription.dispose()
        // Because zonesSubject is a BehaviorSubject, its latest list is replayed to this
        // subscription, so existing data is replotted without waiting for a new update.
        subscription = subscribeObservableMain(zoneDataLogger.zonesSubject) { zones ->
            onZoneDataUpdated(zones)
        }

        return rootView
    }

    override fun onDestroy() {
        subscription.dispose()
        super.onDestroy()
    }

    /**
     * Colours only the collapsed spinner's text dark grey; drop-down rows keep ArrayAdapter's
     * default getDropDownView.
     */
    class ZoneSpinnerAdapter(zoneIds: Array<String>, context: Context) :
        ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, zoneIds) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = super.getView(position, convertView, parent)
            val textView = view as TextView
            textView.setTextColor(ContextCompat.getColor(context, R.color.darkgrey))
            return textView
        }
    }

    /**
     * Shows x in whole seconds and the raw y: x = 90,500 and y = 24.5 give "90, 24.5", and a null
     * entry shows "0, 0.0".
     */
    override fun onValueSelected(
        e: Entry?,
        h: Highlight?
    ) {
        val time = e?.x ?: 0f
        val value = e?.y ?: 0f
        coordsTextView.text = "${(time / 1000).toInt()}, $value"
    }

    /**
     * Back passes the string "FragmentAdvancedSetup", 0 and the current system address to
     * AppUtils; end and start scroll the view to the last and first x.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnBack -> {
                AppUtils.showMainMessageAction(
                    activity,
                    "FragmentAdvancedSetup",
                    0,
                    NetworkAwareActivity.getSystemAddress().get() as String
                )
            }
            R.id.endButton -> getChart().moveViewToX(getChart().xChartMax)
            R.id.startButton -> getChart().moveViewToX(0f)
        }
    }

    /**
     * Called when the chart's highlight is cleared; it empties the coordinate readout.
     */
    override fun onNothingSelected() {
        coordsTextView.text = ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With the instance retained, onCreateView can run again on the same fragment while its
        // earlier subscription is still live, which is why onCreateView disposes any existing one
        // before subscribing.
        retainInstance = true
    }

    /**
     * Truncates to whole seconds: 125,900 ms shows "125s".
     */
    class TimeAxisFormatter : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            return if (value == 0f) "0s" else "${(value / 1000).toInt()}s"
        }
    }

    /**
     * Uses Float's own text, so 20f shows "20.0°C" and 22.5f shows "22.5°C".
     */
    class TemperatureAxisFormatter : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            return "${value}°C"
        }
    }

    /**
     * Truncates toward zero: 75.9f shows "75%".
     */
    class PercentAxisFormatter : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            return "${value.toInt()}%"
        }
    }
}
