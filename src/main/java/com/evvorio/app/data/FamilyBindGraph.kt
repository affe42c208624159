/*
 * Gson-mapped bind graph of nodes, edges and insight text; each field is null when the JSON omits
 * it.
 */
package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

data class FamilyBindGraph(
    @SerializedName("nodes") val nodes: List<GraphNode>?,
    @SerializedName("edges") val edges: List<GraphEdge>?,
    @SerializedName("familyInsight") val familyInsight: String?
)
