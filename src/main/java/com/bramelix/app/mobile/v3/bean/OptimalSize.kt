/*
 * Pairs a width and a height, both held as floats.
 */
package com.bramelix.app.mobile.v3.bean

class OptimalSize(var optimalWidth: Float, var optimalHeight: Float)
