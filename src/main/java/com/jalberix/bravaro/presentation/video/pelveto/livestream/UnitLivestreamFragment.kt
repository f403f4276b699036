package com.jalberix.bravaro.presentation.video.pelveto.livestream

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import databinding.UnitLivestreamBinding
import util.dpToPx
import util.getCompatColor
import textutils.hasNoText
import com.jalberix.bravaro.domain.entities.video.StreamCamera
import com.jalberix.bravaro.domain.entities.video.UnitStreamsSettings
import com.poweriotsolutions.powernav.R
import com.bluelinelabs.conductor.Controller

/**
 * T must be both a Controller and an OnStreamsSavedListener, so the listener passed to the second
 * constructor is checked at compile time.
 */
class UnitLivestreamFragment<T> : Controller where T : Controller, T : UnitLivestreamFragment.OnStreamsSavedListener {

    private var unitId: Long = 0
    private var streamsSettings: UnitStreamsSettings? = null
    private lateinit var binding: UnitLivestreamBinding
    private lateinit var linearLayout: LinearLayout

    companion object {
        private const val KEY_UNIT_ID = "unit_id"
        private const val KEY_STREAMS_SETTINGS = "streams_settings"

        @JvmStatic
        private fun onSaveClick(controller: UnitLivestreamFragment<*>, view: View) {
            // Collect the current state of all checkboxes and notify the listener
            val updatedSettings = UnitStreamsSettings()
            for (i in 0 until controller.linearLayout.childCount) {
                // Every child is a CheckBox because renderSettings adds only CheckBoxes; any other
                // child would throw here.
                val checkBox = controller.linearLayout.getChildAt(i) as CheckBox
                // Index 0 is the map box, since renderSettings always adds it first. Its String
                // tag is never cast to Int.
                if (i == 0) {
                    // This is the main map checkbox
                    updatedSettings.isMainMapVisible = checkBox.isChecked
                } else {
                    // Only enabled cameras were rendered, so disabled cameras are absent from the
                    // saved list.
                    updatedSettings.camerasList.add(
                        StreamCamera(
                            id = checkBox.tag as Int,
                            name = checkBox.text.toString(),
                            isVisible = checkBox.isChecked,
                            isMapVisibleOnFullScreen = controller.streamsSettings
                                ?.camerasList
                                ?.firstOrNull { it -> it.id == checkBox.tag as Int }
                                ?.isMapVisibleOnFullScreen
                        )
                    )
                }
            }

            // Notify the listener with both unitId and updated settings
            val listener = controller.targetController
            // A listener that does not implement the interface gets nothing, and the edits are
            // discarded.
            if (listener is OnStreamsSavedListener) {
                listener.onStreamsSaved(controller.unitId, updatedSettings)
            }

            // Runs whether or not a listener was notified, the same as in cancel and back.
            controller.router.popController(controller)
        }

        @JvmStatic
        private fun onCancelClick(controller: UnitLivestreamFragment<*>, view: View) {
            controller.router.popController(controller)
        }

        @JvmStatic
        private fun onBackClick(controller: UnitLivestreamFragment<*>, view: View) {
            controller.router.popController(controller)
        }
    }

    /**
     * The unit and its settings come from args, so a restored form shows and saves them again.
     */
    constructor(args: Bundle) : super(args) {
        unitId = args.getLong(KEY_UNIT_ID)
        streamsSettings = args.getSerializable(KEY_STREAMS_SETTINGS) as UnitStreamsSettings?
    }

    constructor(unitId: Long, unitStreamsSettings: UnitStreamsSettings, listener: T) : this(Bundle().apply {
        putLong(KEY_UNIT_ID, unitId)
        putSerializable(KEY_STREAMS_SETTINGS, unitStreamsSettings)
    }) {
        targetController = listener
    }

