/*
 * Pairs a name with a description, both settable only through the constructor.
 */
package com.peldevia.eva.models

class OpenSource (name: String, description: String){

    var name: String? = name
        private set

    var description: String? = description
        private set

}
