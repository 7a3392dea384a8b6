/*
 * Holds one sticker preview's id, image and link as mutable fields visible only within the module.
 */
package com.peldevia.eva.models

class StickersPreview {

    internal var image: String? = null

    internal var id_main: Int = 0

    internal var imageLink: String? = null

    internal var name: String? = null

    /**
     * name and thumbnail are never set by either constructor, so they stay null and 0 unless
     * assigned directly.
     */
    internal var thumbnail: Int = 0

    /**
     * Delegates with id 0 and both strings set to "Random".
     */
    constructor(): this( 0, "Random","Random")

    constructor(id: Int, image: String,  imageLink: String) {
        this.id_main = id
        this.image = image
        this.imageLink = imageLink
    }

    // Public accessor for the image, usable outside the module
    fun getImage(): String? = image

}
