/*
 * Adds an optional sparkle particle pass and an optional adjustment post-filter to the filter
 * group built by FilterGroupFactory. createFilterGroup first takes the base group from the
 * superclass. It appends the particle shader and the two-input shader only when both exist and the
 * particle shader is enabled. It appends an ImageAdjustFilter only when param1 is 104. Both
 * shaders are created only by setCykikEnabled or setCykikParameters, so one of those must run
 * before createFilterGroup for the sparkle pass to be added. One shared instance is kept in the
 * companion object.
 */
package com.bridato.makeup.plus.camera.photo.editor.filter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import com.elvaren.android.engine.config.EngineConfig
import com.elvaren.android.engine.filter.CykikShader
import com.elvaren.android.engine.filter.CykikTwoInputShader
import com.elvaren.android.engine.filter.FilterGroupFactory
import com.elvaren.android.engine.filter.ImageAdjustFilter
import com.elvaren.android.engine.filter.ShaderFilter
import com.elvaren.base.util.log.Logger
import com.bridato.makeup.plus.camera.photo.editor.R

class CykikSparkleFilter(callback: FilterGroupFactory.Callback) : FilterGroupFactory(callback) {

    /**
     * Stays null until setCykikEnabled or setCykikParameters runs; createFilterGroup reads its
     * enabled flag to decide whether the sparkle pass is added.
     */
    private var cykikShader: CykikShader? = null
    private var cykikTwoInputShader: CykikTwoInputShader? = null
    /**
     * Set to the adjust filter of the last group built with param1 104 and never cleared.
     */
    private var adjustFilter: ImageAdjustFilter? = null

    override fun createFilterGroup(
        context: Context,
        param1: Int,
        param2: Int,
        param3: Int,
        lookup1Name: String,
        lookup2Name: String,
        flag: Boolean
    ): ShaderFilter {
        val filter = super.createFilterGroup(context, param1, param2, param3, lookup1Name, lookup2Name, flag)
        if (cykikShader != null && cykikTwoInputShader != null && cykikShader!!.isEnabled()) {
            if (cykikShader == null) {
                cykikShader = CykikShader()
            }
            if (cykikTwoInputShader == null) {
                cykikTwoInputShader = CykikTwoInputShader()
            }
            cykikShader!!.reset()
            // The particle list holds one decoded drawable, and inScaled = false keeps that bitmap
            // at its stored pixel size instead of scaling it to the screen density.
            val particleBitmaps = ArrayList<Bitmap>()
            val options = BitmapFactory.Options()
            options.inScaled = false
            particleBitmaps.add(BitmapFactory.decodeResource(context.resources, R.drawable.sparkle_1, options))
            cykikShader!!.setBitmaps(particleBitmaps)
            // Both shaders are added after the superclass's filters, the particle shader first.
            filter.addFilter(cykikShader!!)
            filter.addFilter(cykikTwoInputShader!!)
        }

        if (EngineConfig.effectsEnabled && !EngineConfig.effectsLimited) {
            // no-op
        }

        // Only a param1 of 104 gets this filter, and it goes in through addPostFilter rather than
        // addFilter.
        if (param1 == 104) {
            val adjust = ImageAdjustFilter()
            adjust.addAdjustment(ImageAdjustFilter.Adjustment.SHARPEN)
            adjust.addAdjustment(ImageAdjustFilter.Adjustment.SATURATION)
            adjust.addAdjustment(ImageAdjustFilter.Adjustment.CONTRAST)
            adjust.addAdjustment(ImageAdjustFilter.Adjustment.VIBRANCE)
            adjust.setSaturation(1.0f)
            adjust.setContrast(1.0f)
            adjust.setSharpness(0.0f)
            filter.addPostFilter(adjust)
            adjustFilter = adjust
        }

        return filter
    }

    /**
     * Creates any missing shader and gives both the same flag, so the next createFilterGroup
     * includes or skips the sparkle pass.
     */
    fun setCykikEnabled(enabled: Boolean) {
        if (cykikShader == null) {
            cykikShader = CykikShader()
        }
        if (cykikTwoInputShader == null) {
            cykikTwoInputShader = CykikTwoInputShader()
        }
        cykikShader!!.setEnabled(enabled)
        cykikTwoInputShader!!.enabled = enabled
        Logger.e("Robin filter cykik : $enabled ${cykikShader!!.isEnabled()}")
    }

    /**
     * Only the particle shader receives the amount and points; the two-input shader is created
     * here just so that both exist when createFilterGroup checks them.
     */
    fun setCykikParameters(param: Float, partlc3f: ArrayList<PointF>) {
        if (cykikShader == null) {
            cykikShader = CykikShader()
        }
        if (cykikTwoInputShader == null) {
            cykikTwoInputShader = CykikTwoInputShader()
        }
        cykikShader!!.setAmount(param)
        cykikShader!!.setPoints(partlc3f)
    }

    /**
     * Only drops the shared instance, so the next getOrCreate builds a new object with the given
     * callback.
     */
    override fun release() {
        sInstance = null
    }

    companion object {
        private var sInstance: CykikSparkleFilter? = null

        fun getInstance(): CykikSparkleFilter? = sInstance

        /**
         * An existing instance is kept and only its callback is replaced, so settings made through
         * setCykikEnabled or setCykikParameters survive.
         */
        fun getOrCreate(callback: FilterGroupFactory.Callback): CykikSparkleFilter {
            if (sInstance == null) {
                sInstance = CykikSparkleFilter(callback)
            } else {
                sInstance!!.setCallback(callback)
            }
            return sInstance!!
        }
    }
}
