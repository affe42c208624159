/*
 * Holds share-template data: image URLs default to null, text fields to empty strings.
 */
package com.evvorio.app.data

data class XiuShareTemplateResponse(
    val bgImageUrl: String? = null,
    val beastImageUrl: String? = null,
    val xiuName: String = "",
    val fullName: String = "",
    val qinAnimal: String = "",
    val element: String = "",
    val signText: String = ""
)
