/*
 * Immutable holder of six strings; data-class equality compares all of them.
 */
package app.syvator

public data class SyvaTorBean(
   val dt: String,
   val tm: String,
   val filePath: String,
   val smallPath: String,
   val pid: String,
   val readType: String
)
