/*
 * Carries eight read-only strings describing one item, fixed at construction.
 */
package com.peldevia.eva.models

class UniversalModel(name: String, link: String, category: String, image: String,
                     description: String, home: String, ad: String, language: String) {

    /**
     * Every property is declared nullable, but the constructor accepts only non-null strings, so
     * none starts out null.
     */
    val name: String? = name

    val link: String? = link

    val category: String? = category

    val image: String? = image

    val description: String? = description

    val home: String? = home

    val ad: String? = ad

    val language: String? = language

}
