/*
 * Holds a category's name, image and firebase strings, fixed at construction because the setters
 * are private.
 */
package com.peldevia.eva.models

class Category(name: String, image: String, firebase: String){

    var categoryName: String? = name
        private set

    var categoryImage: String? = image
        private set

    var categoryFirebase: String? = firebase
        private set

}