    /**
     * Render checkboxes for the map and each camera in the settings.
     * linearLayout must already be assigned before calling this.
     */
    private fun renderSettings(settings: UnitStreamsSettings, context: Context) {
        // Clear any previously rendered checkboxes
        linearLayout.removeAllViews()

        // Always add the main map checkbox
        val mainCheckBox = createCheckBox(
            context.getString(R.string.map),
            settings.isMainMapVisible,
            0f,
            "tag_map"
        )
        linearLayout.addView(mainCheckBox)

        // Add only enabled cameras
        val enabledCameras = settings.camerasList.filter { it.isEnabled }
        // Camera boxes are tagged with camera.id, which onSaveClick reads back as an Int.
        for (camera in enabledCameras) {
            // A blank name falls back to the cam string plus the id, e.g. id 3 gives "<cam> 3".
            val cameraName = if (!camera.name.hasNoText()) camera.name
            else context.getString(R.string.cam) + " " + camera.id
            val cameraCheckBox = createCheckBox(cameraName, camera.isVisible, 0f, camera.id)
            linearLayout.addView(cameraCheckBox)
        }

        // 2. Measure every child
        var contentHeight = 0

        // Summed heights decide the scroll view's size before layout runs.
        for (i in 0 until linearLayout.childCount) {
            val child = linearLayout.getChildAt(i) as CheckBox

            // Let the child decide its own height
            child.measure(
                View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED
            )

            contentHeight += child.measuredHeight
        }

// 3. Get screen height
        val display = activity!!.windowManager.defaultDisplay
        val point = android.graphics.Point()
        display.getSize(point)

        val screenHeight = point.y

// 4. Cap height
        val maxHeight = screenHeight - 220f.dpToPx() // leave some margin

        // Example: a 2000px screen with 220dp as 440px gives a max of 1560. Content of 1800 is
        // capped at 1560 and scrolls, while 900 stays 900.
        val finalHeight = if (contentHeight >= maxHeight) {
            maxHeight
        } else {
            contentHeight
        }

// 5. Apply final height
        val params = binding.checkBoxesScrollView.layoutParams

        params.height = finalHeight
        binding.checkBoxesScrollView.layoutParams = params

// 6. (Important) Force layout refresh
        binding.checkBoxesScrollView.requestLayout()
    }

    /**
     * Every shown caller passes 0f, so only vertical padding applies.
     */
    private fun createCheckBox(text: String, isChecked: Boolean, paddingHorizontal : Float, tag: Any): CheckBox {
        val checkBox = CheckBox(activity)
        checkBox.tag = tag
        checkBox.text = text
        checkBox.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 16f)
        val color = activity!!.getCompatColor(R.color.text_default)
        checkBox.setTextColor(color)
        checkBox.isChecked = isChecked

        checkBox.setPadding(
            paddingHorizontal.dpToPx(),
            12f.dpToPx(),
            paddingHorizontal.dpToPx(),
            12f.dpToPx()
        )
        return checkBox
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        binding = UnitLivestreamBinding.inflate(inflater, container, false)

        binding.saveButton.setOnClickListener { view ->
            onSaveClick(this, view)
        }

        binding.cancelButton.setOnClickListener { view ->
            onCancelClick(this, view)
        }

        binding.backButton.setOnClickListener{ view ->
            onBackClick(this, view)
        }

        // linearLayout is lateinit; renderSettings and onSaveClick throw if called before this
        // line.
        linearLayout = binding.checkBoxesLinearLayout
        return binding.root
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // linearLayout is already assigned when the view is inflated
        val settings = streamsSettings
        // renderSettings clears old views first, so repeated calls do not duplicate boxes.
        if (settings != null) {
            renderSettings(settings, view.context)
        }
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
    }

    /**
     * Interface that the target controller must implement to receive saved stream settings.
     */
    interface OnStreamsSavedListener {
        fun onStreamsSaved(unitId: Long, settings: UnitStreamsSettings)
    }
}
