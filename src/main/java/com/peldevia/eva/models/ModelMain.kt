package com.peldevia.eva.models

import android.graphics.drawable.Drawable

/**
 * A row of Preview's action list: its label and its icon.
 */
class ModelMain(val name: String, val image: Drawable?)
