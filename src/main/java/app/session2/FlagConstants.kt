/*
 * Holds integer codes for size, density, alignment, scale and control-state options, together with
 * masks for separate bit fields, and exposes them only through getter functions. Every option code
 * lies inside the byte selected by HIGH_MASK (bits 16 to 23). The kind/type masks cover bits 24 to
 * 25 and the flag mask covers bit 27, so none of these masks overlaps the option byte.
 */
package app.session2

object FlagConstants {
    private val HIGH_MASK = 0x00FF0000
    private val KIND_MASK = 0x03000000
    private val TYPE_MASK = 0x03000000
    private val FLAG_MASK = 0x08000000

    /**
     * Option codes are consecutive numbers within the option byte, not single bits: SIZE_SMALL or
     * SIZE_MEDIUM gives 0x00030000, which equals SIZE_LARGE, so two codes cannot be combined and
     * then told apart.
     */
    private val SIZE_SMALL = 0x00010000
    private val SIZE_MEDIUM = 0x00020000
    private val SIZE_LARGE = 0x00030000

    private val DENSITY_LOW = 0x00040000
    private val DENSITY_MEDIUM = 0x00050000
    private val DENSITY_HIGH = 0x00060000

    private val ALIGN_START = 0x00070000
    private val ALIGN_CENTER = 0x00080000
    private val ALIGN_END = 0x00090000

    private val SCALE_FIT = 0x000A0000
    private val SCALE_FILL = 0x000B0000
    private val SCALE_NONE = 0x000C0000

    private val ROLE_PRIMARY = 0x00200000
    private val ROLE_SECONDARY = 0x00200000

    // ================== Control States ==================
    private val STATE_ACTIVE = 0x00210000
    /**
     * Like STATE_ACTIVE above, the states run from 0x21 to 0x29 in the option byte, above the
     * size-to-scale codes 0x01 to 0x0C, so no state shares a value with those codes.
     */
    private val STATE_PRESSED = 0x00220000
    private val STATE_HOVERED = 0x00230000
    private val STATE_FOCUSED = 0x00240000
    private val STATE_SELECTED = 0x00250000
    private val STATE_CHECKED = 0x00260000
    private val STATE_EXPANDED = 0x00270000
    private val STATE_COLLAPSED = 0x00280000
    private val STATE_DISABLED = 0x00290000

    fun getAlignStart() = ALIGN_START

    fun getStateHovered() = STATE_HOVERED

    fun getScaleNone() = SCALE_NONE

    fun getSizeSmall() = SIZE_SMALL

    fun getAlignCenter() = ALIGN_CENTER

    fun getDensityLow() = DENSITY_LOW

    fun getDensityHigh() = DENSITY_HIGH

    fun getSizeLarge() = SIZE_LARGE

    fun getDensityMedium() = DENSITY_MEDIUM

    fun getSizeMedium() = SIZE_MEDIUM

    fun getStateDisabled() = STATE_DISABLED

    fun getStateExpanded() = STATE_EXPANDED

    fun getStateChecked() = STATE_CHECKED

    fun getStateSelected() = STATE_SELECTED

    fun getStateFocused() = STATE_FOCUSED

    fun getStateActive() = STATE_ACTIVE

    fun getStatePressed() = STATE_PRESSED

    fun getHighMask() = HIGH_MASK

    fun getKindMask() = KIND_MASK

    fun getTypeMask() = TYPE_MASK

    fun getFlagMask() = FLAG_MASK

    fun getSizeMask() = HIGH_MASK

    fun getOffsetMask() = HIGH_MASK

    fun getScaleMedium() = SCALE_FIT

    fun getScaleLarge() = SCALE_FILL

    fun getStatePressed2() = ALIGN_END
}
