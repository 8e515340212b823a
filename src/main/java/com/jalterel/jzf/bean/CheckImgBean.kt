/*
 * Holds one image cell's path, either an image URL or the marker "tag".
 */
package com.jalterel.jzf.bean

data class CheckImgBean(var path: String? = null)
