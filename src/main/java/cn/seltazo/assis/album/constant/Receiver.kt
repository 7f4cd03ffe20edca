/*
 * Declares a string constant, FILE_SCAN, shared as a key.
 */
package cn.seltazo.assis.album.constant

const val FILE_SCAN: String = "file_scan"
